/*
 * Read-only entry for a web address whose input stream opens the URL with java.net.URL; any
 * failure yields null rather than an exception.
 */
package com.melsavio.filemanager.core;

import java.io.InputStream;
import java.net.URL;

public class UrlFile extends BaseFile {
    public static String scheme = "http";

    public UrlFile(String uri) {
        super();
        this.fullPath = uri;
        this.uri = fullPath;
    }




    @Override
    public InputStream openInputStream() throws Exception {
        InputStream result = null;
        try {
            result = new URL(fullPath).openStream();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

}
