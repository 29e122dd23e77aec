/*
 * Runs the file manager's main screen and owns the controllers that fragments reach through the
 * ActivityHost getters: a SelectionModel, a HomeController, a PopupMenuHolder and a
 * ContextMenuHandler. These are all built in initViews, which runs only after permissions are
 * granted. Path, list, SMB scan and task callbacks land here, update the SelectionModel and then
 * call refreshFragment so the visible BaseFragment redraws. Activity results and new intents go to
 * a visible FileManagerFragment when one is shown; otherwise this activity handles them with the
 * shared controllers. Copy progress from the TaskCallback methods is posted to the UI thread to
 * drive a CacheProgressDialog. onDestroy undoes the registrations made during startup.
 */
package com.melsavio.filemanager.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.dialogs.ConnectDialog;
import com.melsavio.filemanager.dialogs.UserAgreementDialog;
import com.melsavio.filemanager.fragments.FileManagerFragment;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.receivers.TaskFailReceiver;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.UpdateChecker;
import com.melsavio.filemanager.views.CloudOperationBar;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.ObserverRegistry;
import com.melsavio.phone.controller.PopupMenuHolder;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.dialog.CacheProgressDialog;
import com.melsavio.phone.dialog.DialogInstallShortcut;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.fragment.BaseFragment;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.phone.fragment.FragmentSwitcher;
import com.melsavio.phone.support.RecentFilesHelper;
import com.melsavio.phone.support.ShortcutHelper;
import com.db.android.api.listener.AdListener;
import com.db.android.api.type.SplashAd;

import rx.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own listener for paths, lists, navigation, SMB scans, tasks and the observer
 * registry, so each controller is built with this activity as its callback.
 */
public class MainActivity extends PermissionActivity
        implements PathCallback, ActivityHost, ListCallback, NavTask, SmbServerFinder.ScanListener, TaskCallback, Observer {

    /**
     * Shared controllers are created in initViews and handed out by the ActivityHost getters; all
     * four are null until permissions are granted and initViews has run.
     */
    protected HomeController pathNavigator;
    protected SelectionModel selection;
    protected PopupMenuHolder containerView;
    protected ContextMenuHandler actionHandler;
    /**
     * Chooses and swaps the visible fragment; initFragmentType sets its default type, and the
     * FRAGMENT_TYPE_KEY preference overrides that default.
     */
    public FragmentSwitcher displayMode = new FragmentSwitcher();
    /**
     * True only when the switcher produced a tab view and initViews added it to the root layout.
     */
    public boolean hasFragmentView;
    /**
     * Set from DeviceUtils.isTvLikeDevice; when true a splash ad opens, initFragmentType takes its
     * own branch and the shortcut prompt is skipped.
     */
    private boolean showAd = false;
    SplashAd splashAd;
    /**
     * Set by initFragmentType for large-screen and default devices and read by
     * installShortcutIfNeeded, so that method has to run afterwards.
     */
    private boolean needShortcut = false;
    /**
     * Progress dialogs of tasks; onDestroy drops finished or backgrounded ones and detaches the
     * rest.
     */
    private ArrayList<TaskProgressDialog> backgroundTasks = new ArrayList<>();
    /**
     * The open popup menu and dialog; onConfigurationChanged closes both and clears them.
     */
    public com.shehabic.droppy.DroppyMenuPopup activeTask;
    public Dialog dialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: 0 goes to handleFolderResult, 1 to handleRenameResult, 2 to
        // handleSelectFileResult, and 4 and 5 to handleCloudResult as a download or an upload; any
        // other code is ignored.
        switch (requestCode) {
            case 0:
                handleFolderResult(resultCode, data);
                break;
            case 1:
                handleRenameResult(resultCode, data);
                break;
            case 2:
                handleSelectFileResult(resultCode, data);
                break;
            case 4:
                handleCloudResult(resultCode, data, true);
                break;
            case 5:
                handleCloudResult(resultCode, data, false);
                break;
        }
    }

    /**
     * A shown FileManagerFragment takes the whole result. Otherwise only RESULT_OK (-1) has an
     * effect: a download uses the directory in ret_dir_path, and an upload uses the uploadFileName
     * array.
     */
    private void handleCloudResult(int resultCode, Intent data, boolean downloadTrip) {
        final BaseFragment f = getCurrentFragment();
        if (f instanceof FileManagerFragment) {
            ((FileManagerFragment) f).onTransferResult(resultCode, data, downloadTrip);
            return;
        }
        switch (resultCode) {
            case -1:
                final String path = data.getStringExtra("ret_dir_path");
                if (downloadTrip) {
                    // The selection is read on the UI thread before the background work starts.
                    final List<FileItem> selected = this.selection.getSelectedItems();
                    new AsyncTask<Void, Void, FileItem>() {
                        @Override
                        protected FileItem doInBackground(Void... params) {
                            // The path is resolved to a FileItem off the UI thread. onPostExecute
                            // then starts the download back on the UI thread, and only when the
                            // path resolved to a non-null item.
                            return FileItem.fromPath(path);
                        }

                        @Override
                        protected void onPostExecute(FileItem file) {
                            downloadTo(file);
                        }

                        protected void downloadTo(FileItem file) {
                            if (file != null) {
                                IntentHelper.startClipboardOperation(MainActivity.this, selected, file, Clipboard.OperationType.OP_DOWNLOAD);
                            }
                        }
                    }.execute(new Void[0]);
                    return;
                }
                // The names are pasted into the current folder's URI as an upload; a null or empty
                // array does nothing.
                String[] fileNames = data.getStringArrayExtra(CloudOperationBar.uploadFileName);
                if (fileNames != null && fileNames.length > 0) {
                    IntentHelper.startPasteFilesTask(this, fileNames, this.pathNavigator.getCurrentItem().getUri(),
                            Clipboard.OperationType.OP_UPLOAD.ordinal(), false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * For request 0 a FileManagerFragment gets the result; otherwise the path from a RESULT_OK
     * result goes to onCompressName.
     */
    private void handleFolderResult(int resultCode, Intent data) {
        final BaseFragment f = getCurrentFragment();
        if (f instanceof FileManagerFragment) {
            ((FileManagerFragment) f).onPathSelected(resultCode, data);
            return;
        }
        switch (resultCode) {
            case -1:
                String path = data.getStringExtra("ret_dir_path");
                this.actionHandler.onCompressName(path);
                return;
            default:
                return;
        }
    }

    /**
     * For request 1 the routing matches handleFolderResult, but the path goes to onExtractName.
     */
    private void handleRenameResult(int resultCode, Intent data) {
        final BaseFragment f = getCurrentFragment();
        if (f instanceof FileManagerFragment) {
            ((FileManagerFragment) f).onPathPicked(resultCode, data);
            return;
        }
        switch (resultCode) {
            case -1:
                String path = data.getStringExtra("ret_dir_path");
                this.actionHandler.onExtractName(path);
                return;
            default:
                return;
        }
    }

    private void handleSelectFileResult(int resultCode, Intent data) {
        final BaseFragment f = getCurrentFragment();
        if (f instanceof FileManagerFragment) {
            ((FileManagerFragment) f).onAuthResult(resultCode, data);
            return;
        }
        switch (resultCode) {
            case -1:
                // On success the navigator's flags are cleared and the fragment redraws. The
                // tree's document ID is then stored in preferences, mapped to the current item's
                // full path, and the tree URI goes to SafFile.persistUri; both happen before
                // anything is retried.
                FileItem file = this.pathNavigator.getCurrentItem();
                this.pathNavigator.setCurrentFlags(false);
                refreshFragment(file);
                Uri treeUri = data.getData();
                PreferenceUtils.setString(FileManagerApplication.getInstance(), SafFile.getTreeDocumentId(treeUri), file.getFullPath());
                SafFile.persistUri(treeUri);
                // A ProxyLocalFile is also flagged as a writable SD card location.
                if (file instanceof ProxyLocalFile) {
                    ((ProxyLocalFile) file).markSdCardWritable();
                }
                // A pending context-menu action is rerun first. Only when there is none does the
                // undo manager resume and replay the newest redo entry through its undo method.
                if (this.actionHandler.pendingAction != null) {
                    this.actionHandler.onItemSelected(this.actionHandler.pendingAction);
                    return;
                }
                UndoManager.resume();
                UndoManager.Undoable u = UndoManager.popRedo();
                if (u != null) {
                    u.undo(this);
                    return;
                }
                return;
            // Any other result resumes the undo manager, pops the top redo entry without running
            // it, and shows an auth-failure toast.
            default:
                UndoManager.resume();
                UndoManager.popRedo();
                Toast.makeText(this, R.string.error_auth_failed, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    /**
     * The ActivityHost accessors return the shared controllers, or null before initViews.
     */
    @Override
    public SelectionModel getSelectionModel() {
        return this.selection;
    }

    @Override
    public HomeController getHomeController() {
        return this.pathNavigator;
    }

    @Override
    public PopupMenuHolder getPopupMenuHolder() {
        return this.containerView;
    }

    @Override
    public ContextMenuHandler getContextMenuHandler() {
        return this.actionHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the agreement prompt and the permission request happen here; the layout and
        // controllers are built in onPermissionsGranted, so nothing here may touch views.
        super.onCreate(savedInstanceState);
        DebugLog.logError("MainActivity", "onCreate");
        if (UserAgreementDialog.needsAgreement(this)) {
            new UserAgreementDialog(this).show();
        }
        requestMissingPermissions();
    }

    @Override
    protected void onPermissionsGranted() {
        // showAd has to be set before initViews, because initFragmentType and the shortcut prompt
        // both read it.
        setContentView(R.layout.root);
        this.showAd = DeviceUtils.isTvLikeDevice(this);
        if (this.showAd) {
            this.splashAd = new SplashAd(this);
            this.splashAd.setmListener(new AdListener() {
            });
            this.splashAd.open();
        }
        initViews();
        StoragePaths.initDefaults();
        initPhoneServices();
        // The mode-change event is recorded 10 seconds later, with the fragment type that is
        // current at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventStatistics.recordModeChange(MainActivity.this, MainActivity.this.displayMode.getCurrentType());
            }
        }, 10000);
        // When EventStatistics.disabled is false the update check always runs; when it is true the
        // clock must also have passed the threshold below.
        if (EventStatistics.disabled) {
            // The update check only runs from this Unix time on
            if (System.currentTimeMillis() / 1000 >= 1498838400) {
                checkUpdateDelayed();
                return;
            }
            return;
        }
        checkUpdateDelayed();
    }

    private void initPhoneServices() {
        RecentFilesHelper.init();
        RecentFilesHelper.loadRecentMap();
    }

    private void checkUpdateDelayed() {
        // Skipped while the user agreement is still pending or a plugin is loaded; otherwise a
        // silent update check runs one second later.
        if (!UserAgreementDialog.needsAgreement(this) && !DeviceUtils.isPluginLoaded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateChecker.checkUpdateSilently(MainActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives each name list that ObserverRegistry pushes through onNext; the body is empty.
     */
    public void handleEvent(ObserverRegistry.NameList events) {
    }

    @Override
    public void onNext(Object items) {
        // The cast assumes every emitted item is a NameList; any other type throws
        // ClassCastException.
        handleEvent((ObserverRegistry.NameList) items);
    }

    private void initViews() {
        // This registration is removed again in onDestroy.
        ObserverRegistry.getInstance().add(this);
        DeviceUtils.isChineseLocale();
        parseViewIntent();
        this.selection = new SelectionModel();
        // HomeController gets this activity for all three of its callbacks, so its results come
        // back to the listener methods below.
        this.pathNavigator = new HomeController(this, this, this);
        this.containerView = new PopupMenuHolder(this, findViewById(R.id.container_root));
        this.actionHandler = new ContextMenuHandler(this, this);
        this.containerView.setActionHandler(this.actionHandler);
        // initFragmentType sets needShortcut, so it has to run before installShortcutIfNeeded.
        initFragmentType();
        if (!this.showAd) {
            installShortcutIfNeeded();
        }
        // The stored FRAGMENT_TYPE_KEY wins; the type picked by initFragmentType is only the
        // fallback.
        this.displayMode.switchTo(this, PreferenceUtils.getIntOrDefault(this, "FRAGMENT_TYPE_KEY", this.displayMode.getSelectedType()));
        View fragmentView = this.displayMode.createTabView(this);
        // The tab view is added with -1 (MATCH_PARENT) width and -2 (WRAP_CONTENT) height.
        if (fragmentView != null) {
            ((LinearLayout) findViewById(R.id.container_root))
                    .addView(fragmentView, new LinearLayout.LayoutParams(-1, -2));
            this.hasFragmentView = true;
        } else {
            this.hasFragmentView = false;
        }
        startUpdateChecker();
    }

    private void installShortcutIfNeeded() {
        // The preference defaults to true and both buttons set it to false, so the prompt keeps
        // appearing until the user answers it once.
        if (this.needShortcut && PreferenceUtils.getBooleanOrDefault(this, "is:need:install:shortcut", true)) {
            new DialogInstallShortcut(this, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    ShortcutHelper.installShortcut(MainActivity.this,
                            MainActivity.this.getApplicationInfo().icon, R.string.app_name);
                    PreferenceUtils.setBoolean(MainActivity.this, "is:need:install:shortcut", false);
                }
            }, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    PreferenceUtils.setBoolean(MainActivity.this, "is:need:install:shortcut", false);
                }
            }).show();
        }
    }

    /**
     * Registered at the end of initViews and unregistered in onDestroy; stopUpdateChecker copes
     * with it never having been created.
     */
    TaskFailReceiver updater;

    public void startUpdateChecker() {
        this.updater = new TaskFailReceiver(this);
        this.updater.register();
    }

    public void stopUpdateChecker() {
        if (this.updater != null) {
            this.updater.unregister();
        }
    }

    public void handleTask(ActionModeCallback actionCallback) {
        this.actionHandler.setPanel(actionCallback);
    }

    private void parseViewIntent() {
        // For a VIEW intent with data, a file-scheme URI keeps only its path, such as
        // /sdcard/a.txt. Any other scheme, or no scheme, keeps the whole data string.
        // getPendingPath exposes the result.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme == null || !"file".equals(scheme)) {
                    this.pendingPath = getIntent().getDataString();
                } else {
                    this.pendingPath = uri.getPath();
                }
            }
        }
    }

    /**
     * The branches are checked in order. A plugin or yeti device selects type 1 alone. A TV-like
     * device selects 4 and adds 1. A large screen selects 1 and wants a shortcut. Any other device
     * selects 3, adds 1 and wants a shortcut.
     */
    protected void initFragmentType() {
        if (DeviceUtils.hasPluginOrYeti()) {
            this.displayMode.selectType(1);
        } else if (this.showAd) {
            this.displayMode.selectType(4);
            this.displayMode.addType(1);
        } else if (DeviceUtils.isLargeScreen(this)) {
            this.needShortcut = true;
            this.displayMode.selectType(1);
        } else {
            this.needShortcut = true;
            this.displayMode.selectType(3);
            this.displayMode.addType(1);
        }
    }

    /**
     * Returns the first non-null, non-hidden BaseFragment in the fragment manager's list order, or
     * null when the list is null or holds none.
     */
    public BaseFragment getCurrentFragment() {
        List<android.support.v4.app.Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (android.support.v4.app.Fragment f : fragmentList) {
                if (f != null && !f.isHidden() && (f instanceof BaseFragment)) {
                    return (BaseFragment) f;
                }
            }
        }
        return null;
    }

    /**
     * The superclass is not called and nothing is written, so no view or fragment state is saved
     * for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, and the VIEW check below depends on
        // that.
        setIntent(intent);
        DebugLog.logError("MainActivity", "onNewIntent");
        BaseFragment f = getCurrentFragment();
        if (f instanceof FileManagerFragment) {
            ((FileManagerFragment) f).openFileAction(intent);
        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            // Unlike parseViewIntent, only the URI's path is used here, whatever the scheme, and
            // navigation happens at once.
            FileItem item = FileItem.fromPath(getIntent().getData().getPath());
            this.pathNavigator.setCurrentItem(item, true);
        }
    }

    // Key events whose source is 999 are not handled here
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // BACK always reaches handleBackKey, whatever its source; DEL reaches it only when its
        // source is not 999. Other keys go to the fragment and fall back to the default handling
        // when the fragment does not consume them.
        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_DEL && event.getSource() != 999)) {
            flag = handleBackKey(keyCode);
        } else if (event.getSource() == 999) {
            flag = false;
        } else if (!dispatchKey(keyCode, event, true)) {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Key-up skips the back logic: source-999 events are left unconsumed, and all others try
        // the fragment first.
        if (event.getSource() == 999) {
            flag = false;
        } else if (!dispatchKey(keyCode, event, false)) {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onListLoaded(FileItem toParent, String toPath, List<FileItem> all, FileItem available) {
        // The loaded list replaces the selection model's items, together with the new parent and
        // the previous item, before the fragment redraws.
        this.selection.updateItems(all, toParent, this.pathNavigator.getPreviousItem());
        refreshFragment(toParent);
    }

    @Override
    public void onAuthRequired(String ip) {
        // The connect dialog is given the context-menu handler and the host ip that needs
        // credentials.
        new ConnectDialog(this, this.actionHandler, null, ip).show();
    }

    private String pendingPath;
    /**
     * Time of the last back press that showed the exit toast; handleBackKey uses it for the
     * two-second double-press exit.
     */
    private long lastBackPressTime;

    public String getPendingPath() {
        return this.pendingPath;
    }

    @Override
    public void onRefreshDone(boolean added) {
        // Only a refresh that added entries starts a new selection snapshot and a redraw.
        if (added) {
            this.selection.beginSnapshot();
            refreshFragment(this.pathNavigator.getCurrentItem());
        }
    }

    /**
     * Every list and scan callback funnels through here; with no visible fragment the update is
     * dropped.
     */
    private void refreshFragment(FileItem data) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onEntryChanged(data);
        }
    }

    /**
     * Requires a visible BaseFragment; restoreHome is called before openEntry for the same item.
     */
    public void restoreAndOpen(FileItem item) {
        BaseFragment f = getCurrentFragment();
        f.restoreHome(item);
        f.openEntry(item);
    }

    /**
     * Also requires a visible fragment, and returns whether that fragment consumed the key.
     */
    private boolean dispatchKey(int keyCode, KeyEvent event, boolean down) {
        BaseFragment f = getCurrentFragment();
        if (down) {
            return f.onKeyDown(keyCode, event);
        }
        return f.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the display values cached in DeviceUtils and closes the open popup and dialog.
        // Both fields are nulled so they are not dismissed twice.
        super.onConfigurationChanged(newConfig);
        DeviceUtils.resetDisplayCache();
        if (this.activeTask != null) {
            this.activeTask.dismiss(false);
            this.activeTask = null;
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isWifiConnected(this)) {
        }
    }

    /**
     * When the fragment consumes back, a statistic is recorded by key and fragment type: BACK for
     * types 1 and 3, DEL only for type 1. Otherwise exit needs two presses within 2000 ms. A press
     * at t shows the toast and stores t; a press at t+1500 finishes the activity; a press at
     * t+2500 shows the toast again and restarts the window. The method always returns true.
     */
    private boolean handleBackKey(int keyCode) {
        if (getCurrentFragment().handleBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.displayMode.getCurrentType() == 1) {
                    EventStatistics.recordClickEvent("ClassicalPhysicsBack");
                } else if (this.displayMode.getCurrentType() == 3) {
                    EventStatistics.recordPhoneClick("PhonePhysicsBack");
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (this.displayMode.getCurrentType() == 1) {
                    EventStatistics.recordClickEvent("ClassicalEscBack");
                }
            }
        } else {
            long timeNow = System.currentTimeMillis();
            if (timeNow - this.lastBackPressTime > 2000) {
                this.lastBackPressTime = timeNow;
                Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
        return true;
    }

    public void resetNavigation() {
        this.pathNavigator.resetNavigation();
    }

    public boolean isPhoneFragmentShown() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof FragmentPhone)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<TaskProgressDialog> getBackgroundTasks() {
        return this.backgroundTasks;
    }

    /**
     * Finished or backgrounded dialogs are removed through the iterator, which avoids a
     * ConcurrentModificationException. Each still-running one shows a toast and is detached from
     * its task, but it stays in the list.
     */
    private void cancelBackgroundTasks() {
        Iterator<TaskProgressDialog> iterator = this.backgroundTasks.iterator();
        while (iterator.hasNext()) {
            TaskProgressDialog task = iterator.next();
            if (task.isMovedToBackground() || task.isFinished()) {
                iterator.remove();
            } else {
                Toast.makeText(this, R.string.put_task_into_background_notification, Toast.LENGTH_SHORT).show();
                task.detachFromTask();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down, in order, the storage paths, background dialogs, observer registration,
        // fragment switcher, event bus, update receiver and splash ad, all before the superclass
        // runs.
        StoragePaths.clear();
        cancelBackgroundTasks();
        ObserverRegistry.getInstance().remove(this);
        this.displayMode.release();
        RxBus.getInstance().reset();
        stopUpdateChecker();
        if (this.splashAd != null) {
            this.splashAd.onClear();
        }
        super.onDestroy();
    }

    @Override
    public void onCompleted() {
        // When the observed stream completes, the navigator's flags are cleared unless a
        // FileManagerFragment is shown.
        if (!(getCurrentFragment() instanceof FileManagerFragment)) {
            this.pathNavigator.setCurrentFlags(false);
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    /**
     * Holds the current fragment as a NavTask. It is set on list load, and lazily in refreshList;
     * the forwarding methods skip when it is null.
     */
    NavTask fileListView;
    /**
     * The fragment that was visible when servers loaded, so that a stopped scan can go back from
     * it.
     */
    BaseFragment searchFragment;

    @Override
    public void onFileListLoaded(List<FileItem> nfiles, String start) {
        // Empties the selection and the items and redraws. It then caches the current fragment as
        // the NavTask target, or clears the cache when that fragment is not one.
        this.selection.clearSelection();
        this.selection.clearItems();
        refreshFragment(this.pathNavigator.getCurrentItem());
        BaseFragment f = getCurrentFragment();
        if (f instanceof NavTask) {
            this.fileListView = (NavTask) f;
            this.fileListView.onFileListLoaded(nfiles, start);
            return;
        }
        this.fileListView = null;
    }

    @Override
    public void onSearchProgress(List<FileItem> items, String start, int progress) {
        // Each batch of results is appended to the model and redrawn before it is forwarded.
        this.selection.addItems(items);
        refreshFragment(this.pathNavigator.getCurrentItem());
        if (this.fileListView != null) {
            this.fileListView.onSearchProgress(items, start, progress);
        }
    }

    @Override
    public void onFileUpdated(FileItem items, String start, int progress) {
        if (this.fileListView != null) {
            this.fileListView.onFileUpdated(items, start, progress);
        }
    }

    @Override
    public void refreshList() {
        // Uses the cached target when there is one; otherwise it looks up the current fragment and
        // caches it if it is a NavTask.
        if (this.fileListView != null) {
            this.fileListView.refreshList();
            return;
        }
        BaseFragment f = getCurrentFragment();
        if (f instanceof NavTask) {
            this.fileListView = (NavTask) f;
            this.fileListView.refreshList();
        }
    }

    @Override
    public void onScanStarted() {
        // A scan starts from an empty model seeded with the servers already saved in
        // SmbServerStore.
        this.selection.clearSelection();
        this.selection.clearItems();
        this.selection.addItems(SmbServerStore.listServerItems(this));
        refreshFragment(this.pathNavigator.getCurrentItem());
    }

    @Override
    public void onServersReplaced(List<FileItem> items) {
        // Replacement uses insertItems; the other scan callbacks use addItems, addItem or
        // removeItem, and each one redraws.
        this.selection.insertItems(items);
        refreshFragment(this.pathNavigator.getCurrentItem());
    }

    @Override
    public void onServersLoaded(List<FileItem> items) {
        this.selection.addItems(items);
        refreshFragment(this.pathNavigator.getCurrentItem());
        // Remembers the fragment visible now and switches its page to the finding-SMB text; this
        // assumes a fragment is shown.
        this.searchFragment = getCurrentFragment();
        this.searchFragment.onPageChanged(R.string.in_finding_smb);
    }

    @Override
    public void onScanStopped() {
        // Backs out of the fragment remembered by onServersLoaded; if servers never loaded,
        // nothing happens.
        if (this.searchFragment != null) {
            this.searchFragment.onBackPressed();
        }
    }

    @Override
    public void onServerAdded(FileItem items) {
        this.selection.addItem(items);
        refreshFragment(this.pathNavigator.getCurrentItem());
    }

    @Override
    public void onServersCleared(List<FileItem> items) {
        this.selection.addItems(items);
        refreshFragment(this.pathNavigator.getCurrentItem());
    }

    @Override
    public void onServerRemoved(FileItem items) {
        this.selection.removeItem(items);
        refreshFragment(this.pathNavigator.getCurrentItem());
    }

    @Override
    public void onPathReady(String path) {
        // Only paths that FileUtils treats as APK names are opened, and exceptions from opening
        // are swallowed.
        if (FileUtils.isApkName(path)) {
            try {
                IntentHelper.openFile(this, FileItem.fromPath(path), null, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The progress dialog for the running task, plus a flag that blocks late size reports after
     * the task has ended or failed.
     */
    private CacheProgressDialog progressDialogFragment;
    private boolean cancelled;

    @Override
    public void onTaskStarted() {
        // On the UI thread this clears cancelled, shows a new progress dialog and stamps the start
        // time used for the speed and remaining-time estimates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.cancelled = false;
                MainActivity.this.progressDialogFragment = new CacheProgressDialog();
                MainActivity.this.progressDialogFragment.show(MainActivity.this.getFragmentManager(), "");
                MainActivity.this.progressStartTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Byte counters for the progress dialog; they are zeroed when the task ends or fails.
     */
    private long totalSize;
    private long copiedSize;
    private long progressStartTime = 0;
    private String progressTips = "";

    @Override
    public void onTaskEnded() {
        // The flag and counters change under the activity lock, the same one onTotalSizeAdded
        // takes. A queued size update therefore sees cancelled and is dropped. The dialog is then
        // dismissed on the main looper.
        synchronized (this) {
            this.cancelled = true;
            this.copiedSize = 0;
            this.totalSize = 0;
        }
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.progressDialogFragment != null) {
                    MainActivity.this.progressDialogFragment.dismiss();
                }
            }
        });
    }

    @Override
    public void onTaskError(Exception e) {
        // Does the same reset as onTaskEnded, but shows the error through ErrorHandler first.
        synchronized (this) {
            this.cancelled = true;
            ErrorHandler.showError(this, e);
            this.copiedSize = 0;
            this.totalSize = 0;
        }
        dismissProgressDialog();
    }

    @Override
    public void onBytesProgress(final long bytes) {
        // Each chunk is added on the UI thread. While totalSize is 0 nothing is drawn, which also
        // avoids dividing by zero.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.copiedSize += bytes;
                if (0 != MainActivity.this.totalSize) {
                    FileUtils.formatFileSize(MainActivity.this.copiedSize);
                    FileUtils.formatFileSize(MainActivity.this.totalSize);
                    String leftTime = "";
                    String speed = "";
                    // Estimates appear only after the first second. Example: 100 MB total and 25
                    // MB copied after 5000 ms give a ratio of 100/25 - 1 = 3, so 15000 ms are
                    // left, and 25 MB over 5 whole seconds gives 5 MB/s. seconds is truncated, so
                    // 1999 ms counts as 1.
                    long duration = System.currentTimeMillis() - MainActivity.this.progressStartTime;
                    if (duration > 1000) {
                        double speedTimes = (((double) MainActivity.this.totalSize) / ((double) MainActivity.this.copiedSize)) - 1.0d;
                        long seconds = duration / 1000;
                        leftTime = DeviceUtils.formatDuration(MainActivity.this, Long.valueOf((long) (((double) duration) * speedTimes)));
                        speed = FileUtils.formatFileSize((long) (((double) MainActivity.this.copiedSize) / ((double) seconds))) + "/s";
                    }
                    // The percentage is truncated, so 25 of 100 MB gives 25.
                    int progress = (int) ((((double) MainActivity.this.copiedSize) / ((double) MainActivity.this.totalSize)) * 100.0d);
                    MainActivity.this.progressTips = MainActivity.this.getString(R.string.progress_left_time_tips, leftTime);
                    // Assumes onTaskStarted has already created the dialog.
                    MainActivity.this.progressDialogFragment.updateProgress(progress, MainActivity.this.progressTips, speed);
                }
            }
        });
    }

    /**
     * Percent updates are ignored here, and isEnabled and isCaching always report false.
     */
    @Override
    public void onProgressPercent(int percent) {
    }

    @Override
    public void onPercentUpdated(int percent) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void onTotalSizeAdded(final long size) {
        // Assigns size as the whole total rather than adding to it, and only while the task has
        // not ended or failed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (MainActivity.this) {
                    if (!MainActivity.this.cancelled) {
                        MainActivity.this.totalSize = size;
                    }
                }
            }
        });
    }

    @Override
    public void setCaching(boolean flag) {
    }

    @Override
    public boolean isCaching() {
        return false;
    }

    @Override
    public Collection<String> getSelectedPaths() {
        // A FileManagerFragment supplies its own item names; otherwise the names come from the
        // shared selection model.
        BaseFragment f = getCurrentFragment();
        if (f instanceof FileManagerFragment) {
            return ((FileManagerFragment) f).getItemNames();
        }
        return this.selection.getNames();
    }
}
