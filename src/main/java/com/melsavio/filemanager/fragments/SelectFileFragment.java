/*
 * Picker version of ClassicalFragment. It sets mode 3 for multi-select or mode 2 for single-select
 * from its arguments, then adds a select-file toolbar to the bottom bar, linked both ways with the
 * main toolbar.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.MainToolBar;
import com.melsavio.filemanager.views.ToolBarForSelectFile;

public class SelectFileFragment extends ClassicalFragment {
    @Override
    protected void initPath(Bundle savedInstanceState) {
        // getArguments must not be null here. A missing flag defaults to single-select, which is
        // mode 2.
        mode = getArguments().getBoolean("is_multi_select_mode", false) ?
                3 : 2;
        // Sends message 1 to the inherited handler after a 100 ms delay instead of immediately.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    protected void initToolBar(View container) {
        toolBar = new MainToolBar(getActivity(), this);
        toolBar.setToolBarListener(this);
        toolBar.setNodeListener(this);
        ToolBarForSelectFile toolBarForSelectFile = new ToolBarForSelectFile(getActivity(), this, this);
        // Each toolbar holds the other as its brother.
        toolBar.setBrother(toolBarForSelectFile);
        toolBarForSelectFile.setBrother(toolBar);
        LinearLayout bottomBar = (LinearLayout) container.findViewById(R.id.tool_bar_container);
        bottomBar.addView(toolBarForSelectFile, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomBar.setVisibility(View.VISIBLE);
    }
}
