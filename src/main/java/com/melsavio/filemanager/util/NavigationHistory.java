/*
 * Browser-style back and forward history of visited FileItem targets, each paired with the NavItem
 * operation that reached it. The list of entries and a cursor index together form the state:
 * pushEntry drops any forward entries and appends, while back and forward only move the cursor.
 * Runs of AliasFile entries just before the cursor are collapsed when another alias is pushed.
 * Cloud entries whose account can no longer be found can be pruned while the cursor stays on a
 * consistent entry.
 */
package com.melsavio.filemanager.util;

import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationHistory {

    public static class HistoryEntry {
        public NavigationAdapter2.NavItem operation;
        public FileItem target;

        public HistoryEntry(NavigationAdapter2.NavItem operation, FileItem target) {
            this.operation = operation;
            this.target = target;
        }
    }

    /**
     * Ordered from oldest to newest. The entry at index is the current location.
     */
    List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

    /**
     * -1 means there is no current entry, as happens after creation or clear().
     */
    private int index = -1;

    public void pushEntry(NavigationAdapter2.NavItem operation, FileItem target) {
        // Pushing the same target as the current entry does nothing, so revisits do not create
        // duplicates.
        if (index < 0 || !target.equals(entries.get(index).target)) {
            // Drops the forward history, as in a browser, so the current entry becomes the last
            // one.
            if (index >= 0 && !isAtLast()) {
                // 丢弃当前位置之后的前进历史
                entries.subList(index + 1, entries.size()).clear();
            }

            // The loop walks back from the current entry while the targets are aliases. It ends
            // holding the start of that trailing alias run, which is then cut so the new alias
            // replaces the run.
            if (target instanceof AliasFile) {
                int i = index;
                // 向前查找末尾连续别名条目的起始位置
                int firstNonAlias = -1;
                while (i >= 0 && entries.get(i).target instanceof AliasFile) {
                    firstNonAlias = i;
                    i--;
                }
                if (firstNonAlias >= 0) {
                    // 删除这段连续的别名条目
                    entries.subList(firstNonAlias, entries.size()).clear();
                }
            }

            entries.add(new HistoryEntry(operation, target));
            // The check runs after add, so reaching 30 removes the oldest entry. At most 29
            // entries are kept.
            if (entries.size() >= 30) {
                entries.remove(0);
            }
            // The cursor always ends on the entry just pushed.
            index = entries.size() - 1;
        }
    }

    public NavigationHistory.HistoryEntry forward() {
        if (index + 1 < entries.size()) {
            index++;
            return entries.get(index);
        }
        return null;
    }

    /**
     * At the first entry, or with an empty history, back returns null and the cursor does not
     * move.
     */
    public NavigationHistory.HistoryEntry back() {
        if (index - 1 >= 0) {
            index--;
            return entries.get(index);
        }
        return null;
    }

    public NavigationHistory.HistoryEntry current() {
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        return entries.get(index);
    }

    public boolean isAtFirst() {
        return index == 0;
    }

    public boolean isAtLast() {
        return index == entries.size() - 1;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public boolean canGoForward() {
        return index >= 0 && index + 1 < entries.size();
    }

    public void clear() {
        entries.clear();
        index = -1;
    }

    /**
     * Forward entries are removed first. Those removals do not shift any position at or before
     * index.
     */
    public void removeUnavailableCloudEntries() {
        // clear from end to the current
        for (int i = entries.size() - 1; i > index; i--) {
            HistoryEntry he = entries.get(i);
            if (he.target instanceof CloudFile
                    && CloudAccountManager.findAccount(((CloudFile) he.target).getAccount()) == null) {
                // Account isn't available
                entries.remove(i);
            }
        }

        // clear from current to the beginning
        for (int i = index; i >= 0; i--) {
            // From here each removal at or before the cursor shifts later entries down by one, so
            // index is decremented to stay on the same entry. If the current entry itself is
            // removed, the cursor moves to the entry before it, or to -1 when none remain.
            HistoryEntry he = entries.get(i);
            if (he.target instanceof CloudFile
                    && CloudAccountManager.findAccount(((CloudFile) he.target).getAccount()) == null) {
                // Account isn't available
                entries.remove(i);
                index--;
            }
        }
    }

}
