package com.melsavio.filemanager.error;

/**
 * The user stopped the operation, or nothing was left to do.
 */
public class CancelException extends Exception {

    public CancelException(String message) {
        super(message);
    }
}
