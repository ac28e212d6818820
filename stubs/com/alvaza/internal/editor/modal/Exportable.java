package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a model an export renders. */
public interface Exportable {
}
