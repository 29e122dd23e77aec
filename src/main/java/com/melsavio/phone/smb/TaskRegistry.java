package com.melsavio.phone.smb;

import com.melsavio.filemanager.tasks.CacheTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The running cache task, registered by CacheTask and read by CacheProgressDialog under one key.
 */
public class TaskRegistry {
    public static final Map<String, CacheTask> tasks = new HashMap<>();
    public static String currentKey = "CACHE:TASK";
}
