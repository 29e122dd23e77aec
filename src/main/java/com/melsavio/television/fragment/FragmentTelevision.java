/*
 * Hosts the television mode screen: a landscape-locked view with a shared toolbar, a status bar
 * container that starts hidden, and a pager over four child pages (content, home, cloud disk,
 * SMB). When the view is created the child fragments are built and wired to this fragment as their
 * listener, the pager gets them in list order, and a posted task restores either the remembered
 * entry or the TV home page through the HomeController. Navigation callbacks keep the pager page
 * and the remembered currentEntry in step, while action-mode and menu calls toggle the status bar
 * container together with the status bar fragment. Search callbacks drive a search info fragment
 * in the activity and the waiting tips of the SMB page, and an RxBus subscription taken in
 * onCreate and released in onDestroy closes the edit menu on enabled events.
 */
package com.melsavio.television.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudRootFolder;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ShareRootFile;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.NavigationHistory;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PViewPaper;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.EnabledEvent;
import com.melsavio.phone.fragment.BaseFragment;
import com.melsavio.phone.fragment.FragmentPhoneCloudDisk;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.phone.fragment.FragmentPhoneSmb;
import com.melsavio.phone.fragment.FragmentPhoneStatusBar;
import com.melsavio.phone.fragment.FragmentSearchInfo;
import com.melsavio.phone.views.PhoneToolBar;
import com.melsavio.television.adapter.TvPagerAdapter;
import com.melsavio.television.home.HomeItemsProvider;
import com.melsavio.television.home.UninstallAppItem;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FragmentTelevision extends BaseFragment implements ActionModeCallback, NavTask, FragmentSearchInfo.SearchActionListener {
    /**
     * These three are set in onAttach only when the host implements ActivityHost; the methods
     * below use them without null checks, so the host must implement it.
     */
    protected HomeController navigator;
    protected SelectionModel selector;
    protected ContextMenuHandler navState;
    protected FragmentPhoneStatusBar statusBar;
    @BindView(R.id.television_toolbar_container)
    PhoneToolBar mTelevisionToolbar;
    @BindView(R.id.television_status_bar)
    LinearLayout mTelevisionStatusBar;
    /**
     * The SMB page while it is current or a search started on it; refreshSmbFragment resets it
     * from the pager's current page.
     */
    FragmentPhoneSmb activeSmbFragment;

    private FragmentTelevisionHome homeFragment;
    private FragmentPhoneContent contentFragment;
    private FragmentPhoneCloudDisk cloudDiskFragment;
    private FragmentSearchInfo searchInfoFragment;
    private FragmentPhoneSmb smbFragment;
    private FragmentManager fragmentManager;
    private PViewPaper pager;
    /**
     * Pager order is content 0, home 1, cloud disk 2, SMB 3, as added in setupChildFragments;
     * onEntryChanged and the search callbacks map between entries and pages with indexOf and get
     * on this list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private Context context;

    private Subscription subscription;

    /**
     * Layout file which contains the television main view
     */
    @Override
    protected int getLayoutId() {
        return R.layout.television_main;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for toasts, TV page loading and the MainActivity check in onStopSearch.
        this.context = context;

        if (context instanceof ActivityHost) {
            this.selector = ((ActivityHost) context).getSelectionModel();
            this.navigator = ((ActivityHost) context).getHomeController();
            this.navState = ((ActivityHost) context).getContextMenuHandler();
        }
    }

    @Override
    protected void initOnViewCreated(Bundle savedInstanceState, View view) {
        // Locks the activity to landscape, either way round by sensor, before the views are set
        // up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setupViews(view);
    }

    /**
     * Once main view is inflated, we can initialize the rest of our main view
     * components
     */
    private void setupViews(View view) {
        // Order matters: bindViews sets the child manager and pager, setupChildFragments commits
        // through that manager and fills the list, setupPager hands the list to the adapter, and
        // restoreSelection comes last so its posted navigation finds the pager filled.
        bindViews(view);
        setupChildFragments();
        setupPager();
        restoreSelection();
    }

    private void bindViews(View view) {
        // The child manager makes the status bar and the pager pages belong to this fragment
        // rather than to the activity.
        fragmentManager = getChildFragmentManager();
        pager = (PViewPaper) view.findViewById(R.id.fragment_tv_container_pager);
    }

    /**
     * Creates the child fragments and wires them to the toolbar and the status bar
     */
    private void setupChildFragments() {
        homeFragment = FragmentTelevisionHome.newInstance();
        contentFragment = FragmentPhoneContent.newInstance();
        cloudDiskFragment = new FragmentPhoneCloudDisk();
        statusBar = new FragmentPhoneStatusBar();

        // The content and SMB pages share this fragment's toolbar, and the toolbar in turn reports
        // to this fragment.
        contentFragment.setToolBar(mTelevisionToolbar);
        contentFragment.setListener(this);
        cloudDiskFragment.setListener(this);
        smbFragment = FragmentPhoneSmb.newInstance();
        smbFragment.setNavigator(this);
        smbFragment.setToolBar(mTelevisionToolbar);
        mTelevisionToolbar.setFragmentBase(this);

        fragments.add(contentFragment);
        fragments.add(homeFragment);
        fragments.add(cloudDiskFragment);
        fragments.add(smbFragment);

        statusBar.setListener(this);

        // The status bar fragment is placed in its container, but the container starts hidden;
        // action-mode and option-menu calls show it.
        fragmentManager.beginTransaction().replace(R.id.television_status_bar, statusBar).commit();
        mTelevisionStatusBar.setVisibility(View.GONE);
    }

    private void setupPager() {
        TvPagerAdapter pagerAdapter = new TvPagerAdapter(fragmentManager, getContext(),
                fragments);
        // A limit of 5 exceeds the four pages, so every page stays alive while the pager is on
        // another one.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
    }

    private void restoreSelection() {
        // Posted to the current thread's queue so navigation runs after this setup pass has
        // finished and the pager has its adapter.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // currentEntry is set by onEntrySelected and cleared when this fragment is hidden;
                // without one the TV home page is loaded.
                if (currentEntry != null) {
                    navigator.setCurrentItem(currentEntry, true);
                } else {
                    navigator.loadTvPage(context, true);
                }
            }
        });
    }

    @Override
    public int getModeTitleResId() {
        return R.string.mode_television;
    }

    /**
     * Shows the pager page that belongs to the given entry and scrolls it
     * to the first selected position.
     *
     * @param entry : loaded entry/path
     **/
    @Override
    public void onEntryChanged(FileItem entry) {
        int fragmentPosition;

        // A null entry keeps the current page; otherwise content is the default, overridden by
        // home for a HomeItemsProvider, cloud disk for a CloudRootFolder and SMB for a
        // NetworkRootItem. For example a CloudRootFolder gives index 2, and the pager jumps there
        // without animation if it was elsewhere.
        if (entry == null) {
            fragmentPosition = pager.getCurrentItem();
        } else {
            fragmentPosition = fragments.indexOf(contentFragment);

            if (entry instanceof HomeItemsProvider) {
                fragmentPosition = fragments.indexOf(homeFragment);
            } else if (entry instanceof CloudRootFolder) {
                fragmentPosition = fragments.indexOf(cloudDiskFragment);
            } else if (entry instanceof NetworkRootItem) {
                fragmentPosition = fragments.indexOf(smbFragment);
            }

            if (pager.getCurrentItem() != fragmentPosition) {
                pager.setCurrentItem(fragmentPosition, false);
            }
        }

        // The chosen page, if it is a ContentListener, is refreshed and then, when the selection
        // has a first selected position of 0 or more, scrolled to it in a posted task that runs
        // after the page switch is handled.
        final Fragment fragment = fragments.get(fragmentPosition);
        if (fragment != null && fragment instanceof ContentListener) {
            ((ContentListener) fragment).updateCloudState();
            if (selector.getFirstSelected() >= 0) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ContentListener) fragment).onPageChanged(selector.getFirstSelected());
                    }
                });
            }
        }
        mTelevisionToolbar.updateTitleBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean handleBack() {
        // Back is consumed by the first step that succeeds, in this order: closing the toolbar
        // search view, closing an open panel, stepping back in history; false only if none does.
        return mTelevisionToolbar.dismissSearchView() || navState.closePanelIfOpen() || goBackInHistory();
    }

    public boolean goBackInHistory() {
        boolean res = false;

        // A null entry, or a host that is not MainActivity, leaves navigation unchanged and
        // returns false.
        final NavigationHistory.HistoryEntry entry = navigationHistory.back();

        if (entry != null && getActivity() instanceof MainActivity) {
            // The target is flagged through lastDirection before it is opened without animation.
            entry.target.lastDirection = true;
            ((MainActivity) getActivity()).getHomeController().setCurrentItem(entry.target, false);
            res = true;
        }

        return res;
    }

    @Override
    public void onRefresh() {
        // Unavailable cloud entries are dropped from history before the cloud root is reopened, so
        // back navigation does not lead to them.
        navigationHistory.removeUnavailableCloudEntries();
        navigator.setCurrentItem(new CloudRootFolder(), false);
    }

    @Override
    public void onEntrySelected(FileItem entry) {
        // Computer and share roots are not remembered, so reshowing this fragment loads the TV
        // home page instead of them.
        if (entry instanceof ComputerRootFile || entry instanceof ShareRootFile) {
            currentEntry = null;
        } else if (entry instanceof CategoryIndexFolder) {
            // Category folders whose depth is in DUAL_TYPES are remembered as a
            // ProxyCategoryFolder built from 7, 0 and the category map, not as the entry itself.
            if (CategoryIndexFolder.DUAL_TYPES.contains(entry.depth)) {
                currentEntry = new ProxyCategoryFolder(7,
                        0, StoragePaths.categoryMap);
            } else {
                currentEntry = entry;
            }
        } else {
            currentEntry = entry;
        }
    }

    @Override
    public FileItem getCurrentEntry() {
        return navigator.getCurrentItem();
    }

    @Override
    public FileItem getHomeEntry() {
        return navigator.getTvPage(getContext());
    }

    @Override
    public void onCreateActionMode() {
        EventStatistics.recordTvClick("TVRightMenu");
        // Uninstall-app entries get no edit menu: the click is still recorded but the status bar
        // stays hidden.
        if (navigator.getCurrentItem() instanceof UninstallAppItem) {
            return;
        }
        // Showing or hiding the container always goes with the matching status bar call, and the
        // content page is refreshed after each edit-mode change.
        mTelevisionStatusBar.setVisibility(View.VISIBLE);
        statusBar.showEditMenu();
        contentFragment.updateCloudState();
    }

    @Override
    public void onDestroyActionMode() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBar.hideEditMenu();
        contentFragment.updateCloudState();
    }

    @Override
    public boolean isEditMenuShown() {
        return statusBar.isEditMenuShown();

    }

    @Override
    public void showOptionMenu() {
        mTelevisionStatusBar.setVisibility(View.VISIBLE);
        statusBar.showOptionMenu();
    }

    @Override
    public void hideOptionMenu() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBar.hideOptionMenu();
    }

    @Override
    public boolean isOptionMenuShown() {
        return statusBar.isOptionMenuShown();
    }

    @Override
    public boolean isAnyMenuShown() {
        return statusBar.isOptionMenuShown() || statusBar.isEditMenuShown();
    }


    @Override
    public void finishActionMode() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBar.hideAllMenus();

        contentFragment.updateCloudState();

    }

    @Override
    public void hideBars() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBar.hideBars();
        contentFragment.updateCloudState();
    }

    @Override
    public boolean isActionModeActive() {
        // Action mode counts as active exactly while the edit menu is shown.
        return statusBar.isEditMenuShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribed in onCreate rather than with the view, so it lives through view recreation
        // until onDestroy.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        // Binds the toolbar and status bar fields to views in the layout inflated by the base
        // class.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onStopSearch() {
        // Only a MainActivity host can reset navigation; with any other host stopping the search
        // does nothing here.
        if (context instanceof MainActivity) {
            ((MainActivity) context).resetNavigation();
        }
    }

    @Override
    public void onCloseSearch() {
        // Closing the search returns to the previous history entry.
        goBackInHistory();
    }

    @Override
    public void onFileListLoaded(List<FileItem> result, final String path) {
        // The search info fragment is created once and reused; it goes into the activity's
        // fragment manager in search_info_container, not into this fragment's child manager.
        if (this.searchInfoFragment == null) {
            this.searchInfoFragment = new FragmentSearchInfo();
            this.searchInfoFragment.setListener(this);
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Added only on first use and shown only when hidden, so repeated searches reuse one
        // instance without adding it twice.
        if (!this.searchInfoFragment.isAdded()) {
            transaction.add(R.id.search_info_container, this.searchInfoFragment);
        }
        if (this.searchInfoFragment.isHidden()) {
            transaction.show(this.searchInfoFragment);
        }
        transaction.commit();
        // showSearching is posted so it runs after the commit, which the fragment manager applies
        // asynchronously.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchInfoFragment.showSearching(path);
            }
        });
        Fragment fragment = fragments.get(pager.getCurrentItem());
        // A search started on the smb page shows that page's waiting tips. activeSmbFragment is
        // remembered so later callbacks can hide them again.
        if (fragment instanceof FragmentPhoneSmb) {
            activeSmbFragment = (FragmentPhoneSmb) fragment;
            activeSmbFragment.showWaitingTips();
            Toast.makeText(context, R.string.in_searching, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSearchProgress(List<FileItem> result, String path, int totalCount) {
        // Relies on onFileListLoaded having run first, since that is where searchInfoFragment is
        // created.
        this.searchInfoFragment.updateCount(path, totalCount);
    }

    @Override
    public void onFileUpdated(FileItem mRebuildItem, String path, int totalCount) {
        // End of search: the final count is shown and the SMB waiting tips are hidden if a search
        // started there.
        this.searchInfoFragment.showSearchOver(path, totalCount);
        if (activeSmbFragment != null) {
            activeSmbFragment.hideWaitingTips();
        }
    }


    @Override
    public void refreshList() {
        // The search panel is hidden and reset only if it exists and is showing.
        if (searchInfoFragment != null && !searchInfoFragment.isHidden()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(searchInfoFragment).commit();
            searchInfoFragment.resetSearching();
        }
        if (activeSmbFragment != null) {
            activeSmbFragment.hideWaitingTips();
        }
    }

    public void refreshSmbFragment() {
        // The field follows the current page. It is cleared when the pager is not on the smb
        // page.
        Fragment fragment = fragments.get(pager.getCurrentItem());
        if (fragment instanceof FragmentPhoneSmb) {
            activeSmbFragment = (FragmentPhoneSmb) fragment;
        } else {
            activeSmbFragment = null;
        }
    }

    @Override
    public void onPageChanged(int messageRes) {
        // The tips and toast apply only when the current page is the SMB page, and messageRes is
        // treated as a string resource shown only when positive.
        refreshSmbFragment();
        if (this.activeSmbFragment != null) {
            this.activeSmbFragment.showWaitingTips();
            if (messageRes > 0) {
                Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.activeSmbFragment != null) {
            this.activeSmbFragment.hideWaitingTips();
        }
    }

    @Override
    protected int getBackgroundColorResId() {
        return 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing again repeats the restoreSelection navigation at once; hiding forgets
        // currentEntry, so the next show loads the TV home page unless an entry is selected in
        // between.
        DebugLog.logInfo("FragmentTelevision", "onHiddenChanged");
        if (!hidden) {
            if (currentEntry != null) {
                navigator.setCurrentItem(currentEntry, true);
            } else {
                navigator.loadTvPage(context, true);
            }
        } else {
            currentEntry = null;
        }
    }


    private void subscribeEvents() {
        // Events are delivered on the main thread because handling them changes views.
        subscription = RxBus.getInstance()
                .observe(EnabledEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object object) {
                        handleEnabledEvent((EnabledEvent) object);
                    }

                    public void handleEnabledEvent(EnabledEvent event) {
                        // Only enabled events act, hiding the status bar and edit menu as
                        // onDestroyActionMode does; disabled events are ignored.
                        if (event.enabled) {
                            onDestroyActionMode();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribes only a subscription that exists and is still active.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
