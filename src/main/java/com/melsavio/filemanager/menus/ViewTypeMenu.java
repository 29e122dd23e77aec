/*
 * Supplies the dropdown for choosing among list, grid and simple-list views. getMenu inflates the
 * view_type menu and gives the current mode's item a chosen icon, reading the mode through
 * ViewModeHelper.getViewModeName(config, settings). The click callback call maps the picked item
 * to the matching show method on the toolbar listener. The two paths meet only through that shared
 * mode, which the listener is expected to change before the next getMenu.
 */
package com.melsavio.filemanager.menus;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melsavio.filemanager.callback.ListState;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.util.ViewModeHelper;
import com.melsavio.filemanager.views.MainToolBar;
import com.melsavio.filemanager.lenovo.R;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItemInterface;
import com.shehabic.droppy.DroppyMenuPopup;

public class ViewTypeMenu implements MenuProvider, DroppyClickCallbackInterface {

  private Context context;
  private ListState settings;
  private PathNavigator config;
  private MainToolBar.ToolBarListener viewSwitcher;

  public ViewTypeMenu(Context context, ListState settings, PathNavigator config,
      MainToolBar.ToolBarListener viewSwitcher) {

    this.settings = settings;
    this.context = context;
    this.config = config;
    this.viewSwitcher = viewSwitcher;
  }

  /**
   * Each of the three ids calls its own show method with both flags true; any other id does
   * nothing.
   */
  @Override
  public void call(View v, DroppyMenuItemInterface droppyMenuItem) {

    switch (droppyMenuItem.getId()) {

      case R.id.detail_view:
        viewSwitcher.showListView(true, true);
        break;

      case R.id.grid_view:
        viewSwitcher.showGridView(true, true);
        break;

      case R.id.simple_list_view:
        viewSwitcher.showSimpleListView(true, true);
        break;
    }
  }

  @Override
  public Menu getMenu() {

    DroppyMenuPopup.Builder.inflateMenu(context, R.menu.view_type);

    Menu menu = DroppyMenuPopup.Builder.inflateMenu(context, R.menu.view_type);

    // Icons are recomputed on every getMenu call, so reopening the dropdown reflects the latest
    // mode.
    for (int i = 0; i < menu.size(); ++i) {

      MenuItem item = menu.getItem(i);

      updateViewIcon(item);
    }

    return menu;
  }

  /**
   * The mode name is compared with the toString of each ViewShowType; the matching item gets
   * listchoosed and the others listchossedtransparent, so a name matching none of the three leaves
   * every item unmarked.
   */
  private void updateViewIcon(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.detail_view:

        if (ViewModeHelper.getViewModeName(config, settings).equals(
            MainToolBar.ViewShowType.LIST.toString())) {
          item.setIcon(R.drawable.listchoosed);
        } else {
          item.setIcon(R.drawable.listchossedtransparent);
        }

        break;

      case R.id.grid_view:

        if (ViewModeHelper.getViewModeName(config, settings).equals(
            MainToolBar.ViewShowType.GRID.toString())) {
          item.setIcon(R.drawable.listchoosed);
        } else {
          item.setIcon(R.drawable.listchossedtransparent);
        }
        break;

      case R.id.simple_list_view:

        if (ViewModeHelper.getViewModeName(config, settings).equals(
            MainToolBar.ViewShowType.SIMPLE_LIST.toString())) {
          item.setIcon(R.drawable.listchoosed);
        } else {
          item.setIcon(R.drawable.listchossedtransparent);
        }
        break;

      // Items outside the three view ids keep the icon from the menu resource.
      default:
        break;
    }
  }
}
