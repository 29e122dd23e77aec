/*
 * Lazily built singleton giving the sign-in scopes for cloud type 2; getInstance is synchronized,
 * so racing first calls share one object.
 */
package com.melsavio.filemanager.cloud.provider;

/**
 * Provider of cloud type 2 ("cloud360").
 */
public class LocalCloudProvider implements CloudProvider {
    private static LocalCloudProvider instance;

    public static synchronized LocalCloudProvider getInstance() {
        if (instance == null) {
            instance = new LocalCloudProvider();
        }
        return instance;
    }

    @Override
    public String[] getScopes() {
        // A new array each call, so edits stay local.
        return new String[]{"file", "user"};
    }
}
