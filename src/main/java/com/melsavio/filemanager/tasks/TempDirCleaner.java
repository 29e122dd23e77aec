/*
 * Timer task that removes stale temporary directories from the app's private path. A direct child
 * is deleted recursively only when it is a directory, its name is exactly 32 characters long, and
 * it was last modified more than 30 minutes ago. Files and other directories are left alone.
 */
package com.melsavio.filemanager.tasks;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.FileUtils;

import java.io.File;
import java.util.TimerTask;

public class TempDirCleaner extends TimerTask {
    @Override
    public void run() {
        File parent = new File(AppSettings.appPrivatePath);
        if (parent == null || !parent.exists() || !parent.isDirectory())
            return;

        File[] temp = parent.listFiles();
        // listFiles returns null on an I/O error, in which case this sweep is skipped.
        if (temp == null)
            return;

        for (File f : temp) {
            if (isStaleTempDir(f)){
                FileUtils.deleteRecursive(f, null, null);
            }
        }
    }

    private boolean isStaleTempDir(File dir) {
        if (dir == null || !dir.isDirectory())
            return false;

        String name = dir.getName();
        int l = name.length();
        if (32 != l)
            return false;

        if (System.currentTimeMillis() - dir.lastModified() > 30 * 60 * 1000)//30mins ago
            return true;

        return false;
    }
}
