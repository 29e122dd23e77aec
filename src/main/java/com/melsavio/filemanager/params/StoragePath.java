/*
 * Describes one storage volume: names, paths, uuid and removable, writable and encrypted flags.
 * Both constructors strip surrounding double quotes from name, path, mountPoint and uuid, leaving
 * description unchanged.
 */
package com.melsavio.filemanager.params;

import android.text.TextUtils;

public class StoragePath {

  public String name;
  public String description;
  public String path;
  public String mountPoint;
  public String uuid;
  public String volumeName;
  public boolean removable;
  /**
   * Writable starts true and neither constructor changes it.
   */
  public boolean writable = true;
  public boolean encrypted;

  public StoragePath(String name, String description, String path, String mountPoint, String uuid,
      boolean removable) {
    this.name = trimQuotes(name);
    this.path = trimQuotes(path);
    this.mountPoint = trimQuotes(mountPoint);
    this.uuid = trimQuotes(uuid);
    this.description = description;
    this.removable = removable;
    // The six-argument form always marks the volume unencrypted.
    this.encrypted = false;
  }

  public StoragePath(String name, String description, String path, String mountPoint, String uuid,
      boolean removable, boolean encrypted) {
    this.name = trimQuotes(name);
    this.path = trimQuotes(path);
    this.mountPoint = trimQuotes(mountPoint);
    this.uuid = trimQuotes(uuid);
    this.description = description;
    this.removable = removable;
    this.encrypted = encrypted;
  }

  /**
   * Removes at most one leading and one trailing quote, each independently: "\"/mnt/usb\"" becomes
   * /mnt/usb, "\"abc" becomes abc; null or empty input is returned as given.
   */
  private String trimQuotes(String input) {

    String ret = input;

    if (!TextUtils.isEmpty(input)) {

      if (input.startsWith("\"")) {
        ret = input.substring(1);
      }

      if (ret.endsWith("\"")) {
        ret = ret.substring(0, ret.length() - 1);
      }
    }

    return ret;
  }
}
