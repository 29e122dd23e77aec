/*
 * Holds the sidebar's three sections (collection, local and network) for the whole process, in a
 * map keyed by their translated titles. The collection section merges the built-in navigation
 * entries with the user's collection entries. The local section comes from the device list and the
 * network section from the SMB server store. Edits go both to the section list shown to the view
 * and to the store that persists them, because the collection section is its own copy of the store
 * lists. getInstance rebuilds everything when plugin mode or locale has changed.
 */
package com.melsavio.filemanager.sidebar;

import android.content.Context;
import android.graphics.Point;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SidebarManager {

    static SidebarManager instance;
    static boolean cachedMode;
    static String cachedLocale;
    public String collectionLabel = ResourceUtils.getStringRes(R.string.collection);
    public String localLabel = ResourceUtils.getStringRes(R.string.local);
    public String networkLabel = ResourceUtils.getStringRes(R.string.network);
    /**
     * This order gives the section indices used in Points: 0 collection, 1 local, 2 network.
     */
    public final String[] sectionKeys = {collectionLabel, localLabel, networkLabel};
    NavItemStore navStore;
    CollectionStore collectionStore;
    DeviceList deviceList;
    Context context;
    Map<String, List<SideBarItem>> sections = new HashMap<>();

    private SidebarManager(Context contex) {
        this.context = contex;
        initialize();
    }

    private void initialize() {
        List<SideBarItem> items = new ArrayList<>();

        // 收藏
        navStore = new NavItemStore(context);
        List<SideBarItem> navItems = navStore.getItems();
        if (navItems != null) {
            items.addAll(navItems);
        }
        collectionStore = new CollectionStore(context);
        List<SideBarItem> collectionItems = collectionStore.getItems();
        if (collectionItems != null) {
            items.addAll(collectionItems);
        }
        sections.put(collectionLabel, items);

        // 本地
        deviceList = new DeviceList(context);
        // The local section at first shares deviceList's list; after refresh it is a separate list
        // that is refilled by copying.
        sections.put(localLabel, deviceList.getItems());

        // 网络
        sections.put(networkLabel, SmbServerStore.listNetworkEntries(context));
    }

    public static SidebarManager getInstance() {
        // The locale also decides the section titles used as map keys, so a change needs a new
        // instance. cachedLocale is only read once instance is set, so it is never null here.
        if (instance == null || cachedMode != DeviceUtils.isPluginEnabled() ||
                !cachedLocale.equals(DeviceUtils.getLocaleString())) {
            StorageVolumes.resetVolumes();
            instance = new SidebarManager(FileManagerApplication.getInstance());
            cachedMode = DeviceUtils.isPluginEnabled();
            cachedLocale = DeviceUtils.getLocaleString();
        }
        return instance;
    }

    /**
     * Returns (section index, position in section) for the first section that contains the item,
     * or (-1, -1) when no section does.
     */
    public Point locate(SideBarItem item) {
        for (int index = 0; index < sectionKeys.length; index++) {
            int itemIndex = sections.get(sectionKeys[index]).indexOf(item);
            if (itemIndex >= 0) {
                return new Point(index, itemIndex);
            }
        }
        return new Point(-1, -1);
    }

    public SideBarItem getItemAt(int sectionIndex, int pointtIndex) {
        SideBarItem item = null;
        if (sectionIndex >= 0 && sectionIndex < sectionKeys.length) {
            String name = sectionKeys[sectionIndex];
            // An out-of-range section or position yields null instead of throwing.
            item = pointtIndex >= 0 && pointtIndex < sections.get(name).size() ?
                    sections.get(name).get(pointtIndex) : null;
        }
        return item;
    }

    public Map<String, List<SideBarItem>> getSections() {
        return sections;
    }

    public void refresh() {
        StorageVolumes.resetVolumes();
        int startIndex = -1;
        // loadItems gives deviceList a new list, while the section still holds the previous
        // devices, so the two can be compared.
        deviceList.loadItems();
        int index = Arrays.asList(sectionKeys).indexOf(localLabel);
        List<SideBarItem> items;
        List<SideBarItem> nowItems;
        int type = 0;
        // Type 1: devices were added, type 2: devices were removed or unchanged
        if (sections.get(localLabel).size() < deviceList.getItems().size()) {
            type = 1;
            items = deviceList.getItems();
            nowItems = sections.get(localLabel);
        } else {
            type = 2;
            items = sections.get(localLabel);
            nowItems = deviceList.getItems();
        }
        // Finds the first entry of the longer-or-equal list that is missing from the other. For
        // example, old [#, A] and new [#, A, B] give type 1 and startIndex 2; if nothing differs,
        // startIndex stays -1.
        for (int i = 0; i < items.size(); i++) {
            SideBarItem item = items.get(i);
            if (!nowItems.contains(item)) {
                startIndex = i;
                break;
            }
        }
        // The section list is refilled in place so that anyone holding the map's list sees the new
        // devices.
        sections.get(localLabel).clear();
        sections.get(localLabel).addAll(deviceList.getItems());
        LocalBroadcasts.sendNavigationRefresh(type, index, startIndex);
    }

    public void addToCollection(SideBarItem item) throws Exception {
        sections.get(collectionLabel).add(item);
        collectionStore.add(item);
    }

    public void removeFromCollection(SideBarItem item) throws Exception {
        sections.get(collectionLabel).remove(item);
        collectionStore.remove(item);
    }

    public void removeFromNav(SideBarItem item) {
        sections.get(collectionLabel).remove(item);
        navStore.removeItem(item);
    }

    public void removeItem(SideBarItem item) throws Exception {
        // Navigation entries are checked first, so an item matching both stores is removed only
        // from navigation.
        if (navStore.containsItem(item)) {
            removeFromNav(item);
        } else if (collectionStore.containsItem(item)) {
            removeFromCollection(item);
        }
    }

    public void editItem(SideBarItem item) {
        if (navStore.containsItem(item)) {
            navStore.renameItem(item);
        } else if (collectionStore.containsItem(item)) {
            collectionStore.rename(item);
        } else {
            // For an item found in neither store, only the SMB server store is saved.
            SmbServerStore.saveSmbStore(context);
        }
    }

    public SideBarItem getFirstLocalItem() {
        // The local section always starts with the root device entry, because loadItems adds it
        // first.
        return sections.get(localLabel).get(0);
    }

    public int getLocalIndex() {
        return Arrays.asList(sectionKeys).indexOf(localLabel);
    }

    public int getNetworkIndex() {
        return Arrays.asList(sectionKeys).indexOf(networkLabel);
    }

    public boolean isNetworkSection(String name) {
        return sectionKeys[2].equals(name);
    }

    public Point getLocalPoint() {
        return new Point(getLocalIndex(), 0);
    }

    public boolean isInCollection(SideBarItem item) {
        return collectionStore.containsItem(item);
    }
}
