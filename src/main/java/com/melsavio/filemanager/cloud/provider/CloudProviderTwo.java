/*
 * Lazily built singleton giving the sign-in scopes for cloud type 1; getInstance is synchronized,
 * so racing first calls share one object.
 */
package com.melsavio.filemanager.cloud.provider;

/**
 * Provider of cloud type 1 ("one_driver").
 */
public class CloudProviderTwo implements CloudProvider {
    private static CloudProviderTwo instance;

    public static synchronized CloudProviderTwo getInstance() {
        if (instance == null) {
            instance = new CloudProviderTwo();
        }
        return instance;
    }

    @Override
    public String[] getScopes() {
        // A new array each call, so a caller's edits stay local.
        return new String[]{"files.readwrite", "user.read"};
    }
}
