/*
 * Describes one sidebar entry: a path, a label, six drawable ids (normal, focus, large,
 * focus-large, selector, selector-large) and selected, visible and connected flags with an
 * optional StoragePath. Constructors set the fields and then pick icons from the path through
 * updateIcons. The one taking a connection flag and a StoragePath uses disk icons whenever the
 * storage is non-null. toString and parse convert path and label to and from "path##label", and
 * equals compares paths alone.
 */
package com.melsavio.filemanager.params;

import android.text.TextUtils;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filemanager.lenovo.R;

public class SideBarItem {

  public String path;
  public String label;
  /**
   * Folder drawables are the defaults and stay in place when updateIcons matches no rule.
   */
  public int iconRes = R.drawable.side_icon_folder;
  public int focusIconRes = R.drawable.side_icon_folder_focus;
  public int largeIconRes = R.drawable.side_icon_folder_large;
  public int focusLargeIconRes = R.drawable.side_icon_folder_focus_large;
  public int selectorRes = R.drawable.selector_side_icon_folder;
  public int selectorLargeRes = R.drawable.selector_side_icon_folder_large;
  public boolean selected;
  public boolean visible;
  public boolean connected;
  public StoragePath storage;

  public SideBarItem(String path, int label, boolean visible) {
    this.path = path;
    // The label is a string resource id resolved once, at construction.
    this.label = ResourceUtils.getStringRes(label);
    this.visible = visible;
    updateIcons(path);
  }

  public SideBarItem(String path, String label, boolean visible, StoragePath item) {
    this.path = path;
    this.label = label;
    this.visible = visible;
    this.storage = item;
    updateIcons(path);
  }

  public SideBarItem(String path, String label, boolean visible, StoragePath item,
      boolean isConect) {

    this.path = path;
    this.label = label;
    this.visible = visible;
    this.storage = item;
    this.connected = isConect;

    // A non-null StoragePath skips path matching and forces the disk icon set.
    if (item != null) {
      iconRes = R.drawable.side_icon_disk;
      focusIconRes = R.drawable.side_icon_disk_focus;
      largeIconRes = R.drawable.side_icon_disk_large;
      focusLargeIconRes = R.drawable.side_icon_disk_focus_large;
      selectorRes = R.drawable.selector_side_icon_disk;
      selectorLargeRes = R.drawable.selector_side_icon_disk_large;
    } else {
      updateIcons(path);
    }
  }

  public SideBarItem(String path, int label, boolean visible, boolean isConnected) {

    // Delegates for label lookup and icons, then records the connection flag.
    this(path, label, visible);
    this.connected = isConnected;
  }

  // Parses the "path##label" form produced by toString().
  public static SideBarItem parse(String input) {

    SideBarItem ret = null;

    if (!TextUtils.isEmpty(input)) {

      // For example "/sdcard/Music##Music" splits into two non-empty parts and yields a visible
      // item with no storage; "a##" or "a##b##c" give one or three parts and return null.
      String[] arg = input.split("##");

      if (arg.length == 2 && !TextUtils.isEmpty(arg[0]) && !TextUtils.isEmpty(arg[1])) {
        ret = new SideBarItem(arg[0], arg[1], true, null);
      }
    }

    return ret;
  }

  private void updateIcons(String path) {

    if (this.path.equals("fileshare://")) {

      iconRes = R.drawable.sideicon_drop;
      focusIconRes = R.drawable.sideicon_drop_forcus;
      largeIconRes = R.drawable.sideicon_drop_large;
      focusLargeIconRes = R.drawable.sideicon_drop_forcus_large;
      selectorRes = R.drawable.selector_side_icon_fileshare;
      selectorLargeRes = R.drawable.selector_side_icon_fileshare_large;

    } else if (this.path.equals("#")) {

      iconRes = R.drawable.side_icon_computer;
      focusIconRes = R.drawable.side_icon_computer_focus;
      largeIconRes = R.drawable.side_icon_computer_large;
      focusLargeIconRes = R.drawable.side_icon_computer_focus_large;
      selectorRes = R.drawable.selector_side_icon_computor;
      selectorLargeRes = R.drawable.selector_side_icon_computor_large;

    } else if (StorageVolumes.isInExternalStorage(this.path) || this.path.endsWith(FileUtils.trimTrailingSeparators(AppSettings.storageRoot))) {

      iconRes = R.drawable.side_icon_disk;
      focusIconRes = R.drawable.side_icon_disk_focus;
      largeIconRes = R.drawable.side_icon_disk_large;
      focusLargeIconRes = R.drawable.side_icon_disk_focus_large;
      selectorRes = R.drawable.selector_side_icon_disk;
      selectorLargeRes = R.drawable.selector_side_icon_disk_large;

    } else if (this.path.equals("#2") || this.path.startsWith("360cloudfile://")) {

      iconRes = R.drawable.sideicon_cloud;
      focusIconRes = R.drawable.sideicon_cloud_forcus;
      largeIconRes = R.drawable.sideicon_cloud_large;
      focusLargeIconRes = R.drawable.sideicon_cloud_forcus_large;
      selectorRes = R.drawable.selector_side_icon_cloud;
      selectorLargeRes = R.drawable.selector_side_icon_cloud_large;

    } else if (this.path.equals("smb://")) {

      iconRes = R.drawable.sideicon_neighbor;
      focusIconRes = R.drawable.sideicon_neighbor_forcus;
      largeIconRes = R.drawable.sideicon_neighbor_large;
      focusLargeIconRes = R.drawable.sideicon_neighbor_forcus_large;
      selectorRes = R.drawable.selector_side_icon_neighbor;
      selectorLargeRes = R.drawable.selector_side_icon_neighbor_large;

    } else if (this.path.startsWith("smb://")) {

      iconRes = R.drawable.side_icon_computer;
      focusIconRes = R.drawable.side_icon_computer_focus;
      largeIconRes = R.drawable.side_icon_computer_large;
      focusLargeIconRes = R.drawable.side_icon_computer_focus_large;
      selectorRes = R.drawable.selector_side_icon_computor;
      selectorLargeRes = R.drawable.selector_side_icon_computor_large;

    } else {

      // Fallback: an icon name looked up by path derives all six names by suffix, e.g. "x" gives
      // "x_forcus", "x_large", "x_forcus_large", "selector_x" and "selector_x_large"; a missing or
      // empty name keeps the folder defaults.
      String iconName = AppSettings.sideIcons.get(path);
      String bigIconName = iconName + "_large";

      if (!TextUtils.isEmpty(iconName)) {

        iconRes = ResourceUtils.getDrawableIdByName(iconName);
        focusIconRes = ResourceUtils.getDrawableIdByName(iconName + "_forcus");
        largeIconRes = ResourceUtils.getDrawableIdByName(bigIconName);
        focusLargeIconRes = ResourceUtils.getDrawableIdByName(iconName + "_forcus_large");
        selectorRes = ResourceUtils.getDrawableIdByName("selector_" + iconName);
        selectorLargeRes = ResourceUtils.getDrawableIdByName("selector_" + iconName + "_large");

        // If the resolved base id is file_large or file_small, all six ids revert to the folder
        // set.
        if (iconRes == R.drawable.file_large || iconRes == R.drawable.file_small) {

          iconRes = R.drawable.side_icon_folder;
          focusIconRes = R.drawable.side_icon_folder_focus;
          largeIconRes = R.drawable.side_icon_folder_large;
          focusLargeIconRes = R.drawable.side_icon_folder_focus_large;
          selectorRes = R.drawable.selector_side_icon_folder;
          selectorLargeRes = R.drawable.selector_side_icon_folder_large;
        }
      }
    }
  }

  @Override
  public boolean equals(Object other) {

    boolean ret = true;

    if (this == other) {

      ret = true;

    } else if (other == null) {

      ret = false;

    } else {

      SideBarItem pi = (SideBarItem) other;

      if (path == null) {

        if (pi.path != null) {
          ret = false;
        }

      } else if (!path.equals(pi.path)) {
        ret = false;
      }
    }

    return ret;
  }

  @Override
  public String toString() {
    // Inverse of parse; a label containing "##" will not parse back.
    return path + "##" + label;
  }
}
