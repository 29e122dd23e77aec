/*
 * Drives a home screen of four grids (local entries, categories, file share items and recent
 * files) inside a scroll container wrapped in a swipe-to-refresh layout. Views are bound in
 * onCreateView and released in onDestroyView. The two RxBus subscriptions live from onCreate to
 * onDestroy and push list contents and scroll commands into the adapters on the main thread.
 * Services taken from an ActivityHost in onAttach open, select and reload items. Clicks are routed
 * by an integer item type to the matching adapter, and messageHandler runs deferred scrolls and
 * recent-file reloads.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.adapter.ClickableAdapter;
import com.melsavio.phone.adapter.ClickableDocAdapter;
import com.melsavio.phone.adapter.ClickableFileAdapter;
import com.melsavio.phone.adapter.ClickableRecentAdapter;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.adapter.listener.ItemLongClickListener;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.core.HomeViewHolderFactory;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.CountEvent;
import com.melsavio.phone.event.model.FileListEvent;
import com.melsavio.phone.receiver.NavigationRefreshReceiver;
import com.melsavio.phone.support.NumberBitmapRenderer;
import com.melsavio.phone.support.RecentFilesHelper;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.views.SlowScrollView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneHome extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, ItemLongClickListener, BaseFragment.ContentListener {

    private View rootView;
    protected Unbinder unbinder;
    private Context context;
    /**
     * Set from outside through setSelectionMode and must be present before any click arrives,
     * since the click handlers call it directly; the recent-files adapter receives whatever value
     * it holds when onCreateView runs.
     */
    protected ActionModeCallback selectionMode;
    /**
     * These three host services are filled in onAttach only when the context implements
     * ActivityHost; otherwise they stay null.
     */
    private ContextMenuHandler fileOpener;
    private SelectionModel fileController;
    private HomeController recentSource;


    /**
     * Scroll geometry measured when count event 222 arrives and read back when messageHandler
     * handles message 222.
     */
    int contentHeight;
    int headerHeight;

    public void setSelectionMode(ActionModeCallback mode) {
        this.selectionMode = mode;
    }

    static public FragmentPhoneHome newInstance() {
        Bundle args = new Bundle();
        // The "type" argument carries the class name so whoever reads the arguments can tell this
        // page apart.
        args.putString("type", "FragmentPhoneHome");
        FragmentPhoneHome fragment = new FragmentPhoneHome();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is reported only while the user-visible hint is set; both resume and pause
        // report it as false with the hint flag cleared.
        if (getUserVisibleHint()) {
            updateVisibility(false, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            updateVisibility(false, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed the new hint is only stored, and onResume reports it
        // later.
        if (isResumed()) {
            updateVisibility(isVisibleToUser, true);
        }
    }

    /**
     * Hook reached from the lifecycle and visibility callbacks; the second flag tells whether the
     * call came from setUserVisibleHint.
     */
    public void updateVisibility(boolean isVisibleToUser, boolean fromSetUserVisibleHint) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityHost) {
            ActivityHost activity = (ActivityHost) context;
            fileController = activity.getSelectionModel();
            recentSource = activity.getHomeController();
            fileOpener = activity.getContextMenuHandler();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscriptions start before any view exists and outlive onDestroyView; they end only
        // in onDestroy.
        subscribeHomeEvents();
        subscribeFileEvents();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_home_page, container, false);
        // context must be assigned before initConfig and applyFontScale, which both use it.
        context = getContext();
        initConfig();
        applyFontScale();
        // Binding has to come before initRecyclers and the refresh listener, because both
        // dereference the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        initRecyclers();
        registerMediaObserver();
        mPhoneHomeRefreshContainer.setOnRefreshListener(this);
        return rootView;
    }

    private void initConfig() {
        MediaScanner.getInstance().startScan();
        RecentFilesHelper.refreshRecentFiles(context);
    }

    private void applyFontScale() {
        NumberBitmapRenderer numberHelper = NumberBitmapRenderer.getInstance();
        // The drawable is looked up by a name built from "capacity_font" plus a size suffix and
        // handed to the shared NumberBitmapRenderer.
        String category = MimeTypeHelper.withSizeSuffix("capacity_font");
        int resId = ResourceUtils.getDrawableIdByName(category);
        numberHelper.setPhoneStorageResource(context, resId);
    }

    @BindView(R.id.home_page_recycler_dirs)
    PRecyclerView mHomePageRecyclerDirs;
    @BindView(R.id.home_page_recycler_category)
    PRecyclerView mHomePageRecyclerCategory;
    @BindView(R.id.home_page_recycler_recent_files)
    PRecyclerView mHomePageRecyclerRecentFiles;
    @BindView(R.id.home_page_recycler_file_share)
    PRecyclerView mHomePageRecyclerFileShare;
    @BindView(R.id.phone_home_scroll_container)
    SlowScrollView mPhoneHomeScrollContainer;
    @BindView(R.id.phone_home_refresh_container)
    SwipeRefreshLayout mPhoneHomeRefreshContainer;
    @BindView(R.id.phone_home_recent_empty_view)
    RelativeLayout mPhoneHomeRecentEmptyView;

    private GridLayoutManager dirsLayoutManager;
    private GridLayoutManager categoryLayoutManager;
    private GridLayoutManager recentFilesLayoutManager;
    private GridLayoutManager fileShareLayoutManager;

    private ClickableFileAdapter dirsAdapter;
    private ClickableAdapter categoryAdapter;
    private ClickableRecentAdapter recentFilesAdapter;
    private ClickableDocAdapter fileShareAdapter;

    private List<FileItem> dirs = new ArrayList<>();
    private List<FileItem> categoryItems = new ArrayList<>();
    private List<FileItem> fileShareItems = new ArrayList<>();
    private List<FileItem> recentFileItems = new ArrayList<>();

    private void initRecyclers() {
        initDirsRecycler();
        initCategoryRecycler();
        initRecentFilesRecycler();
        initFileShareRecycler();
    }

    private void initDirsRecycler() {
        // Column count comes from an integer resource, so it can differ per screen configuration.
        dirsLayoutManager = new GridLayoutManager(context, ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers), LinearLayoutManager.VERTICAL, false);
        mHomePageRecyclerDirs.setLayoutManager(dirsLayoutManager);
        dirsAdapter = new ClickableFileAdapter(dirs, context);
        dirsAdapter.setItemClickListener(this);
        mHomePageRecyclerDirs.setAdapter(dirsAdapter);
        mHomePageRecyclerDirs.setNestedScrollingEnabled(false);
        mHomePageRecyclerDirs.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initCategoryRecycler() {
        categoryLayoutManager = new GridLayoutManager(context, ResourceUtils.getIntegerRes(R.integer.category_item_numbers), LinearLayoutManager.VERTICAL, false);
        mHomePageRecyclerCategory.setLayoutManager(categoryLayoutManager);
        //noinspection ConstantConditions
        if(categoryItems != null && categoryItems.size() == 0) {
            for (int type: StoragePaths.categoryTypes) {
                // Category type 7 is represented by a ProxyCategoryFolder built over
                // StoragePaths.categoryMap; every other type gets a CategoryIndexFolder with a
                // zero count.
                if (type == 7) {
                    categoryItems.add(new ProxyCategoryFolder(type, 0, StoragePaths.categoryMap, false));
                } else {
                    categoryItems.add(new CategoryIndexFolder(type, 0, false));
                }


            }
        }
        categoryAdapter = new ClickableAdapter(categoryItems, context);
        categoryAdapter.setItemClickListener(this);
        mHomePageRecyclerCategory.setAdapter(categoryAdapter);
        mHomePageRecyclerCategory.setNestedScrollingEnabled(false);
        mHomePageRecyclerCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initRecentFilesRecycler() {
        recentFilesLayoutManager = new GridLayoutManager(context, ResourceUtils.getIntegerRes(R.integer.recent_file_item_numbers), LinearLayoutManager.VERTICAL, false);
        mHomePageRecyclerRecentFiles.setLayoutManager(recentFilesLayoutManager);
        // Unlike the other grids, recent files also take long clicks and receive the selection
        // mode.
        recentFilesAdapter = new ClickableRecentAdapter(recentFileItems, context, selectionMode);
        recentFilesAdapter.setItemClickListener(this);
        recentFilesAdapter.setItemLongClickListener(this);
        mHomePageRecyclerRecentFiles.setAdapter(recentFilesAdapter);
        mHomePageRecyclerRecentFiles.setNestedScrollingEnabled(false);
        mHomePageRecyclerRecentFiles.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initFileShareRecycler() {
        // span count is the least common multiple of the configured row numbers
        int widthAdaptationIns = DeviceUtils.lcm(context.getResources().getIntArray(R.array.phone_home_row_number));
        // The computed span count is saved under "phone_recycler_view_row_numbers". For example,
        // row numbers {2, 3} give an lcm of 6, so an item whose column count is 3 fills half a row
        // and one with 2 fills a third.
        PreferenceUtils.setInt(context, "phone_recycler_view_row_numbers", widthAdaptationIns);
        fileShareLayoutManager = new GridLayoutManager(context, widthAdaptationIns, LinearLayoutManager.VERTICAL, false);
        // The lookup reads fileShareAdapter, which is assigned only after this call; that works
        // because span sizes are asked for during layout, after setAdapter below.
        fileShareLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                FileItem item = fileShareAdapter.getItems().get(position);
                return HomeViewHolderFactory.getColumnCount(context, item);
            }
        });
        mHomePageRecyclerFileShare.setLayoutManager(fileShareLayoutManager);
        fileShareAdapter = new ClickableDocAdapter(fileShareItems, context);
        fileShareAdapter.setItemClickListener(this);
        mHomePageRecyclerFileShare.setAdapter(fileShareAdapter);
        mHomePageRecyclerFileShare.setNestedScrollingEnabled(false);
        mHomePageRecyclerFileShare.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void updateCloudState() {
        // Items are reassigned only when a host controller and the adapters exist. The notify calls are guarded
        // separately because the adapters are null until onCreateView has run.
        if (fileController != null && dirsAdapter != null) {
            dirsAdapter.setItems(dirs);
            categoryAdapter.setItems(categoryItems);
            fileShareAdapter.setItems(fileShareItems);
            recentFilesAdapter.setItems(recentFileItems);
        }
        if (dirsAdapter != null) {
            dirsAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (fileShareAdapter != null) {
            fileShareAdapter.notifyDataSetChanged();
        }
        if (recentFilesAdapter != null) {
            recentFilesAdapter.notifyDataSetChanged();
        }
        // The refresh spinner is stopped only once the selection model reports that loading has
        // finished; onRefresh starts it.
        if (fileController != null && !fileController.isLoading() && mPhoneHomeRefreshContainer != null) {
            mPhoneHomeRefreshContainer.setRefreshing(false);
        }
    }

    @Override
    public void onPageChanged(int count) {

    }

    @Override
    public void onItemClick(View view, int position, int type) {
        // Outside action mode every click opens. Inside it, type 5 toggles the item's selection,
        // type 4 scrolls without leaving the mode, and any other type ends the mode first and then
        // opens.
        if (!selectionMode.isActionModeActive()) {
            openItem(position, type);
        } else {
            if (type == 5) {
                List<FileItem> items = recentFilesAdapter.getItems();
                fileController.toggleItem(items.get(position));
                recentFilesAdapter.notifyDataSetChanged();
            } else if (type == 4) {
                openItem(position, type);
            } else {
                selectionMode.finishActionMode();
                openItem(position, type);
            }
        }
    }

    /**
     * Types 0 to 3 and 6 pick an item from the adapter for that type and open it through
     * item.open. Types 4 and 5 return early with their own handling, and an unknown type leaves
     * item null so nothing happens.
     */
    private void openItem(int position, int type) {
        FileItem item = null;
        switch (type) {
            case 0:
            case 7:
                item = dirsAdapter.getItems().get(position);
                EventStatistics.recordHomeItemClick(item);
                break;
            case 1:
                item = categoryAdapter.getItems().get(position);
                EventStatistics.recordHomeItemClick(item);
                break;
            case 2:
            case 3:
                item = fileShareAdapter.getItems().get(position);
                break;
            case 4:
                int x = 0;
                // Target is the bottom of the file share grid (category top + category height +
                // file share height), minus the height of the view fileShareLayoutManager.findViewByPosition
                // returns.
                int y = (int) (mHomePageRecyclerCategory.getY() +
                        mHomePageRecyclerCategory.getHeight() +
                        mHomePageRecyclerFileShare.getHeight() - fileShareLayoutManager.findViewByPosition(fileShareLayoutManager.findLastVisibleItemPosition()).getHeight());
                // Example: category top 400, category height 300, file share height 600 and a last
                // visible view 200 tall give y = 1100, reached over 750 ms.
                int duration = 750;
                mPhoneHomeScrollContainer.slowScrollTo(x, y, duration);
                return;
            // Recent items are opened through the context menu handler rather than item.open. The
            // item is selected first, since preview() takes no item; text and image files are
            // previewed and everything else is opened.
            case 5:
                EventStatistics.recordHomeClick(EventStatistics.recentFilesEvent);
                item = recentFilesAdapter.getItems().get(position);
                fileController.selectItem(item);
                if (item.getMimeCategory() == MimeTypeHelper.MimeCategory.COMMONTEXT ||
                        item.getMimeCategory() == MimeTypeHelper.MimeCategory.IMAGE) {
                    fileOpener.preview();
                } else {
                    fileOpener.openItem(item);
                }
                return;
            case 6:
                item = recentFilesAdapter.getItems().get(position);
                break;
        }
        if (item != null) {
            // Any exception from item.open is logged and swallowed, so a failed open leaves the
            // screen as it was.
            try {
                item.open(getActivity(), recentSource);
            } catch (Exception e) {
                DebugLog.logInfo("onAppItemClick", "Exceiption:" + e);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, int type) {
        // When isAnyMenuShown() is false, a long click starts the action mode with this item
        // selected. If nothing is selectable yet, it only shows a toast. Both paths consume the
        // event.
        if (!selectionMode.isAnyMenuShown()) {
            if (fileController.isNoneSelectable()) {
                Toast.makeText(context, R.string.recent_file_loading_tips, Toast.LENGTH_SHORT).show();
                return true;
            }
            selectionMode.onCreateActionMode();
            // The long-click listener is set only on the recent-files adapter, so the position
            // always indexes recent items.
            List<FileItem> items = recentFilesAdapter.getItems();
            fileController.selectItem(items.get(position));
            recentFilesAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private Subscription homeEventSubscription;
    private void subscribeHomeEvents() {
        // CountEvent.count selects one of four actions: 333 clears the recent list, 222 reloads it
        // and scrolls to it, 111 scrolls to the top, and 444 shows the empty view.
        homeEventSubscription = RxBus.getInstance().observe(CountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onHomeEvent((CountEvent) o);
                    }

                    public void onHomeEvent(CountEvent event) {
                        switch (event.count) {
                            case 333:
                                exitSelectionMode();
                                // The adapter gets a fresh empty list rather than recentFileItems,
                                // so that field keeps its contents until the next reload.
                                recentFilesAdapter.setItems(new ArrayList<>());
                                mPhoneHomeRecentEmptyView.setVisibility(View.GONE);
                                recentFilesAdapter.notifyDataSetChanged();
                                break;
                            case 222:
                                filterRecentFiles();
                                // Heights are measured from the current layout, before the adapter
                                // is notified. Example: grids of 200, 300, 600 and 800 give
                                // contentHeight 1900; two last visible recent views of 150 each
                                // give headerHeight 300, so the later scroll target is 1600.
                                contentHeight = mHomePageRecyclerDirs.getHeight() +
                                        mHomePageRecyclerCategory.getHeight() +
                                        mHomePageRecyclerFileShare.getHeight() +
                                        mHomePageRecyclerRecentFiles.getHeight();
                                View lastView = recentFilesLayoutManager.findViewByPosition(recentFilesLayoutManager.findLastVisibleItemPosition());
                                View prevView = recentFilesLayoutManager.findViewByPosition(recentFilesLayoutManager.findLastVisibleItemPosition()-1);
                                headerHeight = (lastView != null ? lastView.getHeight() : 0) +
                                        (prevView != null ? prevView.getHeight() : 0);

                                recentFilesAdapter.setItems(recentFileItems);
                                recentFilesAdapter.notifyDataSetChanged();
                                // Posting with zero delay runs the scroll after this event has
                                // been handled rather than inside it.
                                messageHandler.sendEmptyMessageDelayed(222, 0L);
                                break;
                            case 111:
                                mPhoneHomeScrollContainer.slowScrollTo(0, 0, 750);
                                break;
                            case 444:
                                mPhoneHomeRecentEmptyView.setVisibility(View.VISIBLE);
                                // The empty view is shown before the action mode is ended.
                                exitSelectionMode();
                                break;
                        }
                    }
                });
    }

    private void exitSelectionMode() {
        // finishActionMode is called only when a menu is showing, so calling this when no menu is
        // open does nothing.
        if (selectionMode.isAnyMenuShown()) {
            selectionMode.finishActionMode();
        }
    }

    private Subscription fileListSubscription;
    // scrolls to the recent list, reloads the recent files or asks for a new recent page
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The recent time window is read again for every message; without a saved value it
            // falls back to an integer resource.
            long recentTime = PreferenceUtils.getLongOrDefault(context,
                    "phone_home_recent_file_time",
                    (long) ResourceUtils.getIntegerRes(R.integer.default_recent_file_list_time));
            switch (msg.what) {
                // Asks the home controller for a new recent page, passing the time window, the
                // recent-file switch and the item count limit.
                case 83462347 :
                    recentSource.updateRecentPage(recentTime,
                            PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch"),
                            ResourceUtils.getIntegerRes(R.integer.recent_number_count));
                    break;
                case 1001012 :
                    // Reloads recent files directly from the current HomeListLoader and hands the
                    // result to the adapter; if the current item is not a loader, nothing changes.
                    if (recentSource.getCurrentItem() instanceof HomeListLoader) {
                        HomeListLoader loader = (HomeListLoader) recentSource.getCurrentItem();
                        recentFilesAdapter.setItems(loader.loadRecentFiles(recentTime,
                                ResourceUtils.getIntegerRes(R.integer.recent_number_count),
                                PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch")));
                        recentFilesAdapter.notifyDataSetChanged();
                    }
                    break;
                case 222 :
                    // Uses the values stored by count event 222, for example 1900 - 300 = 1600.
                    mPhoneHomeScrollContainer.slowScrollTo(0, contentHeight - headerHeight, 750);
                    break;
            }
        }
    };
    public void subscribeFileEvents() {
        // FileListEvent.position picks which list to replace: 1 local entries, 2 categories, 3
        // recent files, 4 file share items. Each list is cleared and refilled in place before its
        // adapter is notified.
        fileListSubscription = RxBus.getInstance().observeGlobal(FileListEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        onFileListEvent((FileListEvent) event);
                    }

                    public void onFileListEvent(FileListEvent event) {
                        switch (event.position) {
                            case 1 :
                                dirs.clear();
                                dirs.addAll(event.files);
                                dirsAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                categoryItems.clear();
                                categoryItems.addAll(event.files);
                                categoryAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                recentFileItems.clear();
                                recentFileItems.addAll(event.files);
                                recentFilesAdapter.notifyDataSetChanged();
                                // The empty-view update is skipped when the views are not bound.
                                if (mPhoneHomeRecentEmptyView == null) {
                                    break;
                                }
                                // The empty view is shown only when no recent files arrived and
                                // the recent-file switch is on. Zero files with the switch on
                                // gives VISIBLE; zero files with the switch off gives GONE.
                                if (event.files.size() > 0 || !PreferenceUtils.getBoolean(context,
                                        "phone_home_recent_file_switch")) {
                                    mPhoneHomeRecentEmptyView.setVisibility(View.GONE);
                                } else {
                                    mPhoneHomeRecentEmptyView.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 4 :
                                fileShareItems.clear();
                                fileShareItems.addAll(event.files);
                                fileShareAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
    }

    /**
     * Rebuilds recentFileItems from the selection model's items, keeping only those with span
     * count 5 or 6. When the recent-file switch is off, the list ends up empty.
     */
    private void filterRecentFiles() {
        List<FileItem> fileList = fileController.getItems();
        recentFileItems.clear();
        for (FileItem item: fileList) {
            if (PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch")) {
                if (item.getSpanCount() == 5
                        || item.getSpanCount() == 6) {
                    recentFileItems.add(item);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each subscription is released only if it exists and is still active.
        if (homeEventSubscription != null
                && !homeEventSubscription.isUnsubscribed()) {
            homeEventSubscription.unsubscribe();
        }
        if (fileListSubscription != null
                && !fileListSubscription.isUnsubscribed()) {
            fileListSubscription.unsubscribe();
        }
        unregisterMediaObserver();
    }


    private NavigationRefreshReceiver mediaObserver;

    public void registerMediaObserver() {
        // Any receiver already held is unregistered before a new one is created, so a second
        // onCreateView does not leave two receivers registered.
        if (mediaObserver != null) {
            LocalBroadcasts.unregisterReceiver(mediaObserver);
        }
        mediaObserver = new NavigationRefreshReceiver(this);
        LocalBroadcasts.registerReceiver(mediaObserver, NavigationRefreshReceiver.createIntentFilter());
    }

    public void unregisterMediaObserver() {
        LocalBroadcasts.unregisterReceiver(mediaObserver);
    }


    /**
     * update phone storage items
     */
    public void refreshDirs() {
        // Rebuilds the local entries from the current HomeListLoader and notifies the adapter; if
        // the current item is not a loader, the list is left untouched.
        if (recentSource.getCurrentItem() instanceof HomeListLoader) {
            HomeListLoader loader = (HomeListLoader) recentSource.getCurrentItem();
            dirs.clear();
            dirs.addAll(loader.buildLocalEntries());
            dirsAdapter.notifyDataSetChanged();
        }
    }

    public void scheduleRecentRefresh(boolean immediately, int delay) {
        if (recentSource.getCurrentItem() instanceof HomeListLoader) {
            // Posts a recent-page update only when immediately is true and
            // mPhoneHomeRefreshContainer.isRefreshing() returns true; otherwise nothing is sent.
            if (immediately && mPhoneHomeRefreshContainer.isRefreshing()) {
                messageHandler.sendEmptyMessage(83462347);
            }

        }
    }



    @Override
    public void onRefresh() {
        // The spinner stays on until updateCloudState sees that loading has finished. Any open
        // action mode is closed, then the media scan and the recent-file refresh are started
        // again.
        mPhoneHomeRefreshContainer.setRefreshing(true);
        if (selectionMode.isAnyMenuShown()) {
            selectionMode.finishActionMode();
        }
        initConfig();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the seven bound view fields; unbinder exists only after onCreateView, and the
        // Unbinder fails if it is unbound twice.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
