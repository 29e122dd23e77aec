package com.melsavio.filemanager.error;

/**
 * A write that needs the document-tree grant; ErrorHandler asks for it.
 */
public class OperationException extends Exception {

    public OperationException(String message) {
        super(message);
    }
}
