package com.melsavio.filemanager.undo;

import java.net.InetAddress;

/**
 * Tells whether a host of the local network answers.
 */
public class SmbHostChecker {

    private static final int TIMEOUT_MILLIS = 1000;

    /**
     * Blocks up to one second; call it off the main thread.
     */
    public static boolean isReachable(String ip) {
        try {
            return InetAddress.getByName(ip).isReachable(TIMEOUT_MILLIS);
        } catch (Exception e) {
            return false;
        }
    }
}
