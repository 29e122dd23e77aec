/*
 * Builds the status bar's overflow menu from a menu resource and decides each item's visibility
 * and enabled state from the current fragment's selected nodes. getMenu inflates the menu, then
 * asks isItemVisible and isItemEnabled for every item, and both re-read the selection from
 * fragment.getCurrentFragment(). A null or empty selection hides and disables every item. The
 * remaining private predicates hold the per-item rules on selection size, local files and archive
 * type.
 */
package com.melsavio.filemanager.menus;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.util.ChannelUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.lenovo.R;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.List;

public class StatusBarMoreMenu implements MenuProvider {

  private Context context;
  private ClassicalFragment fragment;

  public StatusBarMoreMenu(Context context, ClassicalFragment fragment) {

    this.context = context;
    this.fragment = fragment;
  }

  @Override
  public Menu getMenu() {

    Menu menu = DroppyMenuPopup.Builder.inflateMenu(context, R.menu.status_bar_more_menu);

    for (int i = 0; i < menu.size(); ++i) {

      MenuItem item = menu.getItem(i);

      item.setVisible(isItemVisible(item));
      item.setEnabled(isItemEnabled(item));
    }

    return menu;
  }

  /**
   * Visibility defaults to true, so with a selection only set_wallpaper can be hidden, and only
   * when ChannelUtils.isLenovoChannel() reports true.
   */
  private boolean isItemVisible(MenuItem item) {

    boolean visible = true;

    if (fragment.getCurrentFragment().getSelectedNodes() == null || fragment.getCurrentFragment()
        .getSelectedNodes().isEmpty()) {

      visible = false;

    } else {

      fragment.getCurrentFragment().getSelectedNodes();

      int id = item.getItemId();

      switch (id) {

        case R.id.set_wallpaper:

          // Leaving the switch here keeps set_wallpaper visible on every other channel.
          if (!ChannelUtils.isLenovoChannel()) {
            break;
          }

          visible = false;
          break;
      }
    }

    return visible;
  }

  private boolean isItemEnabled(MenuItem item) {

    // Enabled defaults to true, so ids not handled in the switch stay enabled whenever anything is
    // selected.
    boolean enabled = true;

    if (fragment.getCurrentFragment().getSelectedNodes() == null || fragment.getCurrentFragment()
        .getSelectedNodes().isEmpty()) {

      enabled = false;

    } else {

      List<FileItem> items = fragment.getCurrentFragment().getSelectedNodes();

      int id = item.getItemId();

      switch (id) {

        case R.id.rename:

          // Rename stays enabled only for exactly one item that is not expanded; two items, or one
          // expanded item, fall through to the disable below.
          if (isSingleSelection(items) && !items.iterator().next().isExpanded()) {
            break;
          }

          enabled = false;
          break;

        case R.id.share:

          enabled = isAllLocalFiles(items);
          break;

        case R.id.compress:

          // Only the first selected item is tested; the selection is non-empty here, so
          // iterator().next() cannot throw.
          enabled = items.iterator().next() instanceof ProxyLocalFile;
          break;

        case R.id.uncompress:

          enabled = isCompressedArchive(items);
          break;

        case R.id.set_wallpaper:

          // Needs exactly one item whose access type equals the IMAGE category.
          enabled = isSingleSelection(items) && items.get(0).getAccessType().equals(
              MimeTypeHelper.MimeCategory.IMAGE);
      }
    }

    return enabled;
  }

  private boolean isSingleSelection(List<FileItem> items) {
    return items != null && items.size() == 1;
  }

  /**
   * Returns false for null or empty lists and for any directory or non-ProxyLocalFile item, e.g.
   * two local files give true, a local file plus a folder gives false.
   */
  private boolean isAllLocalFiles(List<FileItem> items) {
    if (items == null || items.size() == 0) {
      return false;
    }
    for (FileItem fileItem : items) {
      if (fileItem.isDirectory() || !(fileItem instanceof ProxyLocalFile)) {
        return false;
      }
    }
    return true;
  }

  private boolean isCompressedArchive(List<FileItem> items) {
    // Requires a single local item whose access type is the COMPRESS category.
    return isSingleSelection(items) && items.iterator().next() instanceof ProxyLocalFile
        && items.get(0).getAccessType() == MimeTypeHelper.MimeCategory.COMPRESS;
  }
}
