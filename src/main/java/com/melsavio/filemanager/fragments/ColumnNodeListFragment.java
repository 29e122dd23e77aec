/*
 * Shows a folder as a list under a header of four sortable columns (name, date, size, type) whose
 * widths the user can change by dragging three separator handles. setupViews wires the list and
 * adapter, keeps the header cells' inflated layout params and builds spare sets, then
 * applyColumnWidths picks widths from saved preferences or from the screen width. A drag runs
 * onDragStart, which freezes the measured widths into pixel params, then onDragMove and onDragEnd,
 * which resize from the drag's start point; only onDragEnd writes the widths to preferences, under
 * separate portrait and landscape keys. updateNameColumnCollapse shrinks the name column to a
 * minimum width when it gets too narrow and restores it when room returns.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.ListFileAdapter;
import com.melsavio.filemanager.callback.DragLineListener;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.filemanager.views.NodeListTitleContainer;
import com.melsavio.filemanager.views.PListView;

/**
 * 列表形式的文件视图，列宽可拖动调整
 */
public class ColumnNodeListFragment extends BaseFileFragment implements DragLineListener {

    /**
     * Header row; its measured width drives updateNameColumnCollapse and getTitleWidth.
     */
    protected NodeListTitleContainer titleContainer;
    /**
     * Default column widths in pixels from dimension resources; applyColumnWidths uses them to
     * test whether the layout fits the screen.
     */
    int nameWidth;
    int dateWidth;
    int sizeWidth;
    int typeWidth;
    /**
     * True while the columns use the layout's own weighted params; set false by fixed widths, a
     * collapse or the start of a drag.
     */
    boolean autoColumnWidths;
    /**
     * While true, getNameColumnWidth reports the fixed minimum width instead of measuring the name
     * cell.
     */
    public boolean nameCollapsed = false;

    private TextView dateText;
    View rootView;
    View nameView;
    View dateView;
    View sizeView;
    View typeView;

    /**
     * Params taken from the inflated layout, kept so the original column layout can be put back.
     */
    public LinearLayout.LayoutParams nameParams;
    public LinearLayout.LayoutParams dateParams;
    public LinearLayout.LayoutParams sizeParams;
    public LinearLayout.LayoutParams typeParams;
    /**
     * Narrow-screen set: name fixed at nameWidth, date at weight 2, size and type at weight 1
     * each, with one weightOneParams object shared by both cells.
     */
    public LinearLayout.LayoutParams fixedNameParams;
    public LinearLayout.LayoutParams narrowDateParams;
    public LinearLayout.LayoutParams weightOneParams;
    public LinearLayout.LayoutParams smallestNameParams;
    /**
     * Rebuilt on each applyColumnWidths; a drag edits these objects in place and reapplies them,
     * so onDragStart needs applyColumnWidths to have run first.
     */
    public LinearLayout.LayoutParams nameWidthParams;
    public LinearLayout.LayoutParams dateWidthParams;
    public LinearLayout.LayoutParams sizeWidthParams;
    public LinearLayout.LayoutParams typeWeightParams;
    /**
     * Holds the portrait flag as it was at drag start; move and end events are acted on only while
     * portrait still has that value.
     */
    boolean dragInProgress;
    /**
     * Start point and column widths captured at drag start; every move computes from these rather
     * than from the previous move, so offsets do not pile up.
     */
    float dragStartX;
    int dragNameWidth;
    int dragDateWidth;
    int dragSizeWidth;
    int dragTypeWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout is inflated by PlainNodeListFragment, which hides the header this class
        // uses.
        rootView = inflater.inflate(R.layout.content_list, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        // The list is handed to the adapter, then given the adapter, this fragment with the
        // navigator, and the adapter as key listener.
        listContainer = (PListView) rootView.findViewById(R.id.node_list);

        adapter = new ListFileAdapter(activity, this,
                navigator, this, listContainer, selectionManager);
        adapter.setHook(this);
        ((ListView) listContainer).setAdapter(adapter);
        ((PListView) listContainer).setModels(this, navigator);
        ((PListView) listContainer).setListKeyControlListener(adapter);

        // Each header cell sends its clicks to this fragment through its inherited click listener.
        nameView = rootView.findViewById(R.id.name);
        nameView.setOnClickListener(this);
        dateView = rootView.findViewById(R.id.date);
        dateView.setOnClickListener(this);
        sizeView = rootView.findViewById(R.id.size);
        sizeView.setOnClickListener(this);
        typeView = rootView.findViewById(R.id.type);
        typeView.setOnClickListener(this);

        // Maps each sort type to its header text so onSortChanged can mark the active column; the
        // map must be filled before the call below.
        sortViews.put(Sorter.SortType.NAME, (TextView) rootView.findViewById(R.id.name_text));
        sortViews.put(Sorter.SortType.SIZE, (TextView) rootView.findViewById(R.id.size_text));
        sortViews.put(Sorter.SortType.DATE, (TextView) rootView.findViewById(R.id.date_text));
        sortViews.put(Sorter.SortType.TYPE, (TextView) rootView.findViewById(R.id.type_text));

        Sorter.SortType currentSortType = adapter.getSortType();
        Sorter.SortMode currentOrder = adapter.getSortMode();
        // Marks the header with the adapter's current sort before the user has clicked anything.
        onSortChanged(currentSortType, currentOrder);

        // Each separator reports drags with its own view id, which onDragStart and resizeColumns
        // switch on.
        titleContainer = (com.melsavio.filemanager.views.NodeListTitleContainer) rootView.findViewById(R.id.node_list_title);
        titleContainer.setFragmentContent(this);
        ((DragLineImageView) rootView.findViewById(R.id.sep_name_date)).setDragLineListener(this);
        ((DragLineImageView) rootView.findViewById(R.id.sep_date_size)).setDragLineListener(this);
        ((DragLineImageView) rootView.findViewById(R.id.sep_size_type)).setDragLineListener(this);

        dateText = (TextView) rootView.findViewById(R.id.date_text);
        // getDimensionPixelSize rounds each dimension to whole pixels.
        nameWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_list_name_width);
        dateWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_list_date_width);
        sizeWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_list_size_width);
        typeWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_list_type_width);
        nameParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.name).getLayoutParams();
        dateParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.date).getLayoutParams();
        sizeParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.size).getLayoutParams();
        typeParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.type).getLayoutParams();
        fixedNameParams = new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        weightOneParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        narrowDateParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        smallestNameParams = new LinearLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.smallest_name_container_width), LinearLayout.LayoutParams.WRAP_CONTENT);

        // Needs rootView, already set by onCreateView, and all the params built above.
        applyColumnWidths();
    }

    /**
     * normallyAvailable is the header width left after a minimum-width name cell, the other three
     * cells, three separators and padding; e.g. 1000 - 120 - 200 - 150 - 150 - 3*2 - 10 - 10 =
     * 354, positive, so a collapsed name column may be restored.
     */
    public void updateNameColumnCollapse(int titleWidth) {
        if (titleContainer != null) {
            final int normallyAvailable = titleContainer.getMeasuredWidth()
                    - smallestNameParams.width
                    - dateView.getMeasuredWidth()
                    - sizeView.getMeasuredWidth()
                    - typeView.getMeasuredWidth()
                    - 3 * activity.getResources().getDimensionPixelSize(R.dimen.seperator_nav_content_width)
                    - titleContainer.getPaddingLeft()
                    - titleContainer.getPaddingRight();


            // Collapses only a weighted (auto-sized) name cell that has been measured narrower
            // than the minimum container width.
            if (!nameCollapsed && ((LinearLayout.LayoutParams) rootView.findViewById(R.id.name).getLayoutParams()).weight > 0.0F
                    && nameView.getMeasuredWidth() < activity.getResources().getDimension(R.dimen.smallest_name_container_width)) {
                nameCollapsed = true;
                autoColumnWidths = false;
                // The new params are posted to the calling thread's looper, so they are applied
                // after the current pass returns rather than during it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        nameView.setLayoutParams(smallestNameParams);
                        titleContainer.invalidate();
                    }
                });
                // Rebinds the list rows after the header state changes.
                adapter.notifyDataSetChanged();
            } else if (normallyAvailable > 0 && nameCollapsed) {
                nameCollapsed = false;
                autoColumnWidths = true;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        nameView.setLayoutParams(nameParams);
                        titleContainer.invalidate();
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saved widths win; without them the choice rests on screen width, e.g. a 1080-pixel screen
     * with columns of 200, 150 and 150 leaves 580 minus the reserved width for the name column.
     */
    public void applyColumnWidths () {
        if (rootView != null) {
            // 每次创建时通过记忆设置宽度
            nameWidthParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            dateWidthParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            sizeWidthParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            typeWeightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            int savedWidth = loadNameWidth();
            // A saved name width of 0 counts as none saved; date and size are saved together with
            // it in resizeColumns, and the type cell takes the remainder through weight 1.
            if (savedWidth > 0) {
                nameWidthParams.width = savedWidth;
                dateWidthParams.width = loadDateWidth();
                sizeWidthParams.width = loadSizeWidth();
                rootView.findViewById(R.id.name).setLayoutParams(nameWidthParams);
                rootView.findViewById(R.id.date).setLayoutParams(dateWidthParams);
                rootView.findViewById(R.id.size).setLayoutParams(sizeWidthParams);
                rootView.findViewById(R.id.type).setLayoutParams(typeWeightParams);
            } else {
                final int normallyAvailable = DeviceUtils.getScreenSize(activity).x
                        - dateWidth
                        - sizeWidth
                        - typeWidth
                        - AppSettings.RESERVED_WIDTH;

                // When the name column would get less than its default width, the narrow set is
                // used and columns stop being auto-sized.
                if (normallyAvailable < nameWidth) {

                    rootView.findViewById(R.id.name).setLayoutParams(fixedNameParams);
                    rootView.findViewById(R.id.date).setLayoutParams(narrowDateParams);
                    rootView.findViewById(R.id.size).setLayoutParams(weightOneParams);
                    rootView.findViewById(R.id.type).setLayoutParams(weightOneParams);
                    autoColumnWidths = false;
                } else {
                    rootView.findViewById(R.id.name).setLayoutParams(nameParams);
                    rootView.findViewById(R.id.date).setLayoutParams(dateParams);
                    rootView.findViewById(R.id.size).setLayoutParams(sizeParams);
                    rootView.findViewById(R.id.type).setLayoutParams(typeParams);
                    autoColumnWidths = true;
                }
            }
        }
    }

    public boolean usesAutoColumnWidths() {
        return autoColumnWidths;
    }

    /**
     * Turns the current measured widths into fixed pixel params, so the following moves adjust
     * pixels instead of weights.
     */
    @Override
    public void onDragStart(float x, float y, int viewId) {
        dragStartX = x;
        dragInProgress = portrait;
        nameWidthParams.width = nameView.getMeasuredWidth();
        nameView.setLayoutParams(nameWidthParams);
        autoColumnWidths = false;
        dateWidthParams.width = dateView.getMeasuredWidth();
        dateView.setLayoutParams(dateWidthParams);
        sizeWidthParams.width = sizeView.getMeasuredWidth();
        sizeView.setLayoutParams(sizeWidthParams);

        // Only the two columns next to the dragged separator are snapshotted; the other drag
        // widths keep values from earlier drags.
        switch (viewId) {
            case R.id.sep_name_date:
                dragNameWidth = nameView.getMeasuredWidth();
                dragDateWidth = dateView.getMeasuredWidth();
                break;
            case R.id.sep_date_size:
                dragSizeWidth = sizeView.getMeasuredWidth();
                dragDateWidth = dateView.getMeasuredWidth();
                break;
            case R.id.sep_size_type:
                dragSizeWidth = sizeView.getMeasuredWidth();
                dragTypeWidth = typeView.getMeasuredWidth();
                break;
        }

    }

    @Override
    public void onDragMove(float x, float y, int viewId) {

        if (dragInProgress != portrait) {
            return;
        }

        // Offset from the start point, e.g. start 300 and now 340 gives 40.
        float diff = x - dragStartX;

        resizeColumns((int) diff, viewId, false);
    }

    /**
     * Limits the offset so neither column drops below the minimum; with min 80, start 200, end
     * 150: an offset of -150 becomes -120 (200 to 80), and +100 becomes 70 (150 to 80). Because
     * the second test uses <=, an end landing exactly on min is recomputed to the same value.
     */
    private int clampDragDelta(int startEdge, int endEdge, int targetDelta) {

        int min = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);

        if (startEdge + targetDelta < min) {
            targetDelta = min - startEdge;
        } else if (endEdge - targetDelta <= min) {
            targetDelta = endEdge - min;
        }

        return targetDelta;
    }

    /**
     * For the first two separators the adjacent columns trade pixels, so their sum stays fixed;
     * for the last only the size column changes, and the weighted type column takes up the
     * difference.
     */
    private void resizeColumns(int diff, int viewId, boolean isFinalSizeMode) {

        switch (viewId) {
            case R.id.sep_name_date:
                diff = clampDragDelta(dragNameWidth, dragDateWidth, diff);
                nameWidthParams.width = dragNameWidth + diff;
                dateWidthParams.width = dragDateWidth - diff;

                nameView.setLayoutParams(nameWidthParams);
                dateView.setLayoutParams(dateWidthParams);
                break;
            case R.id.sep_date_size:
                diff = clampDragDelta(dragDateWidth, dragSizeWidth, diff);
                dateWidthParams.width = dragDateWidth + diff;
                sizeWidthParams.width = dragSizeWidth - diff;
                dateView.setLayoutParams(dateWidthParams);
                sizeView.setLayoutParams(sizeWidthParams);
                break;
            case R.id.sep_size_type:
                diff = clampDragDelta(dragSizeWidth, dragTypeWidth, diff);
                sizeWidthParams.width = dragSizeWidth + diff;
                sizeView.setLayoutParams(sizeWidthParams);
                break;
        }

        // Only the final call persists, and it saves all three widths whatever separator was
        // dragged.
        if (isFinalSizeMode) {
            saveNameWidth(nameWidthParams.width);
            saveDateWidth(dateWidthParams.width);
            saveSizeWidth(sizeWidthParams.width);
        }

        // Rows are rebound on every move so they follow the header.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragEnd(float x, float y, int viewId) {

        if (dragInProgress != portrait) {
            return;
        }

        float diff = x - dragStartX;

        // Final resize, which also saves the widths, then the change is counted.
        resizeColumns((int) diff, viewId, true);
        EventStatistics.recordListWidthChange();
    }

    /**
     * Each width has one key per orientation; a missing key reads as 0, which applyColumnWidths
     * treats as nothing saved.
     */
    private int loadNameWidth() {
        String key = portrait ?
                "SAVED:NAME:WIDTH:KEY:PORTRAIT" : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(activity, key, 0);
    }

    private void saveNameWidth(int width) {
        String key = portrait ?
                "SAVED:NAME:WIDTH:KEY:PORTRAIT" : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(activity, key, width);
    }

    private int loadDateWidth() {
        String key = portrait ?
                "SAVED:DATE:WIDTH:KEY:PORTRAIT" : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(activity, key, 0);
    }

    private void saveDateWidth(int width) {
        String key = portrait ?
                "SAVED:DATE:WIDTH:KEY:PORTRAIT" : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(activity, key, width);
    }

    private int loadSizeWidth() {
        String key = portrait ?
                "SAVED:SIZE:WIDTH:KEY:PORTRAIT" : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(activity, key, 0);
    }

    private void saveSizeWidth(int width) {
        String key = portrait ?
                "SAVED:SIZE:WIDTH:KEY:PORTRAIT" : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(activity, key, width);
    }

    /**
     * The measured width is 0 until the cell has gone through a layout pass.
     */
    public int getNameColumnWidth() {
        if (nameCollapsed) {
            return smallestNameParams.width;
        } else {
            return rootView.findViewById(R.id.name).getMeasuredWidth();
        }
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        // INVISIBLE keeps the list's space in the layout, so the header and surrounding views do
        // not shift during a refresh.
        if (refreshing) {
            listContainer.setVisibility(View.INVISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 until setupViews has assigned listContainer; otherwise measures the header.
     */
    public int getTitleWidth() {
        if (listContainer != null) {
            return titleContainer.getMeasuredWidth();
        }
        return 0;
    }

}
