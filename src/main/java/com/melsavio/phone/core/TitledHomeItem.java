/*
 * Data-less list entry that carries a type code. For types 1 and 2 it reads a second title from
 * string resources through the application instance; any other type leaves title2 null.
 */
package com.melsavio.phone.core;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;

//空FileItem,用来显示homepage中的item标题
public class TitledHomeItem extends BaseFile {
    public String title2;

    public int type; // 1: 云端文件列表, 2: 已登录

    public TitledHomeItem(int type) {
        this.type = type;
        switch (type) {
            case 1:
                title2 = FileManagerApplication.getInstance().getString(R.string.cloud_list);
                break;
            case 2:
                title2 = FileManagerApplication.getInstance().getString(R.string.logined);
                break;
            default:
                break;
        }


    }
}
