package com.melsavio.television.essapp;

/**
 * Data of the essential-apps screen as the app-store server sends it.
 */
public class EssAppModel {

    /**
     * One app or banner of the server's lists (read by Gson; the field names are the JSON keys).
     */
    public static class EssApp {
        /** The app's package name. */
        public String app_id;
        public String name;
        /** MD5 of the APK; the download is stored as "<apk_md5>.apk". */
        public String apk_md5;
        public String logo_url;
        public String banner_url;
        public String download_url;
        /** 1 for an entry of the banner row. */
        public int is_banner;
        /** DownloadManager id of this app's download, set when it is started here. */
        public long download_id;
    }
}
