/*
 * Decides where use-case work runs and how a response, or an error code with a message, reaches a
 * use-case callback.
 */
package com.valvalin.kapic.timetask;

public interface UseCaseScheduler {

    void execute(Runnable runnable);

    <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValue> void onError(final int code, final String message, final UseCase.UseCaseCallback<V> useCaseCallback);

}
