package com.melsavio.filemanager.error;

/**
 * An error whose message is shown as it is, in a dialog the user can dismiss.
 */
public class DismissableException extends Exception {

    public DismissableException(String message) {
        super(message);
    }
}
