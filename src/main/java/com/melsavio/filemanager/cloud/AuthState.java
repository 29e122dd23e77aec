package com.melsavio.filemanager.cloud;

/**
 * State reported at the end of a cloud sign-in.
 */
public enum AuthState {
    CONNECTED
}
