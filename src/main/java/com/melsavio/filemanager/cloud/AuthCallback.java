package com.melsavio.filemanager.cloud;

/**
 * Receives the end of a cloud sign-in started with CloudAuthenticator.authenticate.
 */
public interface AuthCallback {
    void onAuthResult(AuthState authState, CloudResult cloudResult, Object userData);

    void onAuthFailure(CloudError error, Object userData);
}
