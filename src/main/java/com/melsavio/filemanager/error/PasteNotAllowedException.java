package com.melsavio.filemanager.error;

/**
 * Thrown when the clipboard's items cannot be pasted at the chosen place.
 */
public class PasteNotAllowedException extends Exception {

    public PasteNotAllowedException() {
        super();
    }
}
