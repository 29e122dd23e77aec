/*
 * Keeps the user's collection of sidebar entries and persists it in preferences as a JSON list of
 * item strings. Loading happens in the constructor and first migrates any entries still kept under
 * an older string-set key. Each call to add, remove or rename writes the whole list back at once
 * through save.
 */
package com.melsavio.filemanager.sidebar;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.util.JsonUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CollectionStore {

    /**
     * Live list returned by getItems, so callers share it rather than getting a copy.
     */
    ArrayList<SideBarItem> items;
    Context context;

    public CollectionStore(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        items = new ArrayList<>();
        Set<String> set = PreferenceUtils.getStringSetMigrated(context, "KEY:COLLECTION:NEW");
        // A non-empty legacy set takes priority: its entries are converted, written under the JSON
        // key, and the old key is deleted from both preference stores, so the migration runs only
        // once.
        if (set.size() > 0) {
            // Move entries from the old string-set key to the list key
            for (String str : set) {
                SideBarItem item = SideBarItem.parse(str);
                if (item != null && !item.path.startsWith("360cloudfile://")) {
                    items.add(item);
                }
            }
            save();
            PreferenceUtils.removeLegacy(context, "KEY:COLLECTION:NEW");
            Preferences.remove(context, "KEY:COLLECTION:NEW");
        } else {
            String json = PreferenceUtils.getStringMigrated(context, "KEY:COLLECTION:NEW2", "");
            // If the JSON value cannot be read or yields no list, the exception is printed and the
            // collection stays empty, or keeps the entries read before the failure.
            try {
                ArrayList<String> list = JsonUtils.fromJson(context, json, new TypeToken<ArrayList<String>>() {
                }.getType());
                for (String str : list) {
                    SideBarItem item = SideBarItem.parse(str);
                    if (item != null && !item.path.startsWith("360cloudfile://")) {
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<SideBarItem> getItems() {
        return items;
    }

    public boolean containsItem(SideBarItem item) {
        return items.contains(item);
    }

    /**
     * Each item is saved in its toString form, which is the form parse reads back in load.
     */
    public void save() {
        ArrayList<String> list = new ArrayList<>();
        for (SideBarItem item : items) {
            list.add(item.toString());
        }
        PreferenceUtils.setString(context, "KEY:COLLECTION:NEW2", JsonUtils.toJson(context, list));
    }

    public void add(SideBarItem item) throws Exception {
        if (containsItem(item)) {
            throw new Exception("item already in collection");
        }
        // The check runs before adding, so the list can reach 31 entries: at size 30 one more is
        // still accepted.
        if (items.size() > 30) {
            throw new Exception("collection item num over limit");
        }
        items.add(item);
        save();
    }

    public void remove(SideBarItem item) throws Exception {
        if (!containsItem(item)) {
            throw new Exception("item is not in collection");
        }
        items.remove(item);
        save();
    }

    public void rename(SideBarItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.get(index).label = item.label;
            save();
        }
    }
}
