package com.melsavio.phone.adapter;

import android.content.Context;

import com.melsavio.filemanager.core.FileItem;

import java.util.List;

/**
 * Home grid of the storage and folder entries.
 */
public class ClickableFileAdapter extends ClickableAdapter {
    public ClickableFileAdapter(List<FileItem> items, Context context) {
        super(items, context);
    }
}
