/*
 * Shows a local folder whose file name encodes "symbolic##key##label" as a shortcut folder with a
 * display label and, for known keys, a special icon. The constructor parses the name, and rename
 * writes the same encoded form back so that the next parse gets the same key.
 */
package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SymbolicFile extends ProxyLocalFile {

    /**
     * Each index here matches the same index in specialFolderPaths, largeIconRes and smallIconRes,
     * so a new key needs an entry at the same position in all four arrays.
     */
    public static final List<String> SPECIAL_FOLDER_NAMES = new ArrayList<String>(Arrays.asList(
            "my_document")
    );

    static final String[] specialFolderPaths = new String[]{
            AppSettings.documentsPath};

    static final int[] largeIconRes = new int[]{R.drawable.folder_myfile_large};

    static final int[] smallIconRes = new int[]{R.drawable.folder_myfile_small};

    String folderKey = "";

    public SymbolicFile(String lastPath, String pathUri) {
        super(new File(pathUri));
        parentNode = FileItem.fromPath(lastPath);
        // name is split by "##"; the second part is the folder key, the third the display name
        String[] names = TextUtils.split(name, "##");
        // E.g. "symbolic##my_document##Docs" gives name "Docs" and index 0; layoutMode 0 picks the
        // small icon, 1 the large one, and any other value leaves iconRes as it was; names without
        // exactly three parts keep their full name and an empty folderKey.
        if (names.length == 3) {
            name = names[2];
            int index = SPECIAL_FOLDER_NAMES.indexOf(names[1]);
            if (index >= 0) {
                switch (ScreenUtils.layoutMode) {
                    case 0:
                        this.iconRes = smallIconRes[index];
                        break;
                    case 1:
                        this.iconRes = largeIconRes[index];
                        break;
                }
                folderKey = SPECIAL_FOLDER_NAMES.get(index);
            }
        }
        markable = true;
        scrollable = false;
        this.accessType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        this.subtitle = ResourceUtils.getStringByName(accessType.toString());
    }

    @Override
    public void rename(String to) throws Exception {
        // With an empty folderKey the name becomes "symbolic####x", which still splits into three
        // parts, so the label parses back as "x".
        super.rename("symbolic##" + folderKey + "##" + to);
    }
}
