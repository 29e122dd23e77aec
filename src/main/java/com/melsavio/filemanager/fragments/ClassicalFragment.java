/*
 * Drives a file browser screen: it picks which of eight child list fragments shows a node, starts
 * listing and search tasks, and keeps the crumbs, status bar, toolbar, sidebar, history and
 * selection modes in step. Setup runs in initOnViewCreated, and initPath then posts a start-open
 * message whose handler calls openItem, navigateTo and applyNode. applyNode branches on network
 * roots, AliasFile search results and ordinary nodes, and the results return through onListLoaded,
 * or through onFileListLoaded, onSearchProgress and onFileUpdated for searches. currentNode,
 * previousNode, upNode and addToHistory are shared state that these callbacks read, and
 * currentFragment changes only through the show*View methods. The static SMB finder and instance
 * counter are shared by every instance of this class.
 */
package com.melsavio.filemanager.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.FragmentItemsAdapter;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.CloudRootFolder;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.core.ShareRootFile;
import com.melsavio.filemanager.database.ViewTypeDao;
import com.melsavio.filemanager.dialogs.ConnectDialog;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.input.InputEventHandler;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.callback.DragLineListener;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.callback.ListState;
import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.popups.ItemMenu;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.receivers.MediaReceiver;
import com.melsavio.filemanager.receivers.NetworkReceiver;
import com.melsavio.filemanager.receivers.RefreshReceiver;
import com.melsavio.filemanager.receivers.ViewRefreshReceiver;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.tasks.OpenPathTask;
import com.melsavio.filemanager.tasks.SearchTask;
import com.melsavio.filemanager.tasks.TempDirCleaner;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileChangeObserver;
import com.melsavio.filemanager.util.FileUriUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.NavigationHistory;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.views.CloudOperationBar;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filemanager.views.FilterClickLayout;
import com.melsavio.filemanager.views.MainToolBar;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.launcher.ui.DesktopFragment;
import com.melsavio.launcher.ui.LauncherFragment;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.ClearEvent;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.BaseFragment;
import com.melsavio.television.home.HomeItemsProvider;
import com.multiwindow.decor.WindowDecorManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for inheritance. Contains main logic for transitions between various
 * file lists.
 */
public class ClassicalFragment extends BaseFragment implements View.OnClickListener,
        PathCallback, DragLineListener, ListState, PathNavigator,
        ListCallback, NavTask, SmbServerFinder.ScanCallback, MediaReceiver.MediaListener,
        ItemMenu.MenuListener, CloudOperationBar.CloudOperationBarListener, MainToolBar.ToolBarListener, FileManagerFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the current node's URI, and under which
     * initPath reads it back on re-creation.
     */
    private static final String STR_KEY_SAVED_PATH = "STR:KEY:SAVED:PATH";
    /**
     * Handler message that opens the FileItem in msg.obj; a null obj makes the handler fall back
     * to the local sidebar item or the current history entry.
     */
    private static final int MSG_WHAT_START_OPEN = 1;
    /**
     * Handler message that re-lists the current node unless the visible fragment is editing.
     */
    private static final int MSG_WHAT_UPDATE_MEDIA_STORE = 2;
    /**
     * Posted by the file observer with a one second delay; the handler turns it into a ClearEvent
     * on RxBus, which subscribeEvents receives and answers by re-listing.
     */
    private static final int MSG_AUTO_CLEAR = 1001;
    /**
     * Static, so every instance shares one finder; it is obtained lazily in acquireSmbManager and
     * used for network roots, crumbs and scan state.
     */
    protected static SmbServerFinder smbManager;
    /**
     * Static count of instances that called acquireSmbManager; releaseResources decrements it and
     * calls close2 on the thumbnail cache only when it reaches zero.
     */
    protected static int openCount = 0;

    /**
     * Detailed list page, ViewPager page 0, and the SelectionHelper listener.
     */
    protected ColumnNodeListFragment listFragment;
    /**
     * Grid page, ViewPager page 1.
     */
    public FragmentContentGrid gridFragment;
    /**
     * Simple list page, ViewPager page 2.
     */
    protected PlainNodeListFragment simpleListFragment;
    /**
     * Page 3, shown for ComputerRootFile nodes and registered as the listener of each
     * ComputerRootFile opened through openItem.
     */
    protected StorageFragment categoryFragment;
    /**
     * Page 5, a non-interactive grid with wide columns used for shared category folders (see
     * isSharedFolder).
     */
    protected FragmentContentGrid bigGridFragment;
    /**
     * Page 6, shown for ShareRootFile nodes.
     */
    protected FragmentFileShareRoot fileShareFragment;
    /**
     * Page 4, shown for CloudRootFolder nodes.
     */
    protected FragmentCloudRoot cloudFragment;
    /**
     * Page 7, shown for NetworkRootItem nodes; unlike the others it gets no SelectionHelper or
     * task helper here.
     */
    protected FragmentSmbRoot smbFragment;
    /**
     * The page fragment now on screen; only the show*View methods assign it, and it stays null
     * until the first of them runs.
     */
    public BaseFileFragment currentFragment;
    /**
     * Selection state handed to seven of the page fragments; its loading flag decides the loading
     * state that updateFragmentContent shows.
     */
    public SelectionHelper navigationState;
    /**
     * Set by initPath to 2 for GET_CONTENT and 0 otherwise; onPositiveAction maps 1, 2 and 3 to
     * finishWithPath, finishWithFile and finishWithFiles.
     */
    public int mode = 0;// 0: default mode, 1: get dir, 2: get file,3: get files
    /**
     * The three flags below are kept exclusive by the start*Mode methods, except that
     * startSelectOrMoveMode in a pick mode only sets this one.
     */
    protected boolean selectMode = false;
    protected boolean copyMode = false;
    protected boolean moveMode = false;
    /**
     * Navigation sidebar
     */
    protected NavigationFragment navigation;
    /**
     * Top fragment with flexible elements
     */
    protected StatusBarFragment statusBar;
    /**
     * Shown only for cloud nodes; it also carries the download selection and the upload target
     * from onDownload and onUpload until onTransferResult reads them.
     */
    protected CloudOperationBar cloudOperationBar;
    /**
     * Child fragment manager
     */
    protected FragmentManager childFragmentManager;
    /**
     * Crumb position stored by setPendingPosition; endAllModes resets it to -1.
     */
    protected int pendingPosition;
    /**
     * Navigation width captured at drag start, clamped to at least zero.
     */
    protected int navigationWidth = 0;
    protected MainToolBar toolBar;
    protected Crumb crumb;
    protected View crumbLine;
    /**
     * The current page index selects the visible child fragment; the page order comes from the
     * list built in initFragments.
     */
    protected ViewPager viewPager;
    /**
     * Saved path for a saved instance state
     */
    String savedPath;
    /**
     * Whether the opened node is recorded in the navigation history.
     */
    protected boolean addToHistory;
    // under search
    protected LinearLayout searchResultView;
    /**
     * Its view id is switched between search_going and search_over so the one click listener knows
     * whether a search is still running.
     */
    protected TextView searchCancelButton;
    /**
     * Watches the directory of the current local node; updateWatcher replaces it on each node
     * change and onDestroy stops it.
     */
    protected FileChangeObserver fileObserver;
    /**
     * Search queued while another one runs; onFileUpdated starts it on the executor when the
     * running search reports completion.
     */
    protected SearchTask pendingSearchTask;
    /**
     * Registered in initSearchWatcher and unregistered in releaseResources.
     */
    protected NetworkReceiver storageWatcher;
    protected ViewRefreshReceiver mediaObserverManager;
    protected RefreshReceiver observer;
    /**
     * Runs TempDirCleaner; cancelled in releaseResources, after which this Timer cannot schedule
     * again.
     */
    protected final Timer timer = new Timer();
    /**
     * Thread manager
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * search task
     */
    protected SearchTask searchTask;
    /**
     * ClearEvent subscription made in onCreate and released in onDestroy.
     */
    private Subscription eventSubscription;

    /**
     * Set by applyNode before any listing finishes, so callbacks compare their sender against it
     * to drop results for nodes already left.
     */
    public FileItem currentNode = null;
    /**
     * Node replaced by the last applyNode(item, paths) call; comparisons with it skip redundant
     * header refreshes and decide which watchers to stop.
     */
    public FileItem previousNode = null;
    /**
     * Parent target of the up button; null disables the button and makes onUpFolder show a toast.
     */
    public FileItem upNode = null;

    /**
     * store the selected paths in case should select nodes when switch fragment
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Make initialization.
     */
    protected void initPath(Bundle savedInstanceState) {
        // GET_CONTENT puts the screen in single-file pick mode (2); every other action is browse
        // mode (0).
        if (Intent.ACTION_GET_CONTENT.equals(getActivity().getIntent().getAction())) {
            mode = 2;
        } else {
            mode = 0;
            // Start Timer task
            if (!PreferenceUtils.getBooleanOrDefault(getActivity(),
                    "KEY:IS:TIMER:START", false)) {
                // The cleaner starts at once and repeats every 30 * 60 * 1000 = 1,800,000 ms; the
                // preference flag keeps a second instance from scheduling another, and
                // releaseResources clears it again.
                timer.schedule(new TempDirCleaner(), 0, 30 * 60 * 1000);
                PreferenceUtils.setBoolean(getActivity(), "KEY:IS:TIMER:START",
                        true);
            }
        }

        // restore the path
        if (TextUtils.isEmpty(savedPath)) {
            // A path saved in the instance state wins over an ACTION_VIEW intent, and neither is
            // read when savedPath is already set.
            if (savedInstanceState != null
                    && savedInstanceState.getString(STR_KEY_SAVED_PATH, null) != null) {
                savedPath = savedInstanceState.getString(STR_KEY_SAVED_PATH,
                        null);
            } else if (Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
                Uri intentData = getActivity().getIntent().getData();
                if (intentData != null) {
                    String scheme = intentData.getScheme();
                    if (scheme != null && "file".equals(scheme)) {
                        savedPath = intentData.getPath();
                    } else {
                        savedPath = getActivity().getIntent().getDataString();
                    }
                }
            }
        }

        // Execute in a new thread to postpone the list state animation
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_WHAT_START_OPEN;
                try {
                    // The 100 ms pause and the node lookup run off the UI thread; only the Message
                    // crosses back through the handler.
                    sleep(100);
                    // An entry recorded by onEntryChanged takes priority over the saved path.
                    if (currentEntry != null) {
                        msg.obj = currentEntry;
                    } else {
                        msg.obj = FileItem.fromPath(savedPath);
                    }
                } catch (Exception e) {
                    // Any failure, including an Error, leaves obj null, which the handler treats
                    // as opening the default sidebar item or history entry.
                    msg.obj = null;
                } catch (Throwable t) {
                    msg.obj = null;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Builds the toolbar and wires this fragment as both its toolbar and node listener.
     */
    protected void initToolBar(View rootView) {
        toolBar = new MainToolBar(getActivity(), this);
        toolBar.setToolBarListener(this);
        toolBar.setNodeListener(this);
        // With the plugin enabled and window decor supported, the toolbar becomes the window
        // header instead of living in the layout.
        if (DeviceUtils.isPluginEnabled() && WindowDecorManager.getInstance().isDecorSupported(getActivity())) {
            int barSystemUiFlags = WindowDecorManager.getInstance().getSystemUiFlags(getActivity());
            // leave low-profile mode and keep the navigation bar shown
            barSystemUiFlags &= (~View.SYSTEM_UI_FLAG_LOW_PROFILE);
            barSystemUiFlags &= (~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            WindowDecorManager.getInstance().setSystemUiFlags(getActivity(), barSystemUiFlags);

            WindowDecorManager.getInstance().setHeaderView(getActivity(), toolBar);
            WindowDecorManager.getInstance().setHeaderBackground(getActivity(),
                    getResources().getDrawable(R.drawable.header_bg_selector));
        } else {
            // Fallback path: the toolbar fills tool_bar_container, which is then made visible.
            LinearLayout containerView = (LinearLayout) rootView
                    .findViewById(R.id.tool_bar_container);
            containerView.addView(toolBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            containerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepare child fragment managers, create Status Bar and navigation
     * fragments
     */
    protected void initFragments(View rootView) {
        // construct fragment manager
        childFragmentManager = getChildFragmentManager();

        // create and invoke SelectionHelper;
        navigationState = new SelectionHelper(getActivity(), rootView);
        // others
        gridFragment = new FragmentContentGrid();
        // Every page except smbFragment shares the one SelectionHelper, so selection state follows
        // the user across view-mode switches.
        gridFragment.setSelectionManager(navigationState);

        categoryFragment = new StorageFragment();
        categoryFragment.setSelectionManager(navigationState);

        cloudFragment = new FragmentCloudRoot();
        cloudFragment.setSelectionManager(navigationState);

        listFragment = new ColumnNodeListFragment();
        listFragment.setSelectionManager(navigationState);

        simpleListFragment = new PlainNodeListFragment();
        simpleListFragment.setSelectionManager(navigationState);

        bigGridFragment = new FragmentContentGrid();
        bigGridFragment.setInteractive(false);
        bigGridFragment.setSelectionManager(navigationState);

        fileShareFragment = new FragmentFileShareRoot();
        fileShareFragment.setSelectionManager(navigationState);

        smbFragment = FragmentSmbRoot.newInstance();
        // Selection changes are reported to the detailed list fragment only.
        navigationState.setListener(listFragment);

        // The insertion order defines the page indices that the show*View methods pass to
        // setCurrentItem (list 0 through smb 7); reordering this list breaks those methods.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(listFragment);
        fragments.add(gridFragment);
        fragments.add(simpleListFragment);
        fragments.add(categoryFragment);
        fragments.add(cloudFragment);
        fragments.add(bigGridFragment);
        fragments.add(fileShareFragment);
        fragments.add(smbFragment);

        FragmentItemsAdapter adapter = new FragmentItemsAdapter(
                childFragmentManager);
        adapter.setItems(fragments);

        viewPager = (ViewPager) rootView.findViewById(R.id.content);
        viewPager.setAdapter(adapter);
        // With eight pages, an offscreen limit of 7 keeps every page alive so switching view modes
        // does not recreate fragments.
        viewPager.setOffscreenPageLimit(7);

        // create the fragments later and instantiate the transaction
        statusBar = new StatusBarFragment(listFragment);
        // The status bar reports fragment events back here, and it serves as task helper for five
        // of the pages.
        statusBar.setFragmentListener(this);
        listFragment.setTaskHelper(statusBar);

        gridFragment.setTaskHelper(statusBar);
        simpleListFragment.setTaskHelper(statusBar);
        categoryFragment.setTaskHelper(statusBar);
        bigGridFragment.setTaskHelper(statusBar);

        navigation = new NavigationFragment();
        // Sidebar clicks are routed to the detailed list fragment and the status bar.
        navigation.setCallbacks(listFragment, statusBar);

        // Both fragments are added in one transaction; commit is asynchronous, so they exist only
        // after the fragment manager runs it.
        childFragmentManager
                .beginTransaction()
                .add(R.id.status_bar, statusBar)
                .add(R.id.navigation, navigation).commit();
    }

    private void initViews(View rootView) {
        // apply mode
        if (mode != 0) {
            rootView.findViewById(R.id.status_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.contral_bar).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(R.id.main_cancel)
                    .setOnClickListener(this);
            rootView.findViewById(R.id.main_positive)
                    .setOnClickListener(this);
        }
        // crumb
        crumb = (Crumb) rootView.findViewById(R.id.crumb);
        crumbLine = rootView.findViewById(R.id.crumb_line);
        // cloud operation bar
        cloudOperationBar = (CloudOperationBar) rootView.findViewById(R.id.cloud_operation_bar);
        // The bar reports both its own actions and the exit-cloud request to this fragment.
        cloudOperationBar.setCloudOperationBarListener(this);
        cloudOperationBar.setExitCloudListener(this);

        crumb.setListener(this);

        // search result bar
        searchResultView = (LinearLayout) rootView
                .findViewById(R.id.search_result_view);
        searchCancelButton = (TextView) searchResultView
                .findViewById(R.id.search_cancel_button);
        // Reads the button id at click time, because onFileListLoaded and onFileUpdated change it
        // as a search starts and ends.
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's id is swapped by onFileListLoaded and onFileUpdated, so one
                // listener tells a running search from a finished one. Running means cancel;
                // finished means go back and re-list.
                if (R.id.search_going == (v.getId())) {
                    if (null != searchTask) // search 中
                    {
                        searchTask.cancel(true);
                    }
                } else if (R.id.search_over == (v.getId())) {
                    // goBack reopens the history entry before the search started; redrawItems then
                    // repaints the current page.
                    goBack();
                    currentFragment.redrawItems();
                }
            }
        });
        // Set navigation fragment width in case it was saved
        int savedWidth = getSavedWidth(isPortrait);
        if (savedWidth > 0) {
            View navigation = rootView.findViewById(R.id.navigation);
            navigation.setLayoutParams(new LayoutParams(savedWidth,
                    LayoutParams.MATCH_PARENT));
        } else if (DeviceUtils.isNarrowScreen(getActivity())) {
            View navigation = rootView.findViewById(R.id.navigation);
            navigation.setLayoutParams(new LayoutParams(
                    AppSettings.navigationDefaultWidth,
                    LayoutParams.MATCH_PARENT));
        }
        // Set listener for any clicks on the root container
        View root = rootView.findViewById(R.id.root_container);
        // Only a FilterClickLayout root can forward clicks anywhere in the container to this
        // fragment.
        if (root instanceof FilterClickLayout) {
            ((FilterClickLayout) root).setListener(this);
        }

        View view = rootView.findViewById(R.id.nav_content_sep);
        if (view != null) {
            // The hover listener always returns false, so the hover also reaches other handlers;
            // the pointer icon changes only while the plugin is loaded.
            view.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (DeviceUtils.isPluginLoaded()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                WindowDecorManager.getInstance().setPointerIcon(getActivity(), 1);
                                break;
                            case MotionEvent.ACTION_HOVER_EXIT:
                                WindowDecorManager.getInstance().resetPointerIcon(getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        // tint the status bar
        applyStatusBarTint();
    }

    /**
     * Registers two receivers: ViewRefreshReceiver on the activity and RefreshReceiver through
     * local broadcasts; stopMediaObservers undoes both and must only run after this.
     */
    public void initMediaObservers() {
        mediaObserverManager = new ViewRefreshReceiver(getActivity(), this,
                this, this);
        mediaObserverManager.register();
        observer = new RefreshReceiver(this);
        LocalBroadcasts.registerReceiver(observer,
                RefreshReceiver.createIntentFilter());
    }

    public void stopMediaObservers() {
        mediaObserverManager.unregister();
        LocalBroadcasts.unregisterReceiver(observer);
    }

    /**
     * Register the network receiver and the media observers
     */
    protected void initSearchWatcher() {
        // Network receiver first, then media observers; releaseResources unregisters them in the
        // same order.
        storageWatcher = new NetworkReceiver(this);
        storageWatcher.register();
        initMediaObservers();
    }

    /**
     * Count the open instances and obtain the shared SMB server finder.
     */
    protected void acquireSmbManager() {
        // The count goes up on every call even when the finder already exists, matching the one
        // decrement per releaseResources.
        openCount++;
        if (null == smbManager) {
            smbManager = SmbServerFinder.getInstance();
        }
    }

    /**
     * Handle intent extras for {@link Intent#ACTION_VIEW},
     */
    public void openFileAction(Intent data) {
        // Reads the activity's own intent, not the data argument, and acts only for ACTION_VIEW.
        if (Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
            final String path;
            path = getActivity().getIntent().getData().getPath();
            // postDelayed runs this Runnable on the handler's thread after 100 ms; it resolves the
            // path and queues MSG_WHAT_START_OPEN.
            handler.postDelayed(new Thread() {
                @Override
                public void run() {
                    // Execute in a new thread
                    Message msg = new Message();
                    msg.what = MSG_WHAT_START_OPEN;
                    try {
                        msg.obj = FileItem.fromPath(path);
                    } catch (Exception e) {
                        msg.obj = null;
                    }
                    handler.sendMessage(msg);
                }
            }, 100);
        }
    }

    @Override
    protected void initOnViewCreated(Bundle savedInstanceState, View rootView) {
        // initPath must run first because it sets mode, which initViews reads; the open message it
        // posts is handled only after this whole sequence returns on the UI thread.
        initPath(savedInstanceState);
        initToolBar(rootView);
        initFragments(rootView);
        initViews(rootView);
        initSearchWatcher();
        acquireSmbManager();
    }

    @Override
    public int getModeTitleResId() {
        return R.string.mode_classical;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logError("FragmentClassical", "onCreate");
        super.onCreate(savedInstanceState);
        // Subscribing in onCreate keeps ClearEvents flowing until onDestroy unsubscribes.
        subscribeEvents();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // LauncherFragment subclasses keep their own layout and skip the width and view-mode
        // refresh.
        if (this instanceof LauncherFragment) {
            return;
        }

        View navigation = getActivity().findViewById(R.id.navigation);
        int savedWidth = getSavedWidth(isPortrait);
        LayoutParams params;
        // Same precedence as initViews, but with no saved or narrow width the sidebar takes weight
        // 1 with zero width instead of keeping the old size.
        if (savedWidth > 0) {
            params = new LayoutParams(savedWidth, LayoutParams.MATCH_PARENT);
        } else if (DeviceUtils.isNarrowScreen(getActivity())) {
            params = new LayoutParams(AppSettings.navigationDefaultWidth,
                    LayoutParams.MATCH_PARENT);
        } else {
            params = new LayoutParams(0, LayoutParams.MATCH_PARENT,
                    1);
        }
        navigation.setLayoutParams(params);
        this.navigation.setPortrait(isPortrait);

        // refresh current file list
        if (!(currentNode instanceof NetworkRootItem)) {
            applyViewMode(getViewType(), true);
        }
        toolBar.updateToolbarSizes();
        toolBar.updateSearchVisibility();
        if (cloudOperationBar.getVisibility() == View.VISIBLE) {
            cloudOperationBar.setImageButtonStyle(isSmallScreenPortrait());
        }
    }

    @Override
    public void openEntry(FileItem entry) {
        //Override by subclasses
    }

    @Override
    public void onEntrySelected(FileItem entry) {

    }

    @Override
    public void onEntryChanged(FileItem item) {
        // Home and category proxy items are not reopened directly; they are mapped to a
        // ComputerRootFile or a CategoryIndexFolder(1, 0) that onHiddenChanged can reopen later.
        if (item instanceof HomeListLoader) {
            currentEntry = new ComputerRootFile();
        } else if (item instanceof HomeItemsProvider) {
            currentEntry = new ComputerRootFile();
        } else if (item instanceof ProxyCategoryFolder) {
            currentEntry = new CategoryIndexFolder(1, 0);
        } else {
            currentEntry = item;
        }
    }

    @Override
    public FileItem getCurrentEntry() {
        // Returns the node being shown, not the currentEntry field that onEntryChanged sets.
        return getCurrentNode();
    }

    @Override
    public FileItem getHomeEntry() {
        return new ComputerRootFile();
    }

    @Override
    protected int getBackgroundColorResId() {
        return android.R.color.darker_gray;
    }

    @Override
    public void onPageChanged(int page) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        DebugLog.logError("FragmentClassical", "onHiddenChanged");
        // Showing again reopens the remembered entry, marked selected so applyNode re-syncs the
        // sidebar; hiding forgets it.
        if (!hidden && currentEntry != null) {
            currentEntry.setSelected(true);
            openItem(currentEntry, true);
            applyStatusBarTint();
        } else {
            currentEntry = null;
        }
    }

    protected void refreshView() {
        // Re-applies the view mode with a forced redraw; network roots keep their own page.
        if (!(currentNode instanceof NetworkRootItem)) {
            applyViewMode(getViewType(), true);
        }
    }

    @Override
    public void onStart() {
        DebugLog.logError("FragmentClassical", "onStart");
        super.onStart();
        refreshView();
    }

    protected void refreshOnResume() {
        // Orientation is re-read first because getViewType and the saved widths depend on it.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (currentFragment instanceof StorageFragment) {
            // The category page is always re-listed after 500 ms; other pages re-list only when
            // the current node has not been listed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(getCurrentNode());
                }
            }, 500);
        } else {
            if (getCurrentNode() != null && !getCurrentNode().listed) {
                navigateTo(getCurrentNode());
            }
        }
    }

    @Override
    public void onResume() {
        DebugLog.logError("FragmentClassical", "onResume");
        super.onResume();
        refreshOnResume();
    }

    /**
     * 设置当前目录的默认显示模式
     */
    protected void applyViewMode(String key, final boolean forceRefresh) {
        // Nothing happens without a node, for non-expandable nodes, or for shared category
        // folders, which keep the big grid.
        if (currentNode == null || !currentNode.expandable || isSharedFolder()) {
            return;
        }

        // get the setting info and store the mode
        int tempMode = ViewTypeDao.getInstance(getActivity()).getType(currentNode.getUri());
        MainToolBar.ViewShowType typeData = toolBar.getViewShowType(key);
        switch (tempMode) {
            case 1:
                typeData = MainToolBar.ViewShowType.GRID;
                break;
            case 2:
                typeData = MainToolBar.ViewShowType.LIST;
                break;
            case 3:
                typeData = MainToolBar.ViewShowType.SIMPLE_LIST;
                break;
            default:
                break;
        }

        // replace to the corresponding mode
        switch (typeData) {
            case LIST:
                // toSave is false so applying a stored or default mode never rewrites the stored
                // type.
                showListView(forceRefresh, false);
                break;
            case GRID:
                showGridView(forceRefresh, false);
                break;
            case SIMPLE_LIST:
                showSimpleListView(forceRefresh, false);
                break;
            default:
                break;
        }
    }

    /**
     * Hook that subclasses override to pause their navigation tasks; onPause calls it before
     * super.onPause.
     */
    protected void onNavTaskPause() {
    }

    @Override
    public void onPause() {
        DebugLog.logError("FragmentClassical", "onPause");
        onNavTaskPause();
        super.onPause();
    }

    protected void releaseResources() {
        // Undoes initSearchWatcher and clears the timer flag so the next instance's initPath
        // schedules the cleaner again.
        storageWatcher.unregister(getActivity());
        stopMediaObservers();
        timer.cancel();
        PreferenceUtils.setBoolean(getActivity(), "KEY:IS:TIMER:START", false);
        // The thumbnail cache is closed only when the last instance that called acquireSmbManager
        // releases.
        if (--openCount == 0)
            ThumbnailCache.getInstance(getActivity()).close2();
    }

    /**
     * Releases system resources when exiting application
     */
    @Override
    public void onDestroy() {
        DebugLog.logError("FragmentClassical", "onDestroy");
        // The search is cancelled before receivers and the timer are released. A pending search
        // is dropped, so the cancelled one cannot start it on the shut-down executor.
        pendingSearchTask = null;
        cancelSearch();
        // shutdown refuses new tasks, so any later executeOnExecutor on it would throw
        // RejectedExecutionException; that is why the pending search is dropped first.
        executor.shutdown();
        releaseResources();
        // Records the end of navigation with a null target before the fragment goes away.
        EventStatistics.recordNavigation(currentNode, null);
        if (fileObserver != null)
            fileObserver.stopWatching();
        if (eventSubscription != null && !eventSubscription.isUnsubscribed())
            eventSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        DebugLog.logError("FragmentClassical", "onStop");
        super.onStop();
        // Resets the shared AppSettings.enabledByDefault flag each time the fragment stops.
        AppSettings.enabledByDefault = true;
    }

    @Override
    public FileItem getCurrentNode() {
        return currentNode;
    }

    /**
     * Call to open a root that provides a list of files
     */
    @Override
    public void openItem(FileItem item, boolean recordHistory) {
        // A null item is ignored without any message.
        if (null != item) {
            try {
                // A node that no longer exists but is one of the known paths has release called on
                // it before it is re-listed.
                if (!item.isExisting() && AppSettings.allKnownPaths.contains(item.getFullPath())) {
                    item.release();
                }
                // Set before navigateTo because both applyNode and onListLoaded read it;
                // onListLoaded clears it after the first matching result.
                addToHistory = recordHistory;
                if (item instanceof ComputerRootFile) {
                    // regist callback
                    ((ComputerRootFile) item).setListener(categoryFragment);
                }
                navigateTo(item);
            } catch (Exception ex) {
                ErrorHandler.logException(ex);
                ShareException error = ShareException.fromThrowable(ex,
                        getString(R.string.error_cannot_list), 3);
                ErrorHandler.showError(getActivity(), error);
            }
        }
    }

    @Override
    public void openPath(String selected, List<Crumb.CrumbItem> items) {
        // Resolves the selected crumb path asynchronously with the crumb items of the current
        // trail.
        new OpenPathTask(selected, this, items, false, null).execute();
    }

    @Override
    public void navigateTo(FileItem item) {
        // The null cast selects the two-argument overload, so no paths are reselected after
        // listing.
        applyNode(item, (ArrayList<String>) (null));
    }

    public void applyNode(FileItem item, ArrayList<String> paths) {
        // A null item leaves all state unchanged.
        if (null == item) {
            return;
        }
        // The node fields change before branching so the header update and later callbacks already
        // see the new node.
        previousNode = currentNode;
        currentNode = item;
        // store selected paths
        selectedPaths.clear();
        if (null != paths && paths.size() > 0) {
            selectedPaths.addAll(paths);
        }

        if (item instanceof NetworkRootItem) {
            // The header is rebuilt with a placeholder only when the node changes; upNode is then
            // cleared again further down because network roots offer no parent.
            if (!item.equals(previousNode)) {
                applyNode(item, null, null,
                        FileItem.fromPath(item.getTitle()));
            }
            // Servers found by the scan come back through refreshSmbState and onNodeListed.
            smbManager.startScan(getActivity(),
                    (NetworkRootItem) item);

            // close current search
            if (searchTask != null) {
                searchTask.cancel(true);
                searchTask = null;
                pendingSearchTask = null;
            }
            toolBar.dismissPopup();
            upNode = null;
            toolBar.setUpfolderEnable(false);
        } else if (item instanceof AliasFile) {
            // Coming from the computer root, the orientation key is applied first, so category
            // settings do not decide the result page.
            if (previousNode instanceof ComputerRootFile) {
                // store the mode
                applyViewMode(isPortrait ? "VIEW:SHOW:TYPE:PORTRAIT"
                        : "VIEW:SHOW:TYPE:LAND", true);
            }
            // The search branch never calls the four-argument applyNode, so history is pushed here
            // instead.
            if (addToHistory) {
                navigationHistory.pushEntry(navigation.getCurrentItem(), currentNode);
                toolBar.updateNavButtons();
            }

            // Searching inside a cloud folder keeps the cloud bar visible and bound to the
            // searched folder.
            if (cloudOperationBar.getVisibility() == View.GONE && ((AliasFile) currentNode).getOwner() instanceof CloudFile) {
                cloudOperationBar.setVisibility(View.VISIBLE);
                cloudOperationBar.bindNode(((AliasFile) currentNode).getOwner(), getActivity(), isSmallScreenPortrait());
            }
            // apply the mode
            applyViewMode(getViewType(), true);

            // 判断是否要continue这次search
            if (searchTask != null) {
                // The single-thread executor allows one search at a time: the running one is
                // cancelled and the new one waits in pendingSearchTask until onFileUpdated starts
                // it.
                searchTask.cancel(true);
                pendingSearchTask = new SearchTask(getActivity(), this,
                        this, statusBar, ((AliasFile) item).getKeyword(),
                        (AliasFile) item);
            } else {
                searchTask = new SearchTask(getActivity(), this,
                        this, statusBar, ((AliasFile) item).getKeyword(),
                        (AliasFile) item);
                searchTask.executeOnExecutor(executor);
            }
            // Search results have no parent folder, so the up button is disabled.
            upNode = null;
            toolBar.setUpfolderEnable(false);
        } else {

            // close current search
            if (searchTask != null) {
                searchTask.cancel(true);
                searchTask = null;
                pendingSearchTask = null;
            }
            if (null != toolBar) {
                toolBar.dismissPopup();
            }
            // A new node gets a placeholder header first; re-opening the same node only rebuilds
            // the crumbs. The listing itself arrives later through onListLoaded.
            if (!item.equals(previousNode)) {
                applyNode(item, null, null,
                        FileItem.fromPath(item.getTitle()));
            } else {
                updateCrumbs(item);
            }
            // open a standard file item
            FileTaskLauncher.runTask(getActivity(), item, null, this,
                    statusBar);
        }

    }

    public void onNodeListed(NetworkRootItem root, List<FileItem> items) {
        List<FileItem> list = new ArrayList<FileItem>();
        list.addAll(items);
        onListLoaded(root, "smb://", list, null);
    }

    private boolean isSharedFolder() {
        // True only for category folders whose depth is in CATEGORY_SCAN_TYPES; these use the big
        // grid, skip view modes and are not saved in the instance state.
        return null != currentNode && currentNode instanceof CategoryIndexFolder &&
                CategoryIndexFolder.CATEGORY_SCAN_TYPES.contains(currentNode.getDepth());
    }

    private boolean isCategoryNode() {
        return currentNode instanceof CategoryIndexFolder;
    }

    public String getViewType() {
        // Precedence is category, then plugin, then orientation: a portrait, non-category node
        // without the plugin gives "VIEW:SHOW:TYPE:PORTRAIT".
        return isCategoryNode() ? "VIEW:SHOW:TYPE:CATEGORY" :
                (DeviceUtils.isPluginEnabled() ? "VIEW:SHOW:TYPE:PHOENIXOS" :
                        (isPortrait ? "VIEW:SHOW:TYPE:PORTRAIT" : "VIEW:SHOW:TYPE:LAND"));
    }

    /**
     * 显示指定路径下的内容 （用node来指定路径）
     */
    public void applyNode(final FileItem targetNode, String path, final List<FileItem> list, FileItem upFolder) {
        // The up button is enabled exactly when a parent is given.
        upNode = upFolder;
        toolBar.setUpfolderEnable(null != upNode);
        // hide the cloud operate bar if not in cloud account
        if (targetNode instanceof CloudFile) {
            cloudOperationBar.setVisibility(View.VISIBLE);
            cloudOperationBar.bindNode(targetNode, getActivity(), isSmallScreenPortrait());
        } else {
            cloudOperationBar.setVisibility(View.GONE);
        }

        List<FileItem> displayList = list;
        // An empty or null list becomes a single PlaceholderFile, the same rule onListLoaded
        // applies, so the page never shows nothing.
        if (list == null || list.size() == 0) {
            displayList = new ArrayList<FileItem>(1);
            displayList.add(new PlaceholderFile());
        }
        // update fragment
        refreshViewForNode(false);
        currentFragment.setList(displayList, true, false, null);

        if (targetNode instanceof ComputerRootFile) {
            statusBar.setStatusText(FileUtils.getDeviceModel(getActivity()));
            statusBar.showInfoDialog();
        } else if (targetNode instanceof CloudRootFolder) {
            // Only account entries are counted: two CloudAccountFile children plus one other item
            // give cloud_logined with 2.
            int size = 0;
            for (FileItem child : displayList) {
                if (child instanceof CloudAccountFile) {
                    size++;
                }
            }
            statusBar.setStatusText(getResources().getString(R.string.cloud_logined, size));
        } else if (targetNode instanceof NetworkRootItem) {

        } else if (targetNode instanceof ShareRootFile) {
            statusBar.setStatusText(getString(R.string.what_is_fileshare));
            statusBar.showShareTips();
        } else {
            statusBar.updateStatus(FileUtils.getStorageStats(displayList, targetNode));
        }

        // Search results hide the crumbs and show the keyword and item count in the result bar and
        // activity title instead.
        if (targetNode instanceof AliasFile) {
            String keyword = ((AliasFile) targetNode).getKeyword();
            setSearchResultText(searchResultView, keyword, String.valueOf(displayList.size()));
            crumb.setVisibility((View.INVISIBLE));
            crumbLine.setVisibility((View.INVISIBLE));
            if (null != getActivity()) {
                getActivity().setTitle(getResources().getString(R.string.search) + keyword);
            }
        } else {
            // Watchers and modes change only on an actual node change, so a refresh keeps the
            // current selection mode.
            if (!currentNode.equals(previousNode)) {
                updateWatcher(previousNode, currentNode);
            }
            this.searchResultView.setVisibility(View.GONE);
            // If it is position-based change, select required item in
            // navigation menu
            if (currentNode.isSelected()) {
                // select the item
                Point pos = new Point(-1, -1);
                FileUtils.resolveRealPathAndPosition(
                        SidebarManager.getInstance().getSections(),
                        targetNode.getFullPath(), pos);
                if (pos.x < 0) {
                    pos = SidebarManager.getInstance().getLocalPoint();
                }
                navigation.onPointClicked(pos);
                // The flag is cleared so later refreshes of the same node do not move the sidebar
                // again.
                currentNode.setSelected(false);
            }
            updateCrumbs(targetNode);
        }

        // store the history
        if (addToHistory) {
            // Records the node with the sidebar item that was current when it opened, so goBack
            // can restore both.
            navigationHistory.pushEntry(navigation.getCurrentItem(), targetNode);
            toolBar.updateNavButtons();
        }
    }

    /**
     * 显示视图
     */
    public void refreshViewForNode(boolean forceRefresh) {
        // The node type picks a fixed page; only the final view-mode case uses forceRefresh.
        if (currentNode instanceof ComputerRootFile) {
            showCategoryView();
        } else if (currentNode instanceof CloudRootFolder) {
            showCloudView();
        } else if (isSharedFolder()) {
            showBigGridView();
        } else if (currentNode instanceof ShareRootFile) {
            showFileShareView();
        } else if (currentNode instanceof NetworkRootItem) {
            showSmbView();
        } else {
            applyViewMode(getViewType(), forceRefresh);
        }
    }

    /**
     * 更新面包屑信息
     */
    public void updateCrumbs(FileItem node) {
        // Crumbs need the selected sidebar item as their root, so nothing changes before the
        // sidebar exists or while nothing is selected.
        if (navigation == null) {
            return;
        }
        SideBarItem item = navigation.getSelectedItem();
        if (item != null) {
            List<Crumb.CrumbItem> crumbs = FileUtils
                    .buildBreadcrumbs(item.path, item.label, node,
                            smbManager, navigation.getCurrentItem());
            crumb.setPath(crumbs);
            crumb.setVisibility((View.VISIBLE));
            crumbLine.setVisibility((View.VISIBLE));
            Activity host = getActivity();
            if (null != host) {
                // The title is the last crumb's text, or empty when the trail has no items.
                host.setTitle(crumbs.size() > 0 ? crumbs.get(crumbs.size() - 1).text
                        : "");
            }
            // The node keeps the first trail computed for this root path; later calls do not
            // replace a non-empty one.
            List<Crumb.CrumbItem> exists = node.getCrumbs(item.path);
            if (exists == null || exists.size() == 0)
                node.replaceCrumbs(crumbs);
        }
    }

    @Override
    public void onListLoaded(FileItem sender, String action, List<FileItem> items, FileItem upFolder) {
        // Loading state is updated for every sender, but the list below is applied only when the
        // sender is still the current node, so late results for a node already left are dropped.
        navigationState.loading = false;
        updateFragmentContent(items);

        if (sender.equals(currentNode)) {
            List<FileItem> list = items;
            if (list == null || list.size() == 0) {
                list = new ArrayList<FileItem>(1);
                list.add(new PlaceholderFile());
            }
            // Passing selectedPaths reselects the entries that applyNode(item, paths) recorded.
            currentFragment.setList(list, false, true, selectedPaths);
            if (sender instanceof ComputerRootFile || sender instanceof ShareRootFile) {
                // do nothing
            } else if (sender instanceof CloudRootFolder) {
                int size = 0;
                for (FileItem child : list) {
                    if (child instanceof CloudAccountFile) {
                        size++;
                    }
                }
                statusBar.setStatusText(getResources().getString(R.string.cloud_logined, size));
            } else if (sender instanceof NetworkFile && ((NetworkFile) sender).isNetworkRoot()) {
                showClientAddress();
            } else {
                statusBar.updateStatus(FileUtils.getStorageStats(list, sender));
            }
            if (sender instanceof AliasFile) {
                String keyword = ((AliasFile) sender).getKeyword();
                // The count uses the raw items, so an empty result shows "0" rather than counting
                // the placeholder.
                setSearchResultText(searchResultView, keyword, String.valueOf(items == null ? 0 : items.size()));
                crumb.setVisibility((View.INVISIBLE));
                crumbLine.setVisibility((View.INVISIBLE));
                getActivity().setTitle(
                        getResources().getString(R.string.search) + keyword);
            }
            // History is recorded once per navigation. After the first result, later refreshes of
            // the same node no longer push entries, and isNotAddingToHistory starts returning true.
            if (addToHistory) {
                addToHistory = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only function keys reach the page fragment; other keys return false so the activity
        // handles them.
        if (currentFragment == null ||
                !InputEventHandler.isFunctionKeyCode(keyCode))
            return false;
        return currentFragment.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentFragment == null ||
                !InputEventHandler.isFunctionKeyCode(keyCode))
            return false;
        return currentFragment.onKeyUp(keyCode, event);
    }

    @Override
    public boolean handleBack() {
        // An active mode is ended instead of navigating; otherwise goBack's result tells the
        // caller whether history consumed the key.
        if (isAnyModeActive()) {
            endAllModes();
            return true;
        } else {
            return goBack();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If returning to activity - we need to start from this item
        if (outState == null || currentNode == null || isSharedFolder()) {
            return;
        }
        String path = currentNode.getUri();
        outState.putString(STR_KEY_SAVED_PATH, path);
    }

    /**
     * 保存显示模式的设置情况
     */
    private void saveViewMode(boolean toSave, int i) {
        // Stores the per-folder type (1 grid, 2 list, 3 simple list) that applyViewMode reads, and
        // broadcasts the URI so other views can adjust.
        if (currentNode != null && currentNode.getUri() != null && toSave) {
            ViewTypeDao.getInstance(getActivity()).replaceType(currentNode.getUri(), i);
            LocalBroadcasts.sendAdjustViewType(currentNode.getUri());
        }
    }

    @Override
    public void showListView(boolean forceRefresh, boolean toSave) {
        // Does nothing when the list page is already shown, even with forceRefresh set.
        if (!(currentFragment instanceof ColumnNodeListFragment)) {
            viewPager.setCurrentItem(0, false);
            // Switching rewires the status bar's callback and event listener so toolbar and status
            // actions reach the new page.
            currentFragment = listFragment;
            /* resume all callback and event listeners */
            currentFragment.setCallback(statusBar);
            statusBar.setEventListener(listFragment);
            toolBar.applyViewShowType(MainToolBar.ViewShowType.LIST, getViewType());
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
            listFragment.updateNameColumnCollapse(listFragment.getTitleWidth());
            if (forceRefresh)
                currentFragment.redrawItems();
            // save current mode
            saveViewMode(toSave, 2);
        }
    }

    @Override
    public void showGridView(boolean forceRefresh, boolean toSave) {
        // Compares by identity because bigGridFragment is also a FragmentContentGrid; an
        // instanceof test would treat the big grid as already showing.
        if (currentFragment != gridFragment) {
            viewPager.setCurrentItem(1, false);
            currentFragment = gridFragment;

            /* resume all callback and event listeners */
            currentFragment.setCallback(statusBar);
            statusBar.setEventListener(gridFragment);
            toolBar.applyViewShowType(MainToolBar.ViewShowType.GRID, getViewType());
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
            if (forceRefresh)
                currentFragment.redrawItems();
            // save current mode
            saveViewMode(toSave, 1);
        }
    }

    @Override
    public void showSimpleListView(boolean forceRefresh, boolean toSave) {
        // Same pattern as showListView with page 2 and stored type 3.
        if (!(currentFragment instanceof PlainNodeListFragment)) {
            viewPager.setCurrentItem(2, false);
            currentFragment = simpleListFragment;

            /* resume all callback and event listeners */
            currentFragment.setCallback(statusBar);
            statusBar.setEventListener(simpleListFragment);
            toolBar.applyViewShowType(MainToolBar.ViewShowType.SIMPLE_LIST, getViewType());
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());

            if (forceRefresh)
                currentFragment.redrawItems();
            // save current mode
            saveViewMode(toSave, 3);
        }
    }

    /**
     * 显示设备分类的列表
     */
    public void showCategoryView() {
        // Fixed pages set only the status bar's event listener and toolbar state; they do not
        // change the toolbar's view type or any stored mode.
        if (currentFragment instanceof StorageFragment) {
            return;
        } else {
            viewPager.setCurrentItem(3, false);
            currentFragment = categoryFragment;

            statusBar.setEventListener(categoryFragment);
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
        }
    }

    public void showCloudView() {
        if (currentFragment instanceof FragmentCloudRoot) {
            return;
        } else {
            viewPager.setCurrentItem(4, false);
            currentFragment = cloudFragment;
            statusBar.setEventListener(cloudFragment);
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
        }
    }

    public void showBigGridView() {
        if (currentFragment != bigGridFragment) {
            // The wide column width is applied on every switch to this page.
            bigGridFragment
                    .setColumnWidth(getResources().getDimensionPixelSize(R.dimen.grid_column_width_big));
            viewPager.setCurrentItem(5, false);
            currentFragment = bigGridFragment;

            statusBar.setEventListener(bigGridFragment);
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
        }
    }

    public void showFileShareView() {
        if (currentFragment != fileShareFragment) {
            viewPager.setCurrentItem(6, false);
            currentFragment = fileShareFragment;

            statusBar.setEventListener(fileShareFragment);
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
        }
    }

    public void showSmbView() {
        if (currentFragment instanceof FragmentSmbRoot) {
            return;
        } else {
            viewPager.setCurrentItem(7, false);
            currentFragment = smbFragment;

            statusBar.setEventListener(smbFragment);
            toolBar.updateEnabledState(currentFragment.isInteractive(), currentFragment.isScrollable());
        }
    }

    @Override
    public boolean goBack() {
        // Returns false when history has no earlier entry or the sidebar or toolbar is missing.
        boolean returnValue = false;
        // get the prev entry
        NavigationHistory.HistoryEntry entry = navigationHistory.back();
        if (entry != null && navigation != null && toolBar != null) {
            // open node
            navigation.setSelectedItem(entry.operation);
            toolBar.updateNavButtons();
            openItem(entry.target, false);
            returnValue = true;
        }
        return returnValue;
    }

    public void restoreHistoryEntry() {
        // Reopens the current history entry without moving it; the start-open handler uses this
        // when no start node could be resolved.
        NavigationHistory.HistoryEntry entry = navigationHistory.current();
        if (entry != null && navigation != null) {
            navigation.setSelectedItem(entry.operation);
            toolBar.updateNavButtons();
            openItem(entry.target, false);
        }
    }

    @Override
    public void goForward() {
        // Moves forward one entry and reopens it without recording a new one.
        NavigationHistory.HistoryEntry entry = navigationHistory.forward();
        if (entry != null) {
            navigation.setSelectedItem(entry.operation);
            toolBar.updateNavButtons();
            openItem(entry.target, false);
        }
    }

    @Override
    public void onSearch(final String filter) {
        // Unsearchable nodes only get a toast; an empty filter does nothing at all.
        if (!currentNode.searchable) {
            Toast.makeText(getActivity(), R.string.error_can_not_search_in_cur_dir, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(filter)) {
            FileItem fileItem = currentNode;
            // A new keyword on a search result searches its source instead
            if (currentNode instanceof AliasFile) {
                if (!filter.equals(((AliasFile) currentNode).getKeyword())) {
                    fileItem = ((AliasFile) currentNode).getOwner();
                }
            } else if (currentNode instanceof ComputerRootFile) {
                // The computer root is searched from the storage root directory.
                fileItem = new ProxyLocalFile(new File(
                        AppSettings.storageRoot));
            }
            openItem(new AliasFile(fileItem, filter), true);
        }
    }

    /**
     * build searchText with colour
     *
     * @param fileCount    file count
     * @param keyword      keyword
     * @param isFinishSearch true is seaching is finished
     * @return SpannableString
     */
    private SpannableString buildSearchText(String keyword,
                                            String fileCount, boolean isFinishSearch) {
        // The keyword is cut to 20 characters by truncateText; the text reads prefix, space,
        // count, space, tail.
        String ret;
        if (isFinishSearch)
            ret = getResources().getString(R.string.search_result_ok_prefix,
                    DeviceUtils.truncateText(keyword, 20)) + " ";
        else
            ret = getResources().getString(R.string.search_result_prefix,
                    DeviceUtils.truncateText(keyword, 20)) + " ";
        // key_pos marks where the count starts, so the red span covers exactly its digits: a count
        // of "12" colours two characters.
        int key_pos = ret.length();
        // add count
        ret = ret + fileCount;
        // add blank
        ret = ret + " ";

        // add tail
        if (Integer.valueOf(fileCount) > 1) {
            ret = ret
                    + getResources().getString(R.string.search_result_tails);
        } else {
            ret = ret
                    + getResources().getString(R.string.search_result_tail);
        }

        SpannableString searchResultList = new SpannableString(ret);
        searchResultList.setSpan(new ForegroundColorSpan(Color.RED), key_pos,
                key_pos + fileCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return searchResultList;
    }

    private void setSearchResultText(LinearLayout view, String path,
                                     String searchResult) {
        TextView resultText = (TextView) view.findViewById(R.id.search_result_content);
        // Always uses the in-progress prefix; onFileUpdated switches to the finished wording.
        resultText.setText(buildSearchText(path, searchResult, false));
        if (searchResultView.getVisibility() == View.GONE)
            searchResultView.setVisibility(View.VISIBLE);
        LayoutParams params = (LayoutParams) resultText.getLayoutParams();
        // 测量主界面的宽度
        int minReultWitdh = getResources().getDimensionPixelSize(R.dimen.search_result_min_width);
        int contentWidth = getActivity().findViewById(R.id.content_root).getMeasuredWidth();
        // When the content area is narrower than the minimum result width, the text takes the
        // remaining space by weight; otherwise it wraps its content.
        if (contentWidth < minReultWitdh) {
            params.width = 0;
            params.weight = 1;
        } else {
            params.width = LayoutParams.WRAP_CONTENT;
            params.weight = 0;
        }
        resultText.setLayoutParams(params);
        // Focus goes to the cancel button so key input can stop the search.
        searchCancelButton.requestFocus();
    }

    @Override
    public void onSearchProgress(List<FileItem> nodes, String keyword,
                                 int searchCount) {
        // Results are added to the current page as they arrive, and the status stats cover every
        // node now shown.
        currentFragment.updateItems(nodes);
        TextView resultText = (TextView) searchResultView
                .findViewById(R.id.search_result_content);
        resultText.setText(buildSearchText(keyword,
                String.valueOf(searchCount), false));

        statusBar.updateStatus(FileUtils.getStorageStats(
                currentFragment.getAllNodes(), null));
    }

    @Override
    public void onFileUpdated(FileItem node, String keyword,
                                 int searchCount) {
        // Switching the id makes the next click go back and re-list instead of cancelling.
        searchCancelButton.setText(R.string.search_button_over);
        searchCancelButton.setId(R.id.search_over);
        TextView resultText = (TextView) searchResultView
                .findViewById(R.id.search_result_content);
        resultText.setText(buildSearchText(keyword,
                String.valueOf(searchCount), true));
        crumb.setVisibility((View.INVISIBLE));
        crumbLine.setVisibility((View.INVISIBLE));

        // A search queued by applyNode starts only now, after the previous one reported; otherwise
        // the task reference is cleared.
        if (null != pendingSearchTask) {
            searchTask = pendingSearchTask;
            pendingSearchTask = null;
            searchTask.executeOnExecutor(executor);
        } else {
            searchTask = null;
        }
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void onFileListLoaded(List<FileItem> nodes, String keyword) {
        // The list is replaced as the search starts, and the button is set to its cancel state
        // with a count of "0".
        currentFragment.setList(nodes, true, true, null);

        statusBar.updateStatus(FileUtils.getStorageStats(nodes, null));

        // Starting a search from an SMB root detaches the scan callback so server results no
        // longer overwrite the list.
        if (null != currentNode && (currentNode.getFullPath().equals("smb://") || currentNode.getFullPath().equals("smb:////")) && smbManager != null) {
            smbManager.setCallback((SmbServerFinder.ScanCallback) null);
        }
        searchCancelButton.setText(R.string.search_button_cacel);
        searchCancelButton.setId(R.id.search_going);
        setSearchResultText(searchResultView, keyword, "0");
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public boolean isSmallScreenPortrait() {
        // True only when the small-screen resource flag is set and the screen is in portrait.
        return getResources().getBoolean(R.bool.is_small_screen) && isPortrait;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the pick-mode control bar buttons are handled here.
            case R.id.main_cancel:
                getActivity().finish();
                break;
            case R.id.main_positive:
                onPositiveAction();
                break;
            default:
                break;
        }
    }

    public void finishWithPath() {
        Intent resultIntent = new Intent();
        // Folder pick (mode 1) returns the full path of the folder now shown.
        resultIntent.putExtra("STR:KEY:SELECT:PATH",
                currentNode.getFullPath());
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    public void finishWithFile() {
        try {
            if (currentFragment == null)
                throw new PreviewException(getActivity().getString(R.string.error_no_node_selected));
            // Single-file pick returns the first selected node, which must be a local file; its
            // content URI carries a read grant.
            FileItem f = currentFragment.getFirstSelectedNode();

            Intent returnIntent = new Intent();
            if (!(f instanceof ProxyLocalFile))
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_cannot_open_smbfile));
            returnIntent.setData(FileUriUtils.getFileUri(((ProxyLocalFile) f).getFile(),
                    FileManagerApplication.getInstance().getApplicationContext()));
            returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            returnIntent.putExtra(CloudOperationBar.uploadFileName, f.getFullPath());
            returnIntent.putExtra("ret_dir_path", f.getFullPath());
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        } catch (Exception ex) {
            ShareException error = ShareException.fromThrowable(ex,
                    getString(R.string.error_option_fail), 3);
            ErrorHandler.showError(getActivity(), error);
        }
    }

    public void finishWithFiles() {
        try {
            if (currentFragment == null)
                throw new PreviewException(getActivity().getString(R.string.error_no_node_selected));
            List<FileItem> selected = currentFragment.getSelectedNodes();
            // With nothing selected a toast is shown and the activity still finishes, without
            // setting a result.
            if (selected == null || selected.size() <= 0) {
                Toast.makeText(getContext(), R.string.error_no_file_selected, Toast.LENGTH_SHORT).show();
            } else {
                List<String> arrayList = new ArrayList<String>();
                for (FileItem f : selected) {
                    // Directories are skipped, and any non-local file aborts the whole result
                    // through the error dialog.
                    if (!f.isDirectory()) {
                        if (!(f instanceof ProxyLocalFile))
                            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_cannot_open_smbfile));
                        arrayList.add(f.getUri());
                    }
                }

                Intent returnIntent = new Intent();
                String[] paths = new String[arrayList.size()];
                arrayList.toArray(paths);
                returnIntent.putExtra(CloudOperationBar.uploadFileName, paths);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
            getActivity().finish();
        } catch (Exception ex) {
            ShareException error = ShareException.fromThrowable(ex,
                    getString(R.string.error_option_fail), 3);
            ErrorHandler.showError(getActivity(), error);
        }
    }

    public void onPositiveAction() {
        // Mode 0 (browsing) has no positive action.
        switch (mode) {
            case 1:
                finishWithPath();
                break;
            case 2:
                finishWithFile();
                break;
            case 3:
                finishWithFiles();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launchers: 4 comes from onDownload's folder picker and 5 from
        // onUpload's multi-file picker; any other code is ignored.
        switch (requestCode) {
            case 0:
                onPathSelected(resultCode, data);
                break;
            case 1:
                onPathPicked(resultCode, data);
                break;
            case 2:
                onAuthResult(resultCode, data);
                break;
            case 4:
                onTransferResult(resultCode, data, true);
                break;
            case 5:
                onTransferResult(resultCode, data, false);
                break;
            default:
                break;
        }
    }

    public void onTransferResult(int resultCode, Intent data, boolean isDonwload) {
        // Only RESULT_OK acts; a cancelled picker leaves the cloud bar's stored selection as it
        // was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                final String retPath = data.getStringExtra("ret_dir_path");
                // The target folder is resolved in the background, then the download uses the
                // selection stored by onDownload.
                if (isDonwload) { // 下载云文件
                    final List selected = cloudOperationBar.getSelectedList();
                    new AsyncTask<Void, Void, FileItem>() {
                        @Override
                        protected FileItem doInBackground(Void... params) {
                            return FileItem.fromPath(retPath);
                        }

                        @Override
                        protected void onPostExecute(FileItem node) {
                            startDownload(node);
                        }

                        /**
                         * Start download operation
                         */
                        protected void startDownload(FileItem targetNode) {
                            if (null != targetNode) {
                                IntentHelper.startClipboardOperation(getActivity(),
                                        selected, targetNode, Clipboard.OperationType.OP_DOWNLOAD);
                            }
                        }
                    }.execute();
                    break;
                }
                //上传文件
                String[] files = data.getStringArrayExtra(CloudOperationBar.uploadFileName);
                if (files != null && files.length > 0) {
                    IntentHelper.startPasteFilesTask(
                            (MainActivity) getActivity(), files, cloudOperationBar.getUploadNode().getUri(), Clipboard.OperationType.OP_UPLOAD.ordinal(), false);
                }
                break;
            default:
                break;
        }
    }

    public void onPathSelected(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                final String retPath = data.getStringExtra("ret_dir_path");
                // Passes the chosen folder to the current page's compress flow.
                currentFragment.setCompressDirectory(retPath);
                break;
            default:
                break;
        }

    }

    public void onPathPicked(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                final String retPath = data.getStringExtra("ret_dir_path");
                // show the picked path in the decompress dialog
                currentFragment.setDecompressPath(retPath);
                break;
            default:
                break;
        }
    }

    public void onAuthResult(int resultCode, Intent data) {
        // On success the node is re-listed and the granted tree is persisted and mapped to the
        // current path; then the blocked action is retried.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // try again
                navigateTo(currentNode);

                // Persistent URI in Preference
                Uri uri = data.getData();
                PreferenceUtils
                        .setString(
                                FileManagerApplication.getInstance(),
                                SafFile.getTreeDocumentId(uri),
                                currentNode.getFullPath());
                SafFile.persistUri(uri);

                if (currentNode instanceof ProxyLocalFile) {
                    ((ProxyLocalFile) currentNode).markSdCardWritable();
                }

                // A pending selection event is replayed first; otherwise the undo manager resumes
                // and the popped redo item is run through its undo method.
                ListEntry event = currentFragment.getPendingEvent();
                if (event != null) {
                    currentFragment.onItemSelected(event);
                } else {
                    UndoManager.resume();
                    UndoManager.Undoable redo = UndoManager.popRedo();
                    if (null != redo) {
                        redo.undo(getActivity());
                    }
                }
                break;
            default:
                // permission failed, clear the pending operation
                UndoManager.resume();
                UndoManager.popRedo();
                Toast.makeText(getActivity(), R.string.error_auth_failed,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onAuthRequired(String path) {
        // Asks for credentials for the path, reporting to the sidebar and the status bar.
        ConnectDialog dialog = new ConnectDialog(getActivity(),
                navigation, statusBar, path);
        dialog.show();
    }

    @Override
    public void onRefreshDone(boolean stopRefreshing) {
        // Marks loading before updating, so an empty or placeholder-only file list shows a loading
        // grid.
        navigationState.loading = true;

        updateFragmentContent(navigationState.files);
    }

    @Override
    public void onPathReady(String path) {
        try {
            // Resolves the path and opens the file; failures are logged and shown as
            // error_option_fail.
            FileItem item = FileItem.fromPath(path);
            IntentHelper.openFile(getActivity(), item, this, statusBar);
        } catch (Exception ex) {
            ErrorHandler.logException(ex);
            ShareException error = ShareException.fromThrowable(ex,
                    getString(R.string.error_option_fail), 3);
            ErrorHandler.showError(getActivity(), error);
        }
    }

    @Override
    public void onMore() {
        // The category page has no item menu; otherwise the menu is anchored to the toolbar's more
        // button.
        if (!(currentFragment instanceof StorageFragment) && (toolBar != null)) {
            currentFragment.onItemMenu(0, 0, -1,
                    toolBar.getMoreImageView());
        }
    }

    @Override
    public void showMoreMenu() {
        onMore();
    }

    @Override
    public void startSelectOrMoveMode() {
        // Pick modes only enable selection; while browsing, a storage root enters move mode and
        // anything else enters select mode with edit buttons.
        if (mode != 0) {
            selectMode = true;
        } else {
            if (FileUtils.isStorageRootItem(currentNode)) {
                startMoveMode();
            } else {
                selectMode = true;
                copyMode = false;
                moveMode = false;
                if (statusBar != null) {
                    statusBar.showEditButtons(true);
                }
            }
        }
    }

    public void endSelection() {
        // Leaving selection restores the status bar, clears the page's selection and, on network
        // nodes, shows the address again.
        selectMode = false;
        if (statusBar != null) {
            statusBar.showStatusAfterEdit();
        }
        currentFragment.clearSelectionAndRefresh();

        if (currentNode instanceof NetworkFile) {
            showClientAddress();
        }
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    public void startCopyMode() {
        // Each start method sets its own flag and clears the other two before swapping the status
        // bar buttons.
        copyMode = true;
        selectMode = false;
        moveMode = false;
        if (statusBar != null) {
            statusBar.showOptionButtons();
        }
    }

    public void endCopyMode() {
        // Ending copy mode hides the option buttons and clears the current selection.
        copyMode = false;
        if (statusBar != null) {
            statusBar.hideOptionButtons();
        }
        currentFragment.clearSelectionAndRefresh();
    }

    /**
     * 进入移动文件/文件夹的操作
     */
    public void startMoveMode() {
        // Move mode clears both other flags and shows the recycle buttons.
        moveMode = true;
        selectMode = false;
        copyMode = false;
        if (statusBar != null) {
            statusBar.showRecycleButtons();
        }
    }

    /**
     * 退出移动文件/文件夹的操作（清除所有选择）
     */
    public void endMoveMode() {
        // Hides the recycle buttons and clears every selection.
        moveMode = false;
        if (statusBar != null) {
            statusBar.hideRecycleButtons();
        }
        currentFragment.clearSelectionAndRefresh();
    }

    @Override
    public boolean isMoveMode() {
        return moveMode;
    }

    @Override
    public boolean isAnyModeActive() {
        // Copy mode counts here but not in isSelectOrMoveMode.
        return copyMode || selectMode || moveMode;
    }

    /**
     * 清除所有的模式
     */
    @Override
    public void endAllModes() {
        // Each active mode is ended through its own method so its buttons are removed too.
        if (selectMode) {
            endSelection();
        }
        if (copyMode) {
            endCopyMode();
        }
        if (moveMode) {
            endMoveMode();
        }
        pendingPosition = -1;
    }

    /**
     * Store the position of the crumb to jump to.
     *
     * @param pendingPosition the position to store.
     */
    @Override
    public void setPendingPosition(int pendingPosition) {
        // Stores the crumb position; endAllModes resets it to -1.
        this.pendingPosition = pendingPosition;
    }

    public void updateWatcher(FileItem previous, FileItem current) {
        // Leaving an SMB root detaches the scan callback so later scan results do not reach the
        // new page.
        if (previous != null
                && (previous.getFullPath().equals("smb://") || previous
                .getFullPath().equals("smb:////")) && smbManager != null) {
            smbManager.setCallback((SmbServerFinder.ScanCallback) null);
        }
        // Select and move modes end on navigation, but copy mode survives it.
        if (isSelectOrMoveMode()) {
            endAllModes();
        }

        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }
        // Only local nodes with a non-empty path are watched; every other node leaves fileObserver
        // null.
        if (current instanceof ProxyLocalFile) {
            String fullPath = current.getFullPath();
            if (!TextUtils.isEmpty(fullPath)) {
                fileObserver = new FileChangeObserver(
                        fullPath, new FileChangeObserver.OnFileEventListener() {

                    @Override
                    public void onFileEvent(int event, String relativePath) {
                        if (!TextUtils.isEmpty(relativePath)) {
                            // Each event removes the pending message and reposts it 1000 ms later,
                            // so events at 0, 400 and 900 ms yield one clear at about 1900 ms.
                            handler.removeMessages(MSG_AUTO_CLEAR);
                            handler.sendEmptyMessageDelayed(MSG_AUTO_CLEAR, 1000);
                        }
                    }
                });
                fileObserver.startWatching();
            }
        }
    }

    private void subscribeEvents() {
        // Events are observed on the main thread, where navigateTo can touch views.
        eventSubscription = RxBus.getInstance().observe(ClearEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onClearEvent((ClearEvent) o);
                    }

                    public void onClearEvent(ClearEvent e) {
                        // A refresh is skipped while the page is editing so an open rename is not
                        // lost.
                        if (!currentFragment.isEditing()) {
                            navigateTo(currentNode);
                        }
                    }
                });
    }

    /**
     * Main-thread dispatcher for start-open, media-store and auto-clear messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_START_OPEN:
                    FileItem node = (FileItem) msg.obj;
                    // Marking the node selected lets applyNode move the sidebar to it; opening
                    // records it in history.
                    if (null != node) {
                        node.setSelected(true);
                        openItem(node, true);
                    } else if (navigation != null) {
                        // Without a start node, an empty history selects the local sidebar item
                        // and a non-empty one reopens its current entry.
                        if (navigationHistory.isEmpty()) {
                            navigation.selectLocalItem();
                        } else {
                            restoreHistoryEntry();
                        }
                    }
                    break;
                case MSG_WHAT_UPDATE_MEDIA_STORE:
                    if (!currentFragment.isEditing()) {
                        navigateTo(currentNode);
                    }
                    break;
                case MSG_AUTO_CLEAR:
                    RxBus.getInstance().post(new ClearEvent());
                    break;
                default:
                    break;
            }
        }
    };

    public Point getScreenSize() {
        // Reports the full display size in pixels from the default display's metrics.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public void onShare() {
        // Shares the current page's selected nodes.
        IntentHelper.shareFiles(getActivity(), currentFragment.getSelectedNodes());
    }

    @Override
    public boolean isSelectOrMoveMode() {
        // Copy mode is excluded, unlike isAnyModeActive.
        return selectMode || moveMode;
    }

    @Override
    public void onAddToCollection() {
        EventStatistics.recordClickEvent("ClassicalAddCollection");
        // Adds the current node to the sidebar collection and records the click.
        navigation.addToCollection(currentNode);
    }

    @Override
    public boolean isCurrentNodeInCollection() {
        // Builds a throwaway sidebar item from the node's URI; the sidebar decides whether it
        // matches an existing entry.
        SideBarItem nStart = new SideBarItem(currentNode.getUri(), "", false, null);
        return navigation.containsItem(nStart);
    }

    public int getSavedWidth(boolean portrait) {
        // Widths are stored per orientation; 0 means none saved, and callers then fall back to
        // defaults.
        String key = portrait ? "SAVED:WIDTH:KEY:PORTRAIT" : "SAVED:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(getActivity(), key, 0);
    }

    public void setSavedWidth(int width, boolean portrait) {
        String key = portrait ? "SAVED:WIDTH:KEY:PORTRAIT" : "SAVED:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(getActivity(), key, width);
    }

    public int getOldStretchWidth(boolean portrait) {
        // The last width above the smallest one, which onNavigationToggle restores on expand.
        String key = portrait ? "OLD:STRECH:WIDTH:KEY:PORTRAIT" : "OLD:STRECH:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(getActivity(), key, 0);
    }

    public void setOldStretchWidth(int width, boolean portrait) {
        String key = portrait ? "OLD:STRECH:WIDTH:KEY:PORTRAIT" : "OLD:STRECH:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(getActivity(), key, width);
    }

    /**
     * Shrink the navigation to the given width if the saved width is larger.
     */
    public void setListWidth(final int maxWidth) {
        // Shrinks only when the saved width exceeds maxWidth; the 1 ms post runs after the current
        // layout pass and saves the new width.
        if (getSavedWidth(isPortrait) > maxWidth) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNavigationWidth((float) maxWidth, true);
                }
            }, 1);
        }
    }

    /**
     * Apply a navigation width clamped between the smallest navigation width
     * and the space left for the content; optionally persist it.
     */
    public void setNavigationWidth(float width, boolean save) {
        int requested = (int) width;
        int smallestWidth = getResources()
                .getDimensionPixelSize(R.dimen.navigation_smallest_width);
        // The upper bound is the content width minus the smallest content width; with 60 as the
        // smallest, 1000 content and 400 reserved, the bound is 600.
        int newWidth = getActivity().findViewById(R.id.middle_real_content).getWidth()
                - getResources().getDimensionPixelSize(R.dimen.smallest_content);
        // The minimum is checked first: requests of 30, 300 and 800 give 60, 300 and 600.
        if (requested < smallestWidth) {
            newWidth = smallestWidth;
        } else if (requested <= newWidth) {
            newWidth = requested;
        }
        LayoutParams params = new LayoutParams(newWidth, LayoutParams.MATCH_PARENT);
        getActivity().findViewById(R.id.navigation).setLayoutParams(params);
        getActivity().findViewById(R.id.middle_real_content).invalidate();
        // The saved width is always updated, but only a width above the minimum becomes the
        // stretch width, so folding keeps the expand target.
        if (save) {
            setSavedWidth(newWidth, isPortrait);
            if (newWidth > smallestWidth) {
                setOldStretchWidth(newWidth, isPortrait);
            }
        }
    }

    @Override
    public void onDragStart(float x, float y, int pointer) {
        // Captures the starting width from the view, never below zero.
        navigationWidth = getActivity().findViewById(R.id.navigation).getWidth();
        navigationWidth = navigationWidth < 0 ? 0 : navigationWidth;
    }

    @Override
    public void onDragMove(float x, float y, int pointer) {
        // Live drag updates are not saved; only onDragEnd persists the width.
        setNavigationWidth(x, false);
    }

    @Override
    public void onDragEnd(float x, float y, int pointer) {
        // The final width is saved and the change recorded.
        setNavigationWidth(x, true);
        EventStatistics.recordNavigationChange();
    }

    @Override
    public void rescanSmbServers() {
        if (smbManager != null) {
            smbManager.rescan();
        }
    }

    /**
     * Handle a touch outside an editor or an open toolbar popup.
     *
     * @return true if the touch was consumed
     */
    public boolean handleDividerTouch(MotionEvent event) {
        // Only ACTION_DOWN is examined; moves and ups always fall through unconsumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (currentFragment != null && currentFragment.isEditing()
                    && !DeviceUtils.isPointInView((int) event.getRawX(), (int) event.getRawY(),
                    getActivity().getCurrentFocus())) {
                // Touching outside a focused EditText only clears its focus and consumes the
                // touch; other editors stop editing and let the touch continue.
                if (getActivity().getCurrentFocus() instanceof EditText) {
                    getActivity().getCurrentFocus().clearFocus();
                    return true;
                }
                currentFragment.stopEditing();
                return false;
            }
            // A touch outside an open toolbar popup dismisses it and is consumed.
            if (toolBar != null && toolBar.isPopupShowing()
                    && !toolBar.isPointInside((int) event.getRawX(), (int) event.getRawY())) {
                toolBar.dismissPopup();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUpFolder() {
        // Without a parent folder only a toast is shown; otherwise the parent opens and is
        // recorded in history.
        if (null == upNode) {
            Toast.makeText(getActivity(), R.string.error_no_parent_node, Toast.LENGTH_SHORT).show();
        } else {
            openItem(upNode, true);
        }
    }

    @Override
    public void showSearchField() {
        // Opens the toolbar's search input.
        toolBar.doSearch();
    }

    public ViewGroup getActiveView() {
        // Null when no page has been shown yet.
        return currentFragment == null ? null : currentFragment.getListContainer();
    }

    private void refreshHiddenFiles(boolean busy) {
        // Uses runOnUiThread for the view update, so it may be called off the UI thread.
        if (statusBar != null && busy) {
            statusBar.onTaskStarted(MediaScanner.getInstance());
        }

        // Only virtual nodes are re-listed, honouring the show-hidden preference.
        if (statusBar != null && currentNode.isVirtual()) {
            try {
                if (!busy && !(statusBar.isCurrentTask(MediaScanner.getInstance()))) {
                    statusBar.onTaskFinished(MediaScanner.getInstance());
                }
                final List<FileItem> list = currentNode.listChildren(
                        PreferenceUtils.getBooleanOrDefault(getActivity(), "KEY:IS:SHOW:HIDDEN", false));
                // The page is updated only when the child count differs from the page's item
                // count.
                if (list != null && list.size() != currentFragment.getItemCount()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFragmentContent(list);
                            currentFragment.addItems(list, true);
                            if (currentNode instanceof ComputerRootFile) {
                                statusBar
                                        .setStatusText(FileUtils.getDeviceModel(getActivity()));
                            } else {
                                statusBar.updateStatus(FileUtils.getStorageStats(list, null));
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ErrorHandler.logException(ex);
            }
        }
    }

    private void refreshSmbState(boolean busy) {
        // Acts only while the SMB settings node is current; the found servers then flow through
        // onNodeListed.
        if (statusBar != null && currentNode.equals(smbManager.getSettings())) {
            if (busy) {
                statusBar.onTaskStarted(smbManager);
            } else if (!statusBar.isCurrentTask(smbManager)) {
                statusBar.onTaskFinished(smbManager);
            }
            onNodeListed(smbManager.getSettings(), smbManager.getServers());
        }
    }

    public void onRefreshingChanged(final boolean refreshing, int cmd) {
        // Does nothing before the first node; cmd 1 refreshes the media listing, cmd 2 the SMB
        // state, and other values only refresh the computer root header.
        if (currentNode == null) {
            return;
        }

        switch (cmd) {
            case 1:
                refreshHiddenFiles(refreshing);
                break;
            case 2:
                refreshSmbState(refreshing);
                break;
            default:
                break;
        }
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentNode instanceof ComputerRootFile && statusBar != null) {
                        statusBar.setStatusText(FileUtils.getDeviceModel(getActivity()));
                        statusBar.showInfoDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (currentFragment != null) {
            currentFragment.refreshFolder();
        }
    }

    @Override
    public void onFoldNavigation() {
        onNavigationToggle("fold");
    }

    @Override
    public void onSelectNone() {
        if (currentFragment != null) {
            currentFragment.clearSelectionAndRefresh();
        }
    }

    public void onNavigationToggle(String action) {
        int smallestWidth = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        if (action.equals("expand")) {
            // Expand restores the last stretch width, or the minimum navigation width when none
            // above the smallest is stored (including 0 for unset).
            int oldWidth = getOldStretchWidth(isPortrait);
            if (oldWidth < smallestWidth) {
                oldWidth = getResources().getDimensionPixelSize(R.dimen.navigation_min_width);
                setNavigationWidth(oldWidth, true);
            } else {
                setNavigationWidth(oldWidth, true);
            }
        } else if (action.equals("fold")) {
            // Fold sets the smallest width and saves it; any other action string is ignored.
            setNavigationWidth(smallestWidth, true);
        }
    }

    public void clickPositive() {
        // Goes through the positive button so onClick applies the same mode-based action.
        getActivity().findViewById(R.id.main_positive).performClick();
    }

    public void refreshClientAddress() {
        // If this is a network node - show ip address in status bar
        if (currentNode instanceof NetworkFile) {
            showClientAddress();
        }
    }

    @Override
    public FileItem getPreviousNode() {
        return previousNode;
    }

    @Override
    public boolean isNotAddingToHistory() {
        // True once onListLoaded has consumed the history flag for the current navigation.
        return !addToHistory;
    }

    @Override
    public boolean isSelectionAllowed(boolean single) {
        // && binds tighter than ||: select or move mode always allows selection, multi-file pick
        // (mode 3) allows it only for non-single requests. Mode 3 with single false gives true.
        return isSelectOrMoveMode() || mode == 3 && !single;
    }

    @Override
    public boolean isBrowseMode() {
        // Browse mode is mode 0.
        return mode == 0;
    }

    @Override
    public boolean isPickFilesMode() {
        // Multi-file pick is mode 3.
        return mode == 3;
    }

    public void refreshNavigation() {
        if (navigation != null) {
            // Refreshes the sidebar's adapter data.
            navigation.refreshAdapter();
        }
    }

    public void onSidebarChanged(int section, int group, int position) {
        if (navigation != null) {
            // The node is re-listed when the local group changed while the computer root is shown,
            // or the network group while the cloud root is shown; a logged-out cloud node falls
            // back to the local item.
            navigation.dispatchAdapterEvent(section, group, position);
            if (group == SidebarManager.getInstance().getLocalIndex() && currentNode instanceof ComputerRootFile
                    || group == SidebarManager.getInstance().getNetworkIndex() && currentNode instanceof CloudRootFolder) {
                navigateTo(currentNode);
            } else if (currentNode instanceof CloudFile && ((CloudFile) currentNode).isLoggedOut()) {
                navigation.selectLocalItem();
            }
        }
    }

    ////////////////////////////////// cloud operations/////////////////////
    @Override
    public void onExitCloud() {
        // Lets the cloud bar handle leaving the cloud account.
        cloudOperationBar.exitCloud();
    }


    @Override
    public void onDownload() {
        List<FileItem> list = currentFragment.getSelectedNodes();
        // An empty selection only shows a toast; otherwise the selection is stored on the bar and
        // a folder picker starts with request code 4.
        if (list.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_file_selecttodownload, Toast.LENGTH_SHORT).show();
        } else {
            cloudOperationBar.setSelectedList(list);
            IntentHelper.startDirSelection(getActivity(), 4);
        }
    }

    @Override
    public void onUpload() {
        // The upload target is stored before the picker starts with request code 5, as
        // onTransferResult reads it back.
        cloudOperationBar.setUploadNode(getCurrentNode());
        IntentHelper.startMultiDirSelection(getActivity(), 5);
    }

    public String getViewShowType() {
        // Resolves the view type like applyViewMode but without its early exits, and returns the
        // enum name.
        int tempMode = ViewTypeDao.getInstance(getActivity()).getType(currentNode.getUri());
        MainToolBar.ViewShowType typeData = toolBar.getViewShowType(getViewType());
        switch (tempMode) {
            case 1:
                typeData = MainToolBar.ViewShowType.GRID;
                break;
            case 2:
                typeData = MainToolBar.ViewShowType.LIST;
                break;
            case 3:
                typeData = MainToolBar.ViewShowType.SIMPLE_LIST;
                break;
            default:
                break;
        }
        return typeData.toString();
    }

    @Override
    public void onTransferList() {

    }

    public void reloadNavigation() {
        if (navigation != null) {
            // Rebuilds the sidebar adapter for its current item.
            navigation.applyAdapter(navigation.getCurrentItem());
        }
    }

    /**
     * Names of all listed items, placeholders excluded.
     */
    public Collection<String> getItemNames() {
        // Returns null when there is no page or the page has no node list.
        if (currentFragment != null) {
            List<FileItem> items = currentFragment.getAllNodes();
            if (items != null) {
                ArrayList<String> names = new ArrayList<String>();
                for (FileItem item : items) {
                    if (!(item instanceof PlaceholderFile)) {
                        names.add(item.getName());
                    }
                }
                return names;
            }
        }
        return null;
    }

    /**
     * Cancel the running search task.
     */
    public void cancelSearch() {
        // Leaves the searchTask reference set; onFileUpdated or the next applyNode clears or
        // replaces it.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }

    }

    public void showMessage(String message) {
        // Ignored until the status bar exists.
        if (statusBar != null) {
            statusBar.setStatusText(message);
        }
    }

    @Override
    public void clearHistory() {
        // Clears history and, when the toolbar exists, refreshes the back and forward buttons.
        navigationHistory.clear();

        if (null != toolBar) {
            toolBar.updateNavButtons();
        }
    }

    @Override
    public boolean isBackDisabled() {
        // Back is disabled when history has no earlier entry.
        return !navigationHistory.canGoBack();
    }

    @Override
    public boolean isForwardDisabled() {
        // Forward is disabled when history has no later entry.
        return !navigationHistory.canGoForward();
    }

    /**
     * Show the local address, or the address of the single selected server.
     */
    public void showClientAddress() {
        // Without a page there is no selection to read, so nothing is shown.
        if (currentFragment == null) {
            return;
        }
        int selectedCount = currentFragment.getSelectedNodes().size();
        // Any selection count other than one shows the device's own address, or no_network when it
        // has none.
        if (selectedCount != 1) {
            if (TextUtils.isEmpty(NetworkUtils
                    .getIpAddress(ClassicalFragment.this.getActivity()))) {
                statusBar.setStatusText(getResources()
                        .getString(R.string.local_address)
                        + " IP:"
                        + getResources().getString(R.string.no_network));
            } else {
                statusBar.setStatusText(getResources()
                        .getString(R.string.local_address)
                        + " IP:"
                        + NetworkUtils
                        .getIpAddress(ClassicalFragment.this
                                .getActivity()));
            }
        } else if (selectedCount == 1) {
            List<FileItem> list = currentFragment.getSelectedNodes();
            // A single selection is read as a NetworkFile and shows that server's name and
            // address.
            NetworkFile item = (NetworkFile) list.get(0);
            statusBar.setStatusText(item.getName() + " IP:" + item.getServer());
        }
    }

    public BaseFileFragment getCurrentFragment() {
        // May be null before the first show*View call.
        return currentFragment;
    }

    private void updateFragmentContent(List<FileItem> list) {
        // Only plain grid pages have a loading state; desktop grids and all other pages are
        // skipped.
        if (!(currentFragment instanceof FragmentContentGrid)
                || (currentFragment instanceof DesktopFragment)) {
            return;
        }

        // An empty list or a lone placeholder shows the loading state using
        // navigationState.loading, so after onListLoaded it shows loading as false; null or real
        // items hide it.
        if (list != null && (list.size() == 0 || list.size() == 1 && list.get(0) instanceof PlaceholderFile)) {
            ((FragmentContentGrid) currentFragment).showLoadingState(navigationState.loading);
        } else if (list == null || list.size() > 0) {
            ((FragmentContentGrid) currentFragment).hideLoadingState();
        }
    }

    public void setListMode(int position) {
        // Passes the chosen view position to the sidebar.
        navigation.setViewMode(position);
    }

    public void resetNavigation() {
        // Returns the sidebar to its local item once the sidebar exists.
        if (navigation != null)
            navigation.selectLocalItem();
    }
}
