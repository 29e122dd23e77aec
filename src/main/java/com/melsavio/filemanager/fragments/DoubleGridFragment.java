/*
 * Shows files split into two collapsible groups, each a child FragmentGridView under a clickable
 * label. Subclasses supply the label strings and splitIntoGroups; setList hands each group to its
 * grid and hides the label of an empty group. The grids are looked up in onStart, so setList,
 * clicks and selection callbacks rely on onStart having run. Each grid gets its own
 * SelectionHelper and reports selection through onGridSelected, which clears the other grid so
 * that only one holds a selection.
 */
package com.melsavio.filemanager.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.GridItemListener;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  带两个标签的双网格文件视图，对应R.layout.content_double
 */
public class DoubleGridFragment extends BaseFileFragment implements GridItemListener {

    LinearLayout label1Container;
    LinearLayout label2Container;
    TextView label1Text;
    TextView label2Text;

    FragmentGridView leftGrid;
    FragmentGridView rightGrid;

    /**
     * Clears the inherited interactive and scrollable flags for this container.
     */
    public DoubleGridFragment() {

        interactive = false;
        scrollable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        // Either layout must provide the ids label1, label2, content1 and content2 used below.
        if (DeviceUtils.isPluginLoaded()) {
            root = inflater.inflate(R.layout.phoenixos_content_double, container, false);
        } else {
            root = inflater.inflate(R.layout.content_double, container, false);
        }
        bindViews(root);
        return root;
    }

    /**
     * Each label container holds a child with id label_text; the container itself takes the
     * clicks.
     */
    private void bindViews(View root) {
        label1Container = (LinearLayout) root.findViewById(R.id.label1);
        label1Text = (TextView) label1Container.findViewById(R.id.label_text);
        label1Text.setText(getFirstLabelResId());
        label1Container.setOnClickListener(this);

        label2Container = (LinearLayout) root.findViewById(R.id.label2);
        label2Text = (TextView) label2Container.findViewById(R.id.label_text);
        label2Text.setText(getSecondLabelResId());
        label2Container.setOnClickListener(this);
    }

    // 子类重写，返回标签文字
    protected int getFirstLabelResId() {

        // Both labels default to the same string until a subclass overrides these.
        return R.string.tips;
    }

    protected int getSecondLabelResId() {

        return R.string.tips;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Child fragments are found by id only here, after the view exists; onGridsReady runs once
        // both grids are set up.
        leftGrid = (FragmentGridView) getChildFragmentManager().findFragmentById(
                R.id.content1);
        leftGrid.setSelectionManager(new SelectionHelper(activity, null));
        leftGrid.setListener(this);
        rightGrid = (FragmentGridView) getChildFragmentManager().findFragmentById(
                R.id.content2);
        rightGrid.setSelectionManager(new SelectionHelper(activity, null));
        rightGrid.setListener(this);
        onGridsReady();
    }

    /**
     * Empty hook called at the end of onStart.
     */
    protected void onGridsReady() {

    }

    // 子类重写，将文件分成两组返回
    protected List<List<FileItem>> splitIntoGroups(List<FileItem> list) {

        // The empty default fails setList's two-group check, so nothing is shown unless a subclass
        // overrides this.
        return new ArrayList<>();
    }

    @Override
    public void setList(List<FileItem> files, boolean keepPos, boolean resetPos, ArrayList<String>paths) {
        // setList can arrive before bindViews has run; it is ignored then.
        if (label1Container == null || label2Container == null) {
            return;
        }

        List<List<FileItem>> l = splitIntoGroups(files);

        // Exactly two groups are required; any other count leaves the grids as they were.
        if (l == null || l.size() != 2) {
            return;
        }

        if (l.get(0) == null || l.get(0).size() == 0) {
            label1Container.setVisibility(View.GONE);
        } else {
            label1Container.setVisibility(View.VISIBLE);
        }

        if (l.get(1) == null || l.get(1).size() == 0) {
            label2Container.setVisibility(View.GONE);
        } else {
            label2Container.setVisibility(View.VISIBLE);
        }

        // Both grids always get false for position reset and null paths, whatever the caller
        // passed.
        leftGrid.setList(l.get(0), keepPos, false, null);
        rightGrid.setList(l.get(1), keepPos, false, null);
    }

    @Override
    public void onClick(View v) {
        // toggleVisibility's result picks the arrow; setCompoundDrawables needs bounds on the
        // drawable, hence setBounds with its minimum size.
        int resId;
        switch (v.getId()) {
            case R.id.label1:
                // The arrow drawable follows the boolean that the grid's toggleVisibility
                // returns.
                resId = leftGrid.toggleVisibility() ? R.drawable.down_disable:R.drawable.arrow_right_fat;
                Drawable drawable = activity.getResources().getDrawable(resId);
                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                label1Text.setCompoundDrawables(drawable, null, null, null);
                break;
            case R.id.label2:
                resId = rightGrid.toggleVisibility() ? R.drawable.down_disable:R.drawable.arrow_right_fat;
                drawable = activity.getResources().getDrawable(resId);
                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                label2Text.setCompoundDrawables(drawable, null, null, null);
                break;
        }
    }

    @Override
    public void clearSelectionAndRefresh() {

        leftGrid.clearSelectionAndRefresh();
        rightGrid.clearSelectionAndRefresh();
    }

    /**
     * Any grid other than the left one counts as the right, so the grid that did not report keeps
     * no selection.
     */
    public void onGridSelected(FragmentGridView grid) {
        if (leftGrid == grid) {
            rightGrid.clearSelectionAndRefresh();
        } else {
            leftGrid.clearSelectionAndRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListUpdated(final List<FileItem> files) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightGrid.setList(files, false, false, null);
            }
        });
    }
}
