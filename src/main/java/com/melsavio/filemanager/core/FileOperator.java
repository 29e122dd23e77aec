package com.melsavio.filemanager.core;

import com.melsavio.filemanager.settings.AppSettings;

import java.io.File;

/**
 * The personal space folder (AppSettings.personalSpacePath), listed under the computer root.
 */
public class FileOperator extends ProxyLocalFile {

    /**
     * @param rootNode whether it is shown as a top entry of the computer root
     */
    public FileOperator(boolean rootNode) {
        super(new File(AppSettings.personalSpacePath));
        this.rootNode = rootNode;
    }

    /**
     * Whether the entry called name in parentPath is the personal space folder itself.
     */
    public static boolean isVirtualFolder(String parentPath, String name) {
        return new File(parentPath, name).getAbsolutePath().equals(new File(AppSettings.personalSpacePath).getAbsolutePath());
    }
}
