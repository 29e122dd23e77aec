package com.melsavio.filemanager.cloud;

import com.melsavio.filemanager.cloud.cloud360.model.Session;

/**
 * Outcome of a sign-in: the account the server accepted and its token. session is the stored
 * session when the account was already signed in, and null for a new one.
 */
public class CloudResult {
    final String accountId;
    final String userName;
    final String accessToken;
    final Session session;

    public CloudResult(String accountId, String userName, String accessToken, Session session) {
        this.accountId = accountId;
        this.userName = userName;
        this.accessToken = accessToken;
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
