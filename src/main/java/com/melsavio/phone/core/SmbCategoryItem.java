/*
 * Plain SMB list item that holds an int type and a title3 heading: type 1 gets the
 * recent-handled-folder string, type 2 gets the folder-list string, and any other type leaves
 * title3 null.
 */
package com.melsavio.phone.core;

import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.ResourceUtils;

public class SmbCategoryItem extends BaseFile {
    public int type = 0;

    public String title3;

    public SmbCategoryItem(int type){
        this.type = type;
        switch (type){
            case 1:
                title3 = ResourceUtils.getStringRes(R.string.smb_recent_handle_dir);
                break;
            case 2:
                title3 = ResourceUtils.getStringRes(R.string.smb_dir_list);
                break;
        }

    }
}
