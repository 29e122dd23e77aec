/*
 * Hosts the phone mode's main screen: a four-page pager of home, content, cloud disk and SMB
 * fragments, plus a status-bar fragment holding the edit and option menus, all wired to the host
 * activity's selection model, home controller and context menu handler. Navigation reaches it
 * through onEntryChanged, which turns the entry's type into a page index, switches the pager and
 * asks that page to refresh. Action-mode and menu calls from the pages are forwarded to the status
 * bar and followed by cloud-state refreshes. Search callbacks drive a search-info fragment placed
 * in the activity. The remembered entry is stored on selection, restored when the fragment is
 * shown again and cleared when it is hidden.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudRootFolder;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ShareRootFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.NavigationHistory;
import com.melsavio.filemanager.views.PViewPaper;
import com.melsavio.television.adapter.TvPagerAdapter;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.EnabledEvent;
import com.melsavio.phone.views.PhoneToolBar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhone extends BaseFragment implements ActionModeCallback, NavTask,
        FragmentSearchInfo.SearchActionListener {

  private FragmentPhoneHome homeFragment;
  private FragmentPhoneContent contentFragment;
  private FragmentPhoneCloudDisk cloudDiskFragment;
  protected FragmentPhoneStatusBar statusBar;
  private FragmentPhoneSmb smbFragment;
  /**
   * Non-null only after updateSmbFragment or a search start finds the SMB page current;
   * onPageChanged, onFileUpdated, refreshList and onBackPressed use it to show or hide that page's
   * waiting tips.
   */
  FragmentPhoneSmb activeSmbFragment;
  /**
   * These three come from the host in onAttach and stay null if the host does not implement
   * ActivityHost; the methods below use them without null checks.
   */
  protected SelectionModel pathHistory;
  protected HomeController contentRepository;
  protected ContextMenuHandler navigationController;
  private Context context;
  private PViewPaper viewPager;
  private FragmentManager childFragmentManager;
  /**
   * The insertion order in setupFragments is the pager index order: home 0, content 1, cloud disk
   * 2, SMB 3. onEntryChanged and the SMB checks look pages up by this position.
   */
  private List<Fragment> fragments = new ArrayList<>();

  private FragmentSearchInfo searchInfoFragment;
  @BindView(R.id.phone_toolbar_container)
  PhoneToolBar mPhoneToolBar;
  @BindView(R.id.phone_status_bar)
  LinearLayout mStatusBarContainer;
  private Subscription subscription;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subscribing here, before any view exists, means events can arrive early; the handler checks
    // for that, and onDestroy ends the subscription.
    subscribeEvents();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.phone_main;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    if (context instanceof ActivityHost) {
      pathHistory = ((ActivityHost) context).getSelectionModel();
      contentRepository = ((ActivityHost) context).getHomeController();
      navigationController = ((ActivityHost) context).getContextMenuHandler();
    }
  }

  @Override
  protected void initOnViewCreated(Bundle savedInstanceState, View view) {
    initViews(view);
  }

  @Override
  public int getModeTitleResId() {
    return R.string.mode_phone;
  }

  @Override
  public void onEntryChanged(FileItem entry) {
    // A null entry keeps the current page. Otherwise the page starts as content and is overridden
    // by type: for a CloudRootFolder, index becomes 2, and if the pager shows page 0,
    // setCurrentPage(2, false) is called.
    int index;
    if (entry == null) {
      index = viewPager.getCurrentItem();
    } else {
      // 检测是否切换页面
      index = fragments.indexOf(contentFragment);
      if (entry instanceof HomeListLoader) {
        index = fragments.indexOf(homeFragment);
      } else if (entry instanceof CloudRootFolder) {
        index = fragments.indexOf(cloudDiskFragment);
      } else if (entry instanceof NetworkRootItem) {
        index = fragments.indexOf(smbFragment);
      }

      if (viewPager.getCurrentItem() != index) {
        // 发生页面切换
        viewPager.setCurrentPage(index, false);
      }
    }

    final Fragment fragment = fragments.get(index);

    // Only pages implementing ContentListener are refreshed. The posted onPageChanged runs after
    // this method returns and re-reads the first selected position at that time.
    if (fragment != null && (fragment instanceof ContentListener)) {
      ((ContentListener) fragment).updateCloudState();

      // 检测是否需要定位到文件夹中
      if (pathHistory.getFirstSelected() >= 0) {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            ((ContentListener) fragment).onPageChanged(pathHistory.getFirstSelected());
          }
        });
      }
    }
    // 更新顶部title和back btn的状态
    mPhoneToolBar.updateTitleBar();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning false leaves both key events unhandled by this fragment.
    return false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * Steps back one history entry and, when the host is MainActivity, marks its target cached and
   * makes it current through the activity's home controller. It returns false when back() gives
   * nothing or the host is another activity.
   */
  public boolean goBackInHistory() {
    NavigationHistory.HistoryEntry lastItem = navigationHistory.back();
    if (lastItem != null && getActivity() instanceof MainActivity) {
      lastItem.target.cached = true;
      ((MainActivity) getActivity()).getHomeController().setCurrentItem(lastItem.target, false);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean handleBack() {
    // The order matters. An open search view is dismissed first, then an open panel is closed.
    // Only when neither was open does back step through history, and the first call that returns
    // true stops the rest.
    return mPhoneToolBar.dismissSearchView() || navigationController.closePanelIfOpen() || goBackInHistory();
  }

  /**
   * findViews must run first because it sets childFragmentManager and viewPager, which
   * setupFragments and setupPagerAdapter use. The pager needs the filled fragment list before the
   * initial path is restored.
   */
  private void initViews(View view) {
    findViews(view);
    setupFragments();
    setupPagerAdapter();
    setupInitialPath();
    applyStatusBarTint();
  }

  /**
   * 初始化界面，定位到上一次的路径
   */
  private void setupInitialPath() {
    // Posted so the restore runs after view setup finishes. The remembered entry wins, then
    // MainActivity's pending path, and otherwise the recent list is loaded.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        // 恢复路径
        if (currentEntry != null) {
          contentRepository.setCurrentItem(currentEntry, true);
        } else if (getActivity() instanceof MainActivity && (((MainActivity)
            getActivity()).getPendingPath() != null)) {
          contentRepository.setCurrentItem(FileItem.fromPath(((MainActivity)
              getActivity()).getPendingPath()), true);
        } else {
          contentRepository.loadRecent(context, true);
        }
      }
    });
  }

  private void setupPagerAdapter() {
    TvPagerAdapter fragmentAdapter = new TvPagerAdapter(childFragmentManager, getContext(), fragments);
    // Four pages are at most 3 positions apart, so a limit of 5 keeps every page created whichever
    // one is shown.
    viewPager.setOffscreenPageLimit(5);
    viewPager.setAdapter(fragmentAdapter);
  }

  private void setupFragments() {
    homeFragment = FragmentPhoneHome.newInstance();
    homeFragment.setSelectionMode(this);
    contentFragment = FragmentPhoneContent.newInstance();
    cloudDiskFragment = new FragmentPhoneCloudDisk();
    statusBar = new FragmentPhoneStatusBar();
    smbFragment = FragmentPhoneSmb.newInstance();
    // The status bar's popup menu acts on the content page, and this fragment registers itself as
    // listener or navigator on the pages and on the status bar.
    statusBar.setPopupMenu(contentFragment);
    contentFragment.setToolBar(mPhoneToolBar);
    contentFragment.setListener(this);
    cloudDiskFragment.setListener(this);
    smbFragment.setNavigator(this);
    // 设置toolbar
    smbFragment.setToolBar(mPhoneToolBar);
    mPhoneToolBar.setFragmentBase(this);

    fragments.add(homeFragment);
    fragments.add(contentFragment);
    fragments.add(cloudDiskFragment);
    fragments.add(smbFragment);

    statusBar.setListener(this);

    // The status bar is not a pager page; it goes into the phone_status_bar container through the
    // child fragment manager.
    childFragmentManager.beginTransaction().replace(R.id.phone_status_bar, statusBar).commit();
  }

  private void findViews(View view) {
    childFragmentManager = getChildFragmentManager();
    viewPager = (PViewPaper) view.findViewById(R.id.fragment_container_pager);
  }

  @Override
  public void onCreateActionMode() {
    statusBar.showEditMenu();

    if (contentRepository.getCurrentItem() instanceof HomeListLoader) {
      homeFragment.updateCloudState();
    }
    contentFragment.updateCloudState();
  }

  @Override
  public void onDestroyActionMode() {
    statusBar.hideEditMenu();
    statusBar.hideRecentEditMenu();
    contentFragment.updateCloudState();
  }

  @Override
  public boolean isEditMenuShown() {
    return statusBar.isEditMenuShown();
  }

  @Override
  public void showOptionMenu() {
    statusBar.showOptionMenu();
  }

  @Override
  public void hideOptionMenu() {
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
    statusBar.hideAllMenus();
    if (contentRepository.getCurrentItem() instanceof HomeListLoader) {
      homeFragment.updateCloudState();
    }
    contentFragment.updateCloudState();
  }

  @Override
  public void hideBars() {
    statusBar.hideBars();
    if (contentRepository.getCurrentItem() instanceof HomeListLoader) {
      homeFragment.updateCloudState();
    }
    contentFragment.updateCloudState();
  }

  @Override
  public boolean isActionModeActive() {
    // Action mode counts as active exactly when the status bar's edit menu is shown.
    return statusBar.isEditMenuShown();
  }

  @Override
  public void onFileListLoaded(List<FileItem> result, final String keyword) {
    // The search-info fragment is created once and reused. It is added to search_info_container
    // only the first time, and shown again if refreshList hid it earlier.
    if (searchInfoFragment == null) {
      searchInfoFragment = new FragmentSearchInfo();
      searchInfoFragment.setListener(this);
    }

    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    if (!searchInfoFragment.isAdded()) {
      ft.add(R.id.search_info_container, searchInfoFragment);
    }
    if (searchInfoFragment.isHidden()) {
      ft.show(searchInfoFragment);
    }
    ft.commit();

    // commit is applied asynchronously, so showSearching is posted to run after the transaction
    // has attached the fragment.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        searchInfoFragment.showSearching(keyword);
      }
    });

    // A search started from the SMB page shows that page's waiting tips and remembers it.
    // onFileUpdated and refreshList hide them again.
    Fragment fragment = fragments.get(viewPager.getCurrentItem());
    if (fragment instanceof FragmentPhoneSmb) {
      activeSmbFragment = (FragmentPhoneSmb) fragment;
      activeSmbFragment.showWaitingTips();
      Toast.makeText(context, R.string.in_searching, Toast
          .LENGTH_SHORT).show();
    }
  }

  @Override
  public void onSearchProgress(List<FileItem> list, String keyword, int count) {
    // Relies on onFileListLoaded having already created searchInfoFragment.
    searchInfoFragment.updateCount(keyword, count);
  }

  @Override
  public void onFileUpdated(FileItem result, String keyword, int count) {
    searchInfoFragment.showSearchOver(keyword, count);
    if (activeSmbFragment != null) {
      activeSmbFragment.hideWaitingTips();
    }
  }

  @Override
  public void refreshList() {
    // Hides and resets the search panel only when it exists and is visible, so a repeated call
    // changes nothing.
    if (searchInfoFragment != null && !searchInfoFragment.isHidden()) {
      getActivity().getSupportFragmentManager().beginTransaction().hide(searchInfoFragment).commit();
      searchInfoFragment.resetSearching();
    }

    if (activeSmbFragment != null) {
      activeSmbFragment.hideWaitingTips();
    }
  }

  @Override
  public void onStopSearch() {
    // 重置目标路径
    if (context instanceof MainActivity) {
      ((MainActivity) context).resetNavigation();
    }
  }

  @Override
  public void onCloseSearch() {
    // Closing the search steps back one history entry, the same way a back press reaching
    // goBackInHistory does.
    goBackInHistory();
  }

  /**
   * Sets activeSmbFragment when the current page is SMB and clears it otherwise.
   */
  public void updateSmbFragment() {
    Fragment fragment = fragments.get(viewPager.getCurrentItem());
    if (fragment instanceof FragmentPhoneSmb) {
      activeSmbFragment = (FragmentPhoneSmb) fragment;
    } else {
      activeSmbFragment = null;
    }
  }

  @Override
  public void onPageChanged(final int resId) {
    updateSmbFragment();
    if (activeSmbFragment != null) {
      activeSmbFragment.showWaitingTips();

      // resId is a string resource shown as a toast only when positive, so 0 shows the waiting
      // tips alone; nothing happens when the current page is not SMB.
      if (resId > 0) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
      }
    }

  }

  @Override
  public void onBackPressed() {
    if (activeSmbFragment != null) {
      activeSmbFragment.hideWaitingTips();
    }
  }

  @Override
  public void onRefresh() {
    // Unavailable cloud entries are pruned from history first. Then a new CloudRootFolder is made
    // current, which onEntryChanged maps to the cloud disk page.
    navigationHistory.removeUnavailableCloudEntries();
    contentRepository.setCurrentItem(new CloudRootFolder(), false);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    DebugLog.logError("FragmentPhone", "onHiddenChanged");
    // Showing restores the remembered entry, or else loads the recent list, and reapplies the
    // status-bar tint. Hiding forgets the entry, so the next show loads the recent list unless
    // onEntrySelected stores a new one first.
    if (!hidden) {
      if (currentEntry != null) {
        contentRepository.setCurrentItem(currentEntry, true);
      } else {
        contentRepository.loadRecent(context, true);
      }
      applyStatusBarTint();
    } else {
      currentEntry = null;
    }
  }

  @Override
  public void onEntrySelected(FileItem entry) {
    // Computer and share roots are never remembered, so coming back to this mode from them loads
    // the recent list.
    if (entry instanceof ComputerRootFile || entry instanceof ShareRootFile) {
      currentEntry = null;
    } else if (entry instanceof CategoryIndexFolder) {
      // A category folder whose depth is in DUAL_TYPES is remembered as a ProxyCategoryFolder
      // built over StoragePaths.categoryMap, not as the folder itself.
      if (CategoryIndexFolder.DUAL_TYPES.contains(entry.depth)) {
        currentEntry = new ProxyCategoryFolder(7, 0, StoragePaths.categoryMap);
      } else {
        currentEntry = entry;
      }
    } else {
      currentEntry = entry;
    }
  }

  @Override
  public FileItem getCurrentEntry() {
    // Returns the controller's live current item, not the remembered currentEntry.
    return contentRepository.getCurrentItem();
  }

  @Override
  public FileItem getHomeEntry() {
    return contentRepository.getRecentPage(getContext());
  }

  @Override
  protected int getBackgroundColorResId() {
    return R.color.phone_tool_bar_bg_color;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  private void subscribeEvents() {
    subscription = RxBus.getInstance()
        .observe(EnabledEvent.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
          @Override
          public void call(Object o) {
            handleEnabled((EnabledEvent) o);
          }

          public void handleEnabled(EnabledEvent event) {
            // An enabled event closes the edit menus through onDestroyActionMode. It does so only
            // when this fragment is added and setupFragments has already created the status bar
            // and content page; earlier events are dropped.
            if (event.enabled && isAdded() && statusBar != null && contentFragment != null) {
              onDestroyActionMode();
            }
          }
        });
  }
}
