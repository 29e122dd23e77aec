/*
 * Tracks which item the phone home screen shows and sends each newly chosen item to the matching
 * loader. setCurrentItem records the current and previous item and marks whether the list should
 * reselect. It also asks a MainActivity host to restore and open the item, then calls
 * dispatchCurrent. dispatchCurrent takes one of three paths by type: an AliasFile runs through the
 * TaskRunner, a NetworkRootItem starts an SMB server scan, and any other item goes to
 * FileTaskLauncher. Each path first stops or detaches the other sources it touches. The recent
 * list and TV page are built lazily and cached, and setCurrentItem replaces a cached page when it
 * is handed another instance of that type.
 */
package com.melsavio.phone.controller;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.sidebar.TaskRunner;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.smb.RecentSmbCache;
import com.melsavio.television.home.HomeItemsProvider;

import java.io.File;

public class HomeController implements ActivityListener {
    private HomeListLoader recentPage;
    HomeItemsProvider tvPage;
    FileItem currentItem;
    FileItem previousItem;
    TaskRunner toolbarBinder = new TaskRunner();
    protected Context context;
    protected ListCallback navigator;
    protected NavTask viewBridge;
    /**
     * Set only when the context itself implements ScanListener; otherwise it stays null and null
     * is what attachAndStart receives.
     */
    protected SmbServerFinder.ScanListener activityHost;

    public HomeController(Context context, ListCallback navigator, NavTask viewBridge) {
        this.context = context;
        this.navigator = navigator;
        this.viewBridge = viewBridge;
        if(context instanceof SmbServerFinder.ScanListener) {
            this.activityHost = (SmbServerFinder.ScanListener)context;
        }
    }

    public HomeListLoader getRecentPage(Context context) {
        // Built once and then reused even when a different context is passed, so the preferences
        // and resources read here only matter for the first build; updateRecentPage changes the
        // settings afterwards.
        if (recentPage == null) {
            // The stored preference wins; the resource integer is only the fallback when nothing
            // is saved under that key.
            long defaultTime = PreferenceUtils.getLongOrDefault(context, "phone_home_recent_file_time", (long) context.getResources().getInteger(R.integer.default_recent_file_list_time));
            recentPage = new HomeListLoader(PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch"), context.getResources().getInteger(R.integer.start_index), context.getResources().getInteger(R.integer.recent_number_count), context, defaultTime);
        }
        return recentPage;
    }

    public HomeItemsProvider getTvPage(Context context) {
        if(tvPage == null) {
            tvPage = new HomeItemsProvider(context);
        }
        return tvPage;
    }

    @Override
    public FileItem getCurrentItem() {
        return currentItem;
    }

    public FileItem getPreviousItem() {return previousItem;}

    @Override
    public void setCurrentItem(FileItem fileItem, boolean fromNav) {
        // A null item is ignored completely: no state changes and nothing is dispatched.
        if (fileItem != null) {
            if (fileItem instanceof HomeListLoader) {
                recentPage = (HomeListLoader) fileItem;
            }
            if(fileItem instanceof HomeItemsProvider) {
                tvPage = (HomeItemsProvider)fileItem;
            }
            boolean selected = false;
            // previousItem only moves when the new item differs by equals, so choosing A, then B,
            // then B again leaves previous = A and current = B.
            if (currentItem == null || !currentItem.equals(fileItem)) {
                previousItem = currentItem;
                currentItem = fileItem;
                selected = true;
            }
            // After the block above this is always true. A NetworkFile that equals the current one
            // still replaces the stored instance and is marked for reselect, so re-entering the
            // same share behaves like a new selection.
            if (currentItem.equals(fileItem)) {
                if (fileItem instanceof NetworkFile) {
                    currentItem = fileItem;
                    selected = true;
                }
            }
            // SelectionModel.updateItems reads this flag to decide whether to reset the selection
            // after the next load.
            fileItem.reselect = selected;
            if (fromNav && context instanceof MainActivity) {
                ((MainActivity) context).restoreAndOpen(fileItem);
            }
            // Runs even when the item did not change, so choosing the same item again reloads it.
            dispatchCurrent();
        }
    }

    /**
     * Does nothing while no item has been set; otherwise exactly one of the three branches feeds
     * the view.
     */
    protected void dispatchCurrent() {
        if (currentItem != null) {
            if (currentItem instanceof AliasFile){
                // Pending launcher tasks and the SMB listener are stopped first so their results
                // cannot overwrite the alias list started next.
                FileTaskLauncher.cancelPending();
                SmbServerFinder.getInstance().detachListener();
                toolbarBinder.startTask(context, (AliasFile)currentItem, viewBridge);
            } else if (currentItem instanceof NetworkRootItem) {
                // Local tasks are cancelled and the list refreshed before the scan starts, so scan
                // results land in a fresh list.
                FileTaskLauncher.cancelPending();
                toolbarBinder.cancelTask();
                viewBridge.refreshList();
                SmbServerFinder.getInstance().attachAndStart(context, (NetworkRootItem) currentItem, activityHost);
            } else {
                toolbarBinder.cancelTask();
                viewBridge.refreshList();
                SmbServerFinder.getInstance().detachListener();
                // Plain items cancel the task runner and detach the scan, then load through
                // FileTaskLauncher with the navigator as callback.
                FileTaskLauncher.runTask(context, currentItem, null, navigator, null);
            }
        }
    }

    /**
     * Clears reselect, focusNew and showSize, so the next updateItems keeps the existing selection
     * instead of resetting it, then reloads the current item.
     */
    public void setCurrentFlags(boolean isReselect) {
        if (currentItem != null) {
            currentItem.currentFlag = isReselect;
            currentItem.reselect = false;
            currentItem.focusNew = false;
            currentItem.showSize = false;
            dispatchCurrent();
        }
    }

    public void resetNavigation() {
        toolbarBinder.cancelTask();
    }

    @Override
    public boolean isRecycleBin() {
        // A separator is appended before the prefix test, so if recyclePath ends with a separator
        // the recycle folder itself matches as well as everything under it. A null current item
        // gives false.
        return currentItem != null && ((currentItem.getPath()+ File.separator).startsWith(AppSettings.recyclePath));
    }

    @Override
    public boolean isAtRoot() {
        // Always false here, so MenuBuilder.canAddCollection depends only on the current item's
        // type.
        return false;
    }

    public void loadRecent(Context context, boolean fromNav) {
        // Reuses the cached recent list when it already exists; loadTvPage below follows the same
        // pattern.
        setCurrentItem(getRecentPage(context), fromNav);
    }

    public void loadTvPage(Context context, boolean fromNav) {
        setCurrentItem(getTvPage(context), fromNav);
    }

    public void updateRecentPage(long time, boolean enabled, int number) {
        // The new settings apply to the recent list once it is built, and the current item is
        // dispatched again either way.
        if (recentPage != null) {
            recentPage.setDisplayCount(number);
            recentPage.setSince(time);
            recentPage.setRecentEnabled(enabled);
        }
        dispatchCurrent();
    }

    /**
     * Adds the current item to the recent SMB list when it is a network file.
     */
    public void addCurrentToRecentSmb() {
        // instanceof is false for null, so this is a no-op when nothing is current.
        if(currentItem instanceof NetworkFile) {
            RecentSmbCache.getInstance(context).addRecent((NetworkFile) currentItem);
        }
    }
}
