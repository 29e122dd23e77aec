package com.melsavio.television.exception;

/**
 * The server gave no data (a null or empty list).
 */
public class LoadException extends Exception {
    public LoadException() {
        super("no data");
    }
}
