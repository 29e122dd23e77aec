package com.melsavio.filemanager.cloud.provider;

/**
 * A cloud service that can be signed in to; the scopes are the rights asked for at sign-in.
 */
public interface CloudProvider {
    String[] getScopes();
}
