/*
 * Produces the built-in navigation entries for the sidebar from a fixed array of path keys and
 * matching label resources. It also keeps per-key user state: which removable entries were removed
 * and which were given a custom name. The constructor must run in order: load the JSON removed
 * list and alias map, fold in older per-key preference values, then build the items from the
 * merged state. Removals and renames are saved to preferences at once but leave the built items
 * list untouched, so they appear in items only when a new store is built.
 */
package com.melsavio.filemanager.sidebar;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.JsonUtils;
import com.melsavio.filemanager.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavItemStore {

    /**
     * Parallel with nameResIds, so index i of both arrays describes one entry; both arrays are
     * therefore chosen by the same plugin-loaded check.
     */
    String[] keys;
    int[] nameResIds;
    ArrayList<String> removedList;
    HashMap<String,String> aliasMap;
    ArrayList<SideBarItem> items;
    Context context;

    public NavItemStore(Context contex) {
        keys = DeviceUtils.isPluginLoaded() ? AppSettings.allSidePaths : AppSettings.defaultSidePaths;
        nameResIds = DeviceUtils.isPluginLoaded() ? AppSettings.sideLabelIds : AppSettings.defaultLabelIds;
        this.context = contex;
        // Reads this.context, which is assigned on the line above.
        loadRemovedList(context);
        loadAliasMap(context);
        syncFromPrefs(contex);
        buildItems(contex);
    }

    /**
     * Older per-key values only add to the merged state. A removed flag adds its key once, and a
     * non-empty alias that differs from the stored one replaces it. Each collection is rewritten
     * only if something changed.
     */
    private void syncFromPrefs(Context context) {
        boolean removedUpdated = false, aliasUpdated = false;
        for (int index = 0; index < keys.length; index++) {
            String key = keys[index];
            boolean removed = PreferenceUtils.getBooleanOrDefault(context, "KEY:DEFAULT:NAV:IS:REMOVED:" + key, false);
            if (removed && !removedList.contains(key)) {
                removedList.add(key);
                removedUpdated = true;
            }

            String alias = PreferenceUtils.getStringMigrated(context, "KEY:DEFAULT:NAV:ALIAS:" + key, null);
            if (!TextUtils.isEmpty(alias) && (!aliasMap.containsKey(key) || !alias.equals(aliasMap.get(key)))) {
                aliasMap.put(key, alias);
                aliasUpdated = true;
            }
        }
        if (removedUpdated) {
            saveRemovedList(context);
        }
        if (aliasUpdated) {
            saveAliasMap(context);
        }
    }

    private void loadRemovedList(Context context) {
        String removedListStr = PreferenceUtils.getStringMigrated(context, "KEY:DEFAULT:NAV:IS:REMOVED:LIST", null);
        if (TextUtils.isEmpty(removedListStr)) {
            removedList = new ArrayList<>();
        } else {
            try {
                removedList = JsonUtils.fromJson(context, removedListStr, new TypeToken<ArrayList<String>>() {
                }.getType());
                if(removedList==null){
                    removedList = new ArrayList<>();
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
                clearRemovedList(context);
                removedList = new ArrayList<>();
            }
        }
    }

    private void clearRemovedList(Context context) {
        PreferenceUtils.removeValue(context, "KEY:DEFAULT:NAV:IS:REMOVED:LIST");
    }

    private void saveRemovedList(Context context) {
        // An empty list is stored by deleting the key, which load reads back as an empty list.
        if (removedList != null && removedList.size() != 0) {
            PreferenceUtils.setString(context, "KEY:DEFAULT:NAV:IS:REMOVED:LIST", JsonUtils.toJson(context, removedList));
        } else {
            clearRemovedList(context);
        }
    }

    private void loadAliasMap(Context context) {
        String aliasMapStr = PreferenceUtils.getStringMigrated(context, "KEY:DEFAULT:NAV:ALIAS:MAP", null);
        if (TextUtils.isEmpty(aliasMapStr)) {
            aliasMap = new HashMap<>();
        } else {
            try {
                aliasMap = JsonUtils.fromJson(context, aliasMapStr, new TypeToken<HashMap<String, String>>() {
                }.getType());
                if(aliasMap==null){
                    aliasMap = new HashMap<>();
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
                clearAliasMap(context);
                aliasMap = new HashMap<>();
            }
        }
    }

    private void clearAliasMap(Context context) {
        PreferenceUtils.removeValue(context, "KEY:DEFAULT:NAV:ALIAS:MAP");
    }

    private void saveAliasMap(Context context) {
        if (aliasMap != null && aliasMap.size() != 0) {
            PreferenceUtils.setString(context, "KEY:DEFAULT:NAV:ALIAS:MAP", JsonUtils.toJson(context, aliasMap));
        } else {
            clearAliasMap(context);
        }
    }

    private void buildItems(Context context) {
        items = new ArrayList<>();
        for (int index = 0; index < keys.length; index++) {
            String key = keys[index];
            String label = context.getResources().getString(nameResIds[index]);
            boolean removable = AppSettings.cameraPaths.contains(keys[index]);
            // Only keys listed in cameraPaths can be removed or renamed; any other entry always
            // appears with its resource label.
            if (removable) {
                if (removedList.contains(key)) {
                    continue;
                }
                String alias = aliasMap.containsKey(key) ? aliasMap.get(key) : null;
                // An empty or missing alias falls back to the resource label.
                label = TextUtils.isEmpty(alias) ? label : alias;
            }
            SideBarItem item = new SideBarItem(key, label, removable, null);
            items.add(item);
        }
    }

    public List<SideBarItem> getItems() {
        return items;
    }

    public boolean containsItem(SideBarItem item) {
        return items.contains(item);
    }

    public void renameItem(SideBarItem item) {
        // The alias is keyed by the item's path, the same key buildItems looks up.
        aliasMap.put(item.path, item.label);
        saveAliasMap(context);
    }

    public void removeItem(SideBarItem item) {
        if (!removedList.contains(item.path)) {
            removedList.add(item.path);
            saveRemovedList(context);
        }
    }
}
