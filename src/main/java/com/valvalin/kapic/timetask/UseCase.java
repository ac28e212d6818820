/*
 * Base for tasks typed by their input and output values. A subclass implements executeUseCase and
 * reports through the callback set beforehand: onSuccess with a response, or onError with a code
 * and message.
 */
package com.valvalin.kapic.timetask;

/**
 * A task that runs on given request values and reports to its callback.
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {
    /**
     * Null until setUseCaseCallback is called, so it must be set before a subclass reports through
     * getUseCaseCallback.
     */
    private UseCaseCallback<P> mUseCaseCallback;

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    protected abstract void executeUseCase(Q requestValues);

    public interface RequestValues {
    }

    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(int code, String message);
    }
}
