package com.melsavio.filemanager.cloud.cloud360.model;

import android.text.TextUtils;

/**
 * A cloud user's profile with its quota in bytes.
 */
public class User {
    public String qid;
    public String image_url;
    public String nickName;
    public String userName;
    public long used_size;
    public long total_size;

    /**
     * The nickname when there is one, else the user name.
     */
    public String getName() {
        return TextUtils.isEmpty(nickName) ? userName : nickName;
    }
}
