package com.melsavio.appupdate;

/**
 * The newest version that the update server offers, as UpdateManager reports it to its listener.
 */
public class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    /** Where the new package can be downloaded; may be empty. */
    public final String downloadUrl;

    public UpdateInfo(int versionCode, String versionName, String downloadUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
    }
}
