package com.melsavio.filemanager.params;

/**
 * Identity of the sending device in a file share: its avatar index and its nickname.
 */
public class ShareConfig {
    public int id;
    public String name;

    public ShareConfig(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
