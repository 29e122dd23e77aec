/*
 * Static logging entry points taking a tag and a message, with empty bodies.
 */
package com.melsavio.filemanager.util;

/**
 * 调试日志（当前不输出任何内容）
 */
public class DebugLog {

    public static void logInfo(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

}
