/*
 * Holds the list's items and which positions are selected or focused, and decides the selection
 * after each reload. Selection and focus are sorted sets of indexes into items, so they track
 * positions rather than items. getSelectedItems maps those indexes back and skips any that no
 * longer fit. A reload optionally calls beginSnapshot and then updateItems. The old list is copied
 * into snapshot, and the new list is sorted and installed. The selection is then reset, moved to a
 * given item, set to the new entries, or restored by pending name. Which one depends on the node's
 * flags and on whether the list shrank or grew. A list that is empty or holds only one
 * PlaceholderFile has nothing selectable, and the selection and focus queries then report empty.
 */
package com.melsavio.phone.controller;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.views.PRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SelectionModel {
    private PRecyclerView recyclerView;

    /**
     * TreeSet keeps indexes ascending, so getFirstSelected returns the lowest index and
     * getSelectedItems returns items in list order.
     */
    private Set<Integer> selectedPositions = new TreeSet<>();
    private Set<Integer> focusedPositions = new TreeSet<>();
    /**
     * Public and wrapped with Collections.synchronizedList, so single calls such as add, get and
     * indexOf lock the list.
     */
    public List<FileItem> items = Collections.synchronizedList(new ArrayList<FileItem>());
    public boolean snapshotTaken = false;
    /**
     * Copy of the list from before the latest reload; updateItems compares its size to the new
     * list and looks up entries in it to find new ones.
     */
    private List<FileItem> snapshot = Collections.synchronizedList(new ArrayList<FileItem>());
    /**
     * Name of an item to select once a reload contains it; kept until it is found.
     */
    private String pendingName;
    private int selectFocusPosition = -1;

    public void setRecyclerView(PRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * An out-of-range index still clears the selection, so selectItem with an item not in the list
     * leaves nothing selected.
     */
    public void selectSingle(int index) {
        selectedPositions.clear();
        if (isValidIndex(index)) {
            selectedPositions.add(index);
        }
    }

    public void selectItem(FileItem item) {
        int index = items.indexOf(item);
        selectSingle(index);
    }

    public void toggleSelection(int index) {
        if (isValidIndex(index)) {
            if (selectedPositions.contains(index)) {
                // With a Set<Integer>, remove(index) boxes the int and removes that value, not an
                // element at a position.
                selectedPositions.remove(index);
            } else {
                selectedPositions.add(index);
            }
        }
    }

    public void toggleItem(FileItem item) {
        int index = items.indexOf(item);
        toggleSelection(index);
    }

    public boolean isSelected(int index) {
        return selectedPositions != null && selectedPositions.contains(index);
    }

    public boolean isItemSelected(FileItem item) {
        int index = items.indexOf(item);
        return isSelected(index);
    }

    public int getSelectionCount() {
        return selectedPositions == null ? 0 : selectedPositions.size();
    }

    public int getFirstSelected() {
        // Uses isSelectionEmpty, which drops a stray -1 first, so the value returned is always a
        // real index or -1.
        if (isSelectionEmpty()) {
            return -1;
        }
        return selectedPositions.iterator().next();
    }

    public List<FileItem> getSelectedItems() {
        List<FileItem> result = new ArrayList<>();

        // Nothing is returned while the list has nothing selectable, even if positions are still
        // stored.
        if (selectedPositions.isEmpty() || isNoneSelectable()) {
            return result;
        }

        for (int pos : selectedPositions) {
            if (pos >= 0 && pos < items.size()) {
                result.add(items.get(pos));
            }
        }

        return result;
    }

    public boolean isSelectionEmpty() {
        boolean empty = true;
        if (!isNoneSelectable()) {
            // A stray -1 entry is removed before counting. When nothing is selectable the result
            // is true whatever the set holds.
            selectedPositions.remove(-1);
            empty = selectedPositions.size() < 1;
        }
        return empty;
    }
    public boolean isNoneSelectable() {
        // A list holding only a placeholder row counts as empty for selection; a placeholder among
        // other items does not.
        return isItemsEmpty() || (items.size() == 1 && items.get(0) instanceof PlaceholderFile);
    }

    public boolean isItemsEmpty() {
        return items == null || items.size() == 0;
    }

    public List<FileItem> getItems(){
        return items;
    }

    public int getSelectableCount() {
        return isNoneSelectable() ? 0 : items.size();
    }
    public void addItem(FileItem item) {items.add(item);}
    public void removeItem(FileItem item) {items.remove(item);}
    public void addItems(List<FileItem> newItems) {
        items.addAll(newItems);
    }
    public void insertItems(List<FileItem> newItems) {
        items.addAll(0, newItems);
    }

    public Set<Integer> getSelectedPositions() { return selectedPositions;}

    public void clearItems() {items.clear();}

    /**
     * Only the first call in a reload saves and clears the list. Later calls before updateItems do
     * nothing, so the snapshot keeps the pre-reload contents.
     */
    public void beginSnapshot() {
        if (!snapshotTaken) {
            saveSnapshot();
            items.clear();
            snapshotTaken = true;
        }
    }

    private void saveSnapshot() {
        snapshot.clear();
        snapshot.addAll(items);
    }

    public  void replaceItems(List<FileItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }


    public void updateItems(List<FileItem> newItems, FileItem mNode, FileItem previousOperationItem) {
        // Unsortable nodes keep the order in which newItems arrived.
        if (mNode.sortable) {
            // && binds tighter than ||, so an AlbumItem always sorts by category, and a
            // CategoryIndexFolder only when depth is not 1. A ProxyCategoryFolder (category 7 has
            // no category sort) is excluded, as in ListFilesTask.
            if ((mNode instanceof AlbumItem) || (mNode instanceof CategoryIndexFolder) && mNode.getDepth() != 1
                    && !(mNode instanceof ProxyCategoryFolder)) {
                Sorter.sortByCategory(newItems, FileManagerApplication.getInstance(), mNode.getDepth());
            } else {
                Sorter.sort(newItems, Sorter.getSortType(), Sorter.getSortMode());
            }
        }
        // If beginSnapshot already ran, items is empty now and the snapshot holds the old list, so
        // it must not be overwritten here.
        if (!snapshotTaken) {
            saveSnapshot();
        }
        replaceItems(newItems);

        // Reset so the next reload starts a new snapshot.
        snapshotTaken = false;

        // With reselect set, one of three things happens. With focusNew, the item from the last
        // operation is selected if it is present. Otherwise, with key focus on the list (not touch
        // mode), row 0 is selected. Otherwise the selection is cleared.
        if (mNode.reselect) {
            if (mNode.focusNew) {
                selectItemIfPresent(previousOperationItem);
                mNode.focusNew = false;
            } else if (recyclerView != null && recyclerView.isFocused() && !recyclerView.isInTouchMode()) {
                selectSingle(0);
            } else {
                clearSelection();
            }
            mNode.reselect = false;
        } else {
            // Without reselect the sizes decide. A shorter list clears the selection, because
            // stored positions may point past its end. A longer list, say 5 to 7 items, selects
            // the 2 entries absent from the snapshot, except on the recent home list. An equal
            // size tries the pending name.
            if (snapshot.size() > items.size()) {
                clearSelection();
            } else if (snapshot.size() < items.size() && !(mNode instanceof HomeListLoader)) {
                selectNewItems();
            } else {
                restorePendingFocus();
            }
        }

    }

    private void restorePendingFocus() {
        // pendingName is cleared only once found, so it survives reloads that do not contain it
        // yet.
        if (!TextUtils.isEmpty(pendingName)) {
            List<String> fileNames = getNames();
            if (fileNames != null && !fileNames.isEmpty()) {
                int position = fileNames.indexOf(pendingName);
                if (position >= 0) {
                    selectSingle(position);
                    pendingName = null;
                }
            }
        }
    }

    private void selectItemIfPresent(FileItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            selectSingle(index);
        }
    }

    // Selects every item that was not in the previous snapshot
    private void selectNewItems() {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            // Uses equals through contains, so an item counts as new only when no equal item was
            // in the snapshot.
            if (!snapshot.contains(items.get(i))) {
                selectedPositions.add(i);
            }
        }
    }

    public FileItem getFirstItem() {
        List<FileItem> fileItems = getSelectedItems();
        if (fileItems == null || fileItems.size() == 0) {
            return null;
        }
        return fileItems.get(0);
    }


    /**
     * Selects every index, including a lone placeholder; getSelectedItems still returns nothing in
     * that case.
     */
    public void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            selectedPositions.add(i);
        }
    }

    public List<String> getNames() {
        // Returns null, not an empty list, when nothing is selectable; placeholder rows are left
        // out of the names.
        if (isNoneSelectable()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (FileItem item : items) {
            if (!(item instanceof PlaceholderFile)) {
                names.add(item.getName());
            }
        }
        return names;
    }

    public void setPendingName(String name) {
        this.pendingName = name;
    }

    public void setFocusedPosition(int index) {
        focusedPositions.clear();
        if (isValidIndex(index)) {
            focusedPositions.add(index);
        }
    }

    public int getFocusedPosition() {
        // Like isSelectionEmpty, this drops a stray -1 and reports empty when nothing is
        // selectable.
        if (isFocusEmpty()) {
            return -1;
        }
        return focusedPositions.iterator().next();
    }

    public boolean isFocusEmpty() {
        boolean empty = true;
        if (!isNoneSelectable()) {
            focusedPositions.remove(-1);
            empty = focusedPositions.size() < 1;
        }
        return empty;
    }

    public boolean isFocused(int index) {
        return focusedPositions != null && focusedPositions.contains(index);
    }

    public void clearFocus() { focusedPositions.clear(); }

    /**
     * True between beginSnapshot, when a reload starts, and the updateItems that delivers it.
     */
    public boolean isLoading() {
        return snapshotTaken;
    }

    public FileItem getFocusItem() {
        int index = getFocusedPosition();
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * The key focus used in select mode, kept apart from the normal focus; -1 when none.
     */
    public int getSelectFocusPosition() {
        return selectFocusPosition;
    }

    public void setSelectFocusPosition(int index) {
        // An out-of-range index is stored as -1 rather than rejected.
        selectFocusPosition = isValidIndex(index) ? index : -1;
    }

    public void clearSelectFocus() {
        selectFocusPosition = -1;
    }
}
