package com.melsavio.phone.adapter;

import android.content.Context;

import com.melsavio.filemanager.core.FileItem;

import java.util.List;

/**
 * Home grid of the file share, decoration and recent-switch entries.
 */
public class ClickableDocAdapter extends ClickableAdapter {
    public ClickableDocAdapter(List<FileItem> items, Context context) {
        super(items, context);
    }
}
