package com.melsavio.filemanager;

/**
 * While disabled is set, MessageDialog shows nothing.
 */
public class ScanHelper {
    public static boolean disabled = false;
}
