/*
 * Backs a file list or grid: its rows and both selection sets are held in the shared
 * SelectionHelper, so other holders of that helper see the same state. updateList replaces the
 * rows, can re-sort them using the Sorter and stored preferences, and then restores a selection by
 * matching full paths. sortBy either flips or switches the stored sort, re-sorts the rows in place
 * and reports the result to the SortListener. Keyboard range selection works with selectedPosition
 * as the anchor and selectedOffset as the moving end: selectItem sets the anchor, extendSelection
 * moves the end, and setFocusedPosition fills the active set between the two. notifyDataSetChanged
 * sends refreshes to a DesktopFragment host instead of the usual BaseAdapter observers, and
 * bindView chooses between a cache progress donut, a cached app icon and an icon loaded
 * asynchronously.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.callback.SelectionListener;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.tasks.CacheTask;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.util.Sorter.SortMode;
import com.melsavio.filemanager.util.Sorter.SortType;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.launcher.ui.DesktopFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adapter whose rows and selection state all live in the shared SelectionHelper. Two selection
 * sets exist: selectedPositions and checkedPositions. When settings.isSelectOrMoveMode() is true,
 * checkedPositions is the active set; otherwise selectedPositions is.
 */
public class FileListAdapter extends BaseAdapter implements SelectionListener {
    /**
     * Built from context in the constructor.
     */
    protected LayoutInflater inflater;
    /**
     * Anchor for range selection. selectRange spans from here to the target, and extendSelection
     * moves relative to it.
     */
    protected int selectedPosition = AdapterView.INVALID_POSITION;
    /**
     * Distance extendSelection has moved the range end away from selectedPosition. selectSingle and
     * selectTransient reset it to 0.
     */
    protected int selectedOffset = 0;
    /**
     * Signed size of the last extendSelection step, used to detect a reversal.
     */
    protected int scrollDirection = 0;
    protected Context context;
    /**
     * Gives the current and previous nodes and the mode flags (browse, select-or-move). Those
     * flags decide which selection set the active-set methods change.
     */
    protected PathNavigator settings;
    /**
     * Receives showServerAddress when one item is selected. notifyDataSetChanged also checks its
     * type to decide where refreshes go.
     */
    protected ClipboardActions clickListener;
    protected SortListener sortListener;
    protected ViewGroup listView;
    /**
     * Holds the rows (files) and both selection sets. getCount returns 0 when this is null.
     */
    SelectionHelper listState;
    protected BaseFileFragment hook;
    /**
     * INVALID_POSITION means none is pending; isSearchActive only treats values of 0 and above
     * as pending.
     */
    protected int pendingPosition = AdapterView.INVALID_POSITION;

    /**
     * sortListener and hook start out null and are set only through their setters.
     */
    public FileListAdapter(Context context, ClipboardActions clickListener,
                           PathNavigator settings, ViewGroup listView, SelectionHelper listState) {
        this.context = context;
        this.clickListener = clickListener;
        this.settings = settings;
        this.inflater = LayoutInflater.from(this.context);
        this.listView = listView;
        this.listState = listState;
    }

    @Override
    public View getView(final int position, View reuseView, final ViewGroup parent) {
        return null;
    }

    /**
     * Returns full paths in the same order as the rows, so indexOf on the result gives a row
     * position. A null list gives an empty list.
     */
    protected List<String> getFileNames(List<FileItem> fileList) {
        List<String> fileNames = new ArrayList<String>();
        if (fileList != null) {
            for (FileItem item : fileList) {
                fileNames.add(item.getFullPath());
            }
        }
        return fileNames;
    }

    /**
     * Replaces the rows with fileList. Selection is then chosen in this order: newSelection paths
     * if any are given, then the node just left when the browsing conditions hold, and otherwise
     * row 0 when the node changed.
     */
    public void updateList(List<FileItem> fileList, boolean reSort, ArrayList<String> newSelection) {
        if (FileUtils.isSelectionEmpty(fileList)) {
            listState.files.clear();
            if (fileList != null) {
                listState.files.addAll(fileList);
            }
            listState.selectedPositions.clear();
            listState.checkedPositions.clear();
            notifyDataSetChanged();
        } else {
            // Album items and category folders deeper than depth 1 use a sort type and mode stored
            // per depth. && binds tighter than ||, so the depth test applies only to
            // CategoryIndexFolder.
            if (reSort) {
                Sorter.SortType sortType;
                SortMode sortMode;
                if (settings.getCurrentNode() instanceof AlbumItem || settings.getCurrentNode() instanceof CategoryIndexFolder && settings.getCurrentNode().getDepth() != 1) {
                    sortType = Sorter.getCategorySortType(context, settings.getCurrentNode().getDepth());
                    sortMode = Sorter.getCategorySortMode(context, settings.getCurrentNode().getDepth());
                    // Sorts fileList in place before it is copied into listState.files.
                    Sorter.sortByCategory(fileList, context, settings.getCurrentNode().getDepth());
                } else {
                    sortType = getSortType();
                    sortMode = getSortMode();
                    Sorter.sort(fileList, sortType, sortMode);
                }
                if (sortListener != null) {
                    sortListener.onSortChanged(sortType, sortMode);
                }
            }
            // Positions index rows, so a change in row count drops both sets. When the count is
            // the same, old positions are kept even if the items have moved.
            if (listState.files.size() != fileList.size()) {
                listState.selectedPositions.clear();
                listState.checkedPositions.clear();
            }
            listState.files.clear();
            listState.files.addAll(fileList);
            List<String> fileNames = getFileNames(fileList);
            int topPosition = -1;
            // topPosition takes each looked-up index in turn, including -1 for a missing path.
            // Because of this, scrolling depends only on whether the last path in newSelection was
            // found. Example: paths [a, missing] select a but do not scroll.
            if (newSelection != null && newSelection.size() > 0) {
                listState.selectedPositions.clear();
                for (String str : newSelection) {
                    int pos = fileNames.indexOf(str);
                    topPosition = pos;
                    if (pos >= 0) {
                        listState.selectedPositions.add(topPosition);
                    }
                }
                if (topPosition > -1) {
                    scrollToPosition(topPosition);
                }
            } else {
                int select;
                // Single-pane browsing with settings.isNotAddingToHistory() set: the row of the
                // node just left is selected and scrolled into view.
                if (!listState.isDoubleFragment() && settings.isBrowseMode() && settings.isNotAddingToHistory() && settings.getPreviousNode() != null &&
                        settings.getPreviousNode().getFullPath() != null &&
                        (select = fileNames.indexOf(settings.getPreviousNode().getFullPath())) > -1) {
                    listState.selectedPositions.add(select);
                    scrollToPosition(select);
                } else if (!settings.getCurrentNode().equals(settings.getPreviousNode())) {
                    if (listView.isFocused() && !listView.isInTouchMode()) {
                        selectItem(0);
                    }
                    scrollToPosition(0);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Posted to the view's queue, so it runs after pending layout. Only AbsListView hosts scroll.
     */
    public void scrollToPosition(final int position) {
        if (listView instanceof AbsListView) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isInTouchMode()) {
                        final View header = listView.getChildAt(0);
                        // Uses the height of the first visible child as the row height.
                        int size = (header == null) ? 0 : header.getMeasuredHeight();
                        // Centres the row: a 1000 px list with 100 px rows gives an offset of 450.
                        // A child taller than the list gives a negative value, which is clamped to
                        // 0.
                        int offset = (listView.getMeasuredHeight() - size) / 2;
                        if (offset <= 0) {
                            offset = 0;
                        }
                        ((AbsListView) listView).smoothScrollToPositionFromTop(position, offset, 0);
                    } else {
                        ((AbsListView) listView).setSelection(position);
                    }
                }
            });
        }
    }

    /**
     * Appends to the existing rows without sorting them. A null or empty list changes nothing and
     * sends no notification.
     */
    public void updateItems(List<FileItem> fileList) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // A lone PlaceholderFile stands for an empty list and is dropped before real items are
        // added.
        if (listState.files.size() == 1 && listState.files.get(0) instanceof PlaceholderFile) {
            listState.files.clear();
        }

        listState.files.addAll(fileList);
        notifyDataSetChanged();
    }

    /**
     * Returns the new row index: 0 at the top, or the last index. No notification is sent, so the
     * caller has to refresh the view.
     */
    public int addItem(FileItem item, boolean top) {
        if (listState.files.size() == 1 && listState.files.get(0) instanceof PlaceholderFile) {
            listState.files.clear();
        }
        if (top) {
            listState.files.add(0, item);
            return 0;
        } else {
            listState.files.add(item);
            return listState.files.size() - 1;
        }

    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * When sortType matches the stored type, the stored mode flips: for example NAME ascending
     * followed by sortBy(NAME) gives DESCENDING. When the type differs, the new type is stored and
     * the current mode is kept.
     */
    public void sortBy(Sorter.SortType sortType) {
        SortMode sortMode;
        if (settings.getCurrentNode() instanceof AlbumItem || settings.getCurrentNode() instanceof CategoryIndexFolder && settings.getCurrentNode().getDepth() != 1) {
            int categoryDepth = this.settings.getCurrentNode().getDepth();
            Sorter.SortType categorySortType = Sorter.getCategorySortType(this.context, categoryDepth);
            sortMode = Sorter.getCategorySortMode(this.context, categoryDepth);
            if (sortType == categorySortType) {
                sortMode = SortMode.ASCENDING == sortMode ? SortMode.DESCENDING : SortMode.ASCENDING;
                Sorter.setCategorySortMode(this.context, categoryDepth, sortMode.toString());
            } else {
                Sorter.setCategorySortType(this.context, categoryDepth, sortType.toString());
            }
        } else {
            Sorter.SortType currentType = getSortType();
            sortMode = getSortMode();

            if (sortType == currentType) {
                sortMode = SortMode.ASCENDING == sortMode ? SortMode.DESCENDING : SortMode.ASCENDING;
                PreferenceUtils.setString(context, "SORT_MODE", sortMode.toString());
            } else {
                PreferenceUtils.setString(context, "SORT_TYPE", sortType.toString());
            }
        }
        // Re-sorts the current rows in place. The selection sets are not remapped, so stored
        // positions now point at whatever row moved there.
        Sorter.sort(listState.files, sortType, sortMode);
        notifyDataSetChanged();
        if (sortListener != null) {
            sortListener.onSortChanged(sortType, sortMode);
        }
    }

    /**
     * Falls back to NAME when nothing is stored. Enum valueOf throws IllegalArgumentException when
     * the stored string is not a constant name.
     */
    public Sorter.SortType getSortType() {
        String sortType = PreferenceUtils.getStringMigrated(context, "SORT_TYPE",
                Sorter.SortType.NAME.toString());
        return Sorter.SortType.valueOf(sortType);
    }

    /**
     * Falls back to ASCENDING when nothing is stored. valueOf has the same rule as in getSortType.
     */
    public SortMode getSortMode() {
        String sortMode = PreferenceUtils.getStringMigrated(context, "SORT_MODE",
                SortMode.ASCENDING.toString());
        return SortMode.valueOf(sortMode);
    }



    public List<FileItem> getAllItems() {
        return listState.files;
    }

    @Override
    public int getCount() {
        return listState == null ? 0 : listState.files.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < listState.files.size()) {
            return listState.files.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, so IDs are not stable when rows are reordered.
        return position;
    }

    public void clearSelections() {
        // Leaves checkedPositions untouched; resetState clears both sets.
        listState.selectedPositions.clear();
        clearPending();
    }

    public void resetState() {
        listState.selectedPositions.clear();
        listState.checkedPositions.clear();
        clearPending();
    }

    /**
     * Ignores positions outside 0 to getCount()-1.
     */
    public void addSelectedPosition(int position) {
        if (position >= 0 && position < getCount()) {
            listState.selectedPositions.add(position);
        }
    }

    /**
     * Removes the boxed value from the set. An add goes through the range check in
     * addSelectedPosition.
     */
    public void toggleSelection(int position) {
        if (listState.selectedPositions.contains(position)) {
            listState.selectedPositions.remove(position);
        } else {
            addSelectedPosition(position);
        }
    }

    public void selectAll() {
        // clearSelections also clears the pending position.
        clearSelections();
        for (int i = 0; i < getCount(); i++) {
            listState.selectedPositions.add(i);
        }
    }

    /**
     * Returns the first element that the set's iterator yields, or INVALID_POSITION when nothing
     * is selected.
     */
    public int getFirstSelected() {
        for (int i : listState.selectedPositions) {
            return i;
        }
        return AdapterView.INVALID_POSITION; // invalid value
    }

    /**
     * Sends a notification only when the set really changes. Example: current {1,2} with selection
     * [2,1] leaves the set as it is and sends nothing.
     */
    public void selectPositions(List<Integer> selection) {
        if (selection == null) {
            // null means no selection: the set is cleared, and a notification is sent only if it
            // held anything.
            if (listState.selectedPositions != null && listState.selectedPositions.size() > 0) {
                clearSelections();
                notifyDataSetChanged();
            }
            return;
        }
        // A different size, or an element missing from the current set, replaces the whole set
        // with selection.
        if (listState.selectedPositions == null || selection.size() != listState.selectedPositions.size()) {
            clearSelections();
            listState.selectedPositions.addAll(selection);
            notifyDataSetChanged();
            return;
        }
        for (int c : selection) {
            if (!listState.selectedPositions.contains(c)) {
                clearSelections();
                listState.selectedPositions.addAll(selection);
                notifyDataSetChanged();
                return;
            }
        }

    }

    public void setSelection(int position) {
        selectSingle(position);
    }

    /**
     * The focused item is the keyboard range end: the anchor moved by the arrow keys' offset.
     */
    public int getFocusedPosition() {
        return selectedPosition + selectedOffset;
    }

    public void toggleFocusedItem() {
        toggleSelection(getFocusedPosition());
        notifyDataSetChanged();
    }

    /**
     * Clears both sets and the pending position first. An out-of-range position therefore leaves
     * nothing selected and keeps the old anchor.
     */
    public void selectSingle(int position) {
        clearSelections();
        listState.checkedPositions.clear();
        if (position >= 0 && position < getCount()) {
            addSelectedPosition(position);
            selectedPosition = position;
            selectedOffset = 0;
            if (clickListener != null) {
                // Only called with an item in range.
                clickListener.showServerAddress(listState.files.get(position), false);
            }
        }
    }

    /**
     * Changes only checkedPositions and the anchor. selectedPositions is left as it is so
     * applyGroupSelection can combine the two later.
     */
    public void selectTransient(int position) {
        listState.checkedPositions.clear();
        if (position >= 0 && position < getCount()) {
            listState.checkedPositions.add(position);
            selectedPosition = position;
            selectedOffset = 0;
        }
    }

    @Override
    public void selectItem(int position) {
        if (settings != null && settings.isSelectOrMoveMode()) {
            selectTransient(position);
        } else {
            selectSingle(position);
        }

        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        clearActive();
        listState.checkedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public void selectAndScrollTo(int index) {
        if (index >= 0 && index < listState.files.size()) {
            selectItem(index);
        } else {
            selectItem(0);
        }

        scrollToPosition(index);
    }

    public void clearActive() {
        if (settings != null && settings.isSelectOrMoveMode()) {
            listState.checkedPositions.clear();
        } else {
            listState.selectedPositions.clear();
        }
    }

    public void addActive(int position) {
        if (settings != null && settings.isSelectOrMoveMode()) {
            listState.checkedPositions.add(position);
        } else {
            listState.selectedPositions.add(position);
        }
    }

    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    public void clearPending() {
        pendingPosition = AdapterView.INVALID_POSITION;
    }

    /**
     * Replaces the active set with the inclusive range between the anchor and position, and leaves
     * the anchor in place. Example: anchor 3 and position 6 give {3,4,5,6}, and position 1 gives
     * {1,2,3}.
     */
    public void setFocusedPosition(int position) {
        if (position < 0 || position >= getCount()) return;
        clearActive();
        int fromIndex, toIndex;
        fromIndex = selectedPosition > position ? selectedPosition : position;
        toIndex = selectedPosition > position ? position : selectedPosition;
        for (int i = toIndex; i <= fromIndex; i++) {
            addActive(i);
        }
        // Jumps only when position is outside the visible rows, so moving within the screen does
        // not scroll.
        if (listView != null && listView instanceof AbsListView && (position < ((AbsListView) listView).getFirstVisiblePosition() || position > ((AbsListView) listView).getLastVisiblePosition())) {
            ((AbsListView) listView).setSelection(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public void extendSelection(int direction) {
        // Direction reversed with a different step: limit the step to the smaller magnitude
        if (0 > scrollDirection * direction && Math.abs(direction) != Math.abs(scrollDirection)) {
            int minValue = Math.abs(scrollDirection) < Math.abs(direction) ?
                    Math.abs(scrollDirection) : Math.abs(direction);
            direction = minValue * (direction > 0 ? +1 : -1);
        }
        else {
            int pos = selectedPosition + selectedOffset;
            // Don't scroll beyond the top or bottom ends
            if (direction > 0) {
                // Example: range end 8 in 10 rows with a step of +5 gives 1 spot, so the step
                // becomes +1.
                int spots = getCount() - 1 - pos;
                direction = (spots <= direction) ? spots : direction;
            } else {
                // Example: range end 2 with a step of -5 gives spots -2, so the step becomes -2.
                int spots = 0 - pos;
                direction = (spots >= direction) ? spots : direction;
            }
        }
        // Return out if there's no change
        if (direction == 0) {
            // At an end the step becomes 0, and the return also leaves scrollDirection as it was.
            return;
        }
        // Update state
        scrollDirection = direction;
        // The anchor stays fixed and only the range end moves.
        selectedOffset += scrollDirection;
        // Select computed position
        int newPosition = selectedPosition + selectedOffset;
        if (newPosition > getCount() - 1) {
            newPosition = getCount() - 1;
        } else if (newPosition < 0) {
            newPosition = 0;
        }
        // Actually change selected item
        setFocusedPosition(newPosition);
    }

    /**
     * Checks if an item in the list is selected
     *
     * @param position index of item in the list
     * @return whether the item in the list is selected
     */
    public boolean isSelected(int position) {
        return listState.selectedPositions != null && listState.selectedPositions.contains(position);
    }

    /**
     * Toggles each checked position in the selected set, giving their symmetric difference.
     * Example: selected {1,2} and checked {2,3} give selected {1,3}. checkedPositions itself is
     * left unchanged.
     */
    public void applyGroupSelection() {
        for (int i : listState.checkedPositions) {
            if (listState.selectedPositions.contains(i)) {
                listState.selectedPositions.remove(i);
            } else {
                listState.selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public Set<Integer> getGroupSelection() {
        return listState.checkedPositions;
    }

    /**
     * Returns the set that the mode-dependent methods (clearActive, addActive) change.
     */
    public Set<Integer> getActiveSelection() {
        if (settings != null && settings.isSelectOrMoveMode()) {
            return getGroupSelection();
        } else {
            return getSelectedPositions();
        }
    }

    /**
     * Returns only 0, 1 or 2, where 2 means more than one. Five selected rows give 2, and a list
     * holding only a placeholder gives 0.
     */
    public int getSelectedCount() {
        if (listState.selectedPositions == null || listState.selectedPositions.size() <= 0 || isEmpty())
            return 0;
        else if (listState.selectedPositions.size() == 1)
            return 1;
        else
            return 2;
    }

    public List<FileItem> getSelectedItems() {
        List<FileItem> selectedFiles = new ArrayList<FileItem>();
        if (listState.selectedPositions == null || listState.selectedPositions.size() < 1 || isEmpty())
            return selectedFiles;
        for (int pos : listState.selectedPositions) {
            // Skips stored positions that no longer match a row, for example after the list has
            // shrunk.
            if (pos >= 0 && pos < listState.files.size()) {
                selectedFiles.add(listState.files.get(pos));
            }
        }
        return selectedFiles;
    }

    public Set<Integer> getSelectedPositions() {
        return listState.selectedPositions;
    }

    @Override
    public boolean isEmpty() {
        // A lone PlaceholderFile row counts as empty. updateItems and addItem remove that row.
        return getCount() == 0 || (getCount() == 1 && getItem(0) instanceof PlaceholderFile);
    }

    public boolean isSearchActive() {
        // Only values of 0 and above count; setPendingPosition accepts any int.
        return pendingPosition >= 0;
    }

    public boolean isValidPosition(int position) {
        return listState.files != null && position >= 0 && position < listState.files.size();
    }

    /**
     * A BaseFileFragment listener is also told through notifyCallbackPath. A DesktopFragment
     * listener gets refreshCells in place of the BaseAdapter notification, so observers registered
     * on the adapter are not called in that case.
     */
    @Override
    public void notifyDataSetChanged() {
        if (clickListener instanceof BaseFileFragment) {
            ((BaseFileFragment) clickListener).notifyCallbackPath();
        }
        if (clickListener instanceof DesktopFragment) {
            ((DesktopFragment) clickListener).refreshCells();
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (clickListener instanceof DesktopFragment) {
            ((DesktopFragment) clickListener).refreshCells();
        } else {
            super.notifyDataSetInvalidated();
        }
    }


    /**
     * Bind file item data with related view
     */
    protected void bindView(FileItem file, Context context, TextView textView, ImageView icon,
                            DonutProgress donutProgress, int index) {
        // tag the views with the full path of the item they show
        icon.setTag(file.getFullPath());
        // Recycled views may have had the icon hidden by an earlier donut row, so both views are
        // reset first.
        icon.setVisibility(View.VISIBLE);
        if (donutProgress != null) {
            donutProgress.setTag(file.getFullPath());
            donutProgress.setVisibility(View.GONE);
        }

        String path = file.getFullPath();
        // Shortcuts look up their icon by getName, not by full path.
        if (file instanceof ShortcutFile) {
            path = file.getName();
        }

        // Keyed by full path, even for shortcuts whose icon lookup uses the name.
        if (donutProgress != null && CacheTask.pendingCachePaths.containsKey(file.getFullPath())) {
            // show the donut, hide the icon
            icon.setVisibility(View.GONE);
            donutProgress.setVisibility(View.VISIBLE);
            // highlighted rows get a white progress text
            if (this instanceof ContentListAdapter ||
                    this instanceof ListFileAdapter) {
                // A row counts as highlighted when it is in either selection set.
                if (listState.checkedPositions.contains(index) || listState.selectedPositions.contains(index))
                    donutProgress.setTextColor(android.support.v4.content.ContextCompat.getColor(FileManagerApplication.getInstance(),
                            R.color.color_white_text));
                else
                    donutProgress.setTextColor(android.support.v4.content.ContextCompat.getColor(FileManagerApplication.getInstance(),
                            R.color.donut_progress_text_color));
            }
            // add it to a list of donuts to update progress
            CacheTask.progressViews.add(donutProgress);
        } else {
            // show the icon, loading app icons asynchronously when not cached
            if (file.getAccessType() == MimeTypeHelper.MimeCategory.APP) {
                // The cache key is the full path, or the name for shortcuts.
                if (AppIconCache.iconCache.containsKey(path)) {//exists in cache
                    icon.setImageDrawable(AppIconCache.iconCache.get(path).icon);
                    // An expanded row also shows the cached app label in place of its text.
                    if (file.isExpanded())
                        textView.setText(AppIconCache.iconCache.get(path).label);
                } else {
                    // Shows the type's default icon until the async load delivers the app icon.
                    // The text view is tagged and passed only for expanded rows, so only those get
                    // a label.
                    icon.setImageResource(file.getIconRes());
                    if (file.isExpanded()) {
                        textView.setTag(path);
                        AppIconCache.loadApkIconAsync(context, path, icon, textView);
                    } else {
                        AppIconCache.loadApkIconAsync(context, path, icon, null);
                    }
                }
            } else {
                icon.setImageResource(file.getIconRes());
            }
        }
    }


    /**
     * Swaps the whole shared state. selectedPosition, selectedOffset and pendingPosition are kept,
     * so they may point into the previous list.
     */
    public void setSelectionHelper(SelectionHelper listState) {
        this.listState = listState;
    }

    public void setHook(BaseFileFragment hook) {
        this.hook = hook;
    }

    /**
     * The grid fragments hand themselves over as the adapter's host fragment.
     */
    public void setListState(BaseFileFragment hook) {
        // Sets the same field as setHook.
        this.hook = hook;
    }

    public interface AdapterHook {

    }

    public interface SortListener {
        /**
         * Called by updateList when it re-sorts, and by sortBy, with the type and mode that were
         * applied.
         */
        void onSortChanged(SortType type, SortMode mode);
    }
}
