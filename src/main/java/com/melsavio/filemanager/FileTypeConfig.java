package com.melsavio.filemanager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Upper-case extensions of the remote files that can be opened from a local cached copy
 * (IntentHelper.openFile). readOnlyExtensions are only viewed, so they open without a prompt;
 * supportedExtensions are usually edited in place, so the user is first told that the cached copy
 * is read-only. Any other extension cannot be opened from a remote place.
 */
public class FileTypeConfig {

    public static final Set<String> readOnlyExtensions = new HashSet<>(Arrays.asList(
            "JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP", "ICO",
            "MP3", "WAV", "WMA", "AAC", "OGG", "FLAC", "M4A", "AMR", "MID", "MIDI", "APE",
            "MP4", "MKV", "AVI", "3GP", "MOV", "FLV", "WMV", "RMVB", "TS",
            "PDF", "EPUB", "APK"));

    public static final Set<String> supportedExtensions = new HashSet<>(Arrays.asList(
            "TXT", "LOG", "INI", "XML", "HTM", "HTML", "JSON", "CSV", "RTF",
            "DOC", "DOCX", "XLS", "XLSX", "PPT", "PPTX", "WPS", "ET", "DPS"));
}
