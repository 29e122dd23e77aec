package com.melsavio.filemanager.errors;

import com.melsavio.filemanager.error.ShareException;

/**
 * The device has no Wi-Fi connection for a network path; shown like any ShareException.
 */
public class WifiException extends ShareException {

    public WifiException(String errorMsg, String path, int code) {
        super(errorMsg, path, code);
    }
}
