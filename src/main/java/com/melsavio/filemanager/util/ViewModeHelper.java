/*
 * Chooses the name of the view mode (grid, list or simple list) for the folder the navigator
 * currently shows. A default mode comes from a key based on the node type, the plugin state and
 * the screen orientation. A view type stored for the folder's URI in ViewTypeDao replaces that
 * default when the type is 1, 2 or 3.
 */
package com.melsavio.filemanager.util;

import android.content.res.Configuration;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.ListState;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.database.ViewTypeDao;
import com.melsavio.filemanager.views.MainToolBar.ViewShowType;

public class ViewModeHelper {

    public static String getViewModeName(PathNavigator currentNavigator,ListState listState){
        int type = ViewTypeDao.getInstance(FileManagerApplication.getInstance()).
                getType(currentNavigator.getCurrentNode().getUri());
        ViewShowType viewMode = loadViewMode(listState,
                viewModeKey(currentNavigator));
        // a view type stored for this folder overrides the default mode
        switch (type){
            case 1:
                viewMode = ViewShowType.GRID;
                break;
            case 2:
                viewMode = ViewShowType.LIST;
                break;
            case 3:
                viewMode = ViewShowType.SIMPLE_LIST;
                break;
        }
        // Any other stored type keeps the default, and a null default becomes GRID. Example: a
        // portrait folder with no stored type gives LIST, or SIMPLE_LIST when the list state
        // reports a small portrait screen; a stored type of 1 gives GRID.
        return (viewMode != null ? viewMode : ViewShowType.GRID).toString();
    }

    /**
     * The three device keys never read preferences. They give SIMPLE_LIST on a small portrait
     * screen and LIST otherwise. Any other key reads the stored name and yields null when
     * nothing is stored.
     */
    private static ViewShowType loadViewMode(ListState listState,String key) {
        ViewShowType viewMode = null;
        if (key.equals("VIEW:SHOW:TYPE:LAND")
                || key.equals("VIEW:SHOW:TYPE:PORTRAIT")
                || key.equals("VIEW:SHOW:TYPE:PHOENIXOS")) {
            viewMode = listState != null && listState.isSmallScreenPortrait()
                    ? ViewShowType.SIMPLE_LIST : ViewShowType.LIST;
        } else {
            String modeInString = PreferenceUtils.getStringMigrated(
                    FileManagerApplication.getInstance(), key, null);
            if (modeInString != null) {
                // valueOf throws IllegalArgumentException for a name that matches no constant. Of
                // the keys viewModeKey returns, only the category key reaches this lookup.
                viewMode = ViewShowType.valueOf(modeInString);
            }
        }

        return viewMode;
    }

    private static String viewModeKey(PathNavigator currentNavigator) {
        if (currentNavigator.getCurrentNode() instanceof AlbumItem) {
            return "VIEW:SHOW:TYPE:CATEGORY";
        } else {
            // The plugin check comes before the orientation check, so the PHOENIXOS key is used in
            // either orientation.
            if (DeviceUtils.isPluginEnabled()) {
                return "VIEW:SHOW:TYPE:PHOENIXOS";
            }
            return FileManagerApplication.getInstance().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT ? "VIEW:SHOW:TYPE:PORTRAIT"
                    : "VIEW:SHOW:TYPE:LAND";
        }
    }
}
