package com.melsavio.filemanager.params;

import android.view.View;

/**
 * The cell found under a touch point: its item position (also read as index) and its view. A miss
 * has position -1 and no view.
 */
public class CellInfo {
    public int position;
    public int index;
    public View view;

    public CellInfo(int position, View view) {
        this.position = position;
        this.index = position;
        this.view = view;
    }
}
