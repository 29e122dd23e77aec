/*
 * Hosts the launcher's desktop. When the view is created, it adds a DesktopFragment as its child,
 * makes it the current fragment, and starts the shortcut, package, favorite and recents receivers,
 * along with a file observer on the desktop path. On each resume it reopens a DefaultAppsFileList
 * built on that fragment, and each loaded list goes straight to the desktop fragment. Navigation
 * is flattened: back only ends selection mode and is always reported as handled, goBack returns
 * false, and opening a node runs it as a task instead of browsing into it. File events are
 * collapsed into one delayed handler message.
 */
package com.melsavio.launcher.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.core.DefaultAppsFileList;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.receivers.FavoriteManager;
import com.melsavio.filemanager.receivers.PackageReceiver;
import com.melsavio.filemanager.receivers.RecentsManager;
import com.melsavio.filemanager.receivers.ShortcutReceiver;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.CalendarIconUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileChangeObserver;
import com.melsavio.launcher.LauncherActivity;

import java.util.List;

public class LauncherFragment extends ClassicalFragment implements FileChangeObserver.OnFileEventListener {

    ShortcutReceiver shortcutManager;
    PackageReceiver deviceMonitor;
    FavoriteManager favoriteManager;
    RecentsManager recentsManager;
    private final String tag = "FragmentLauncher";

    @Override
    protected int getLayoutId() {
        return com.melsavio.filemanager.lenovo.R.layout.launch;
    }

    @Override
    protected void initOnViewCreated(Bundle savedInstanceState, View rootView) {
        // The icon cache is emptied each time the view is built, so icons are loaded again.
        AppIconCache.clearIconCache();
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        navigationState = new SelectionHelper(getActivity(), rootView);
        gridFragment = new DesktopFragment();
        gridFragment.setSelectionManager(navigationState);
        currentFragment = gridFragment;
        // The desktop is added through the child fragment manager into the root container of the
        // launch layout.
        getChildFragmentManager().beginTransaction().add(com.melsavio.filemanager.lenovo.R.id.root, gridFragment).commit();
        initMediaObservers();
        shortcutManager = new ShortcutReceiver(getActivity(), this);
        shortcutManager.register();
        deviceMonitor = new PackageReceiver(getActivity());
        deviceMonitor.register();
        favoriteManager = new FavoriteManager((LauncherActivity) getActivity());
        favoriteManager.register();
        // Changes under the desktop folder arrive in onFileEvent.
        fileObserver = new FileChangeObserver(AppSettings.desktopPath, this);
        fileObserver.startWatching();
        recentsManager = new RecentsManager(getActivity());
        recentsManager.register();
    }

    @Override
    protected void refreshOnResume() {
        // Each resume rebuilds the desktop list from a new DefaultAppsFileList tied to the grid
        // fragment.
        openItem(new DefaultAppsFileList((DesktopFragment) gridFragment), false);
    }


    @Override
    protected void refreshView() {

    }

    protected void saveState() {

    }

    @Override
    protected void releaseResources() {
        stopMediaObservers();
        shortcutManager.unregister();
        deviceMonitor.unregister();
        favoriteManager.unregister();
        // recentsManager is the only receiver checked for null before it is unregistered.
        if (recentsManager != null) {
            recentsManager.unregister();
        }
    }

    @Override
    protected void applyViewMode(String id, boolean param) {

    }

    @Override
    public void onListLoaded(
            FileItem newNode, String newPath, List<FileItem> list, FileItem upperNode) {
        // The icon count is recorded only for a non-null list, but the list is passed on in either
        // case.
        if (list != null) {
            EventStatistics.recordIconCount(list.size());
        }
        previousNode = currentNode;
        currentNode = newNode;
        upNode = upperNode;
        // Selections are always cleared and never all selected when a new list arrives.
        currentFragment.setList(list, true, false, selectedPaths);
    }

    @Override
    public boolean isCurrentNodeInCollection() {
        return true;
    }

    @Override
    public void navigateTo(FileItem node) {
        // A node is launched as a task rather than opened as a folder inside the desktop.
        FileTaskLauncher.runTask(getActivity(), node, null, this, null);
    }

    @Override
    public boolean handleBack() {
        if (isSelectMode()) {
            endSelection();
        }
        // Always returns true, so back never leaves the launcher.
        return true;
    }

    @Override
    public boolean goBack() {
        return false;
    }

    @Override
    public void goForward() {

    }

    @Override
    public void showSearchField() {

    }

    @Override
    public void showMoreMenu() {

    }

    @Override
    public void onFileEvent(int event, String path) {
        //不直接进行刷新，而是发送一个延时的Handler进行桌面刷新
        handler.removeMessages(2);
        // Removing the pending message first collapses a burst of events into one message, sent
        // 500 ms after the last event.
        handler.sendEmptyMessageDelayed(2, 500);
    }


    public void refreshCalendarShortcut() {
        if (currentFragment instanceof DesktopFragment) {
            // The adapter is redrawn only when the desktop holds the calendar app's shortcut, and
            // the search stops at the first match.
            for (FileItem item : navigationState.files) {
                if (item.getFullPath().equals("shortcut://" + CalendarIconUtils.calendarPackage)) {
                    ((DesktopFragment) currentFragment).getGridAdapter().notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void forwardShortcut(String file, int x, int y) {
        // Pixel coordinates are passed through to addShortcut; they are ignored when the current
        // fragment is not the desktop.
        if (currentFragment instanceof DesktopFragment) {
            ((DesktopFragment) currentFragment).addShortcut(file, x, y);
        }
    }
}
