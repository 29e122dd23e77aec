package com.melsavio.filemanager.cloud;

/**
 * Why a cloud sign-in failed.
 */
public class CloudError {
    private final String message;

    public CloudError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
