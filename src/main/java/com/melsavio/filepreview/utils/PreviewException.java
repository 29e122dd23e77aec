package com.melsavio.filepreview.utils;

/**
 * An error whose message is meant for the user (shown in a toast or error dialog).
 */
public class PreviewException extends Exception {

    public PreviewException(String message) {
        super(message);
    }
}
