/*
 * A LinearLayout title bar that shows one of a home bar, a secondary-page bar, a television bar or
 * an inline search box, chosen by the type of the HomeController's current item. The constructor
 * inflates the layout, binds the views and takes the HomeController from an ActivityHost context;
 * setFragmentBase must then supply the fragment used for back presses and action mode. Clicks on
 * the bound buttons all arrive at onClick, which opens popup menus, starts the about screen,
 * switches display mode or navigates. Text entered in the search box goes to performSearch, which
 * sets an AliasFile built from the query as the new current item.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PEditText;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.fragment.BaseFragment;
import com.melsavio.phone.menu.SettingsMenuHandler;
import com.melsavio.phone.menu.ToolbarMoreMenu;
import com.melsavio.television.activity.TVAboutActivity;
import com.melsavio.television.home.HomeItemsProvider;
import com.melsavio.television.home.UninstallAppItem;
import com.shehabic.droppy.DroppyClickCallbackInterface;

import java.io.File;

/**
 * The focus and editor-action listener roles serve the search box and are registered in
 * bindSearchListeners; the Cancelable callbacks do nothing.
 */
public class PhoneToolBar extends LinearLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener,Cancelable, PEditText.EditTextListener {

    @BindView(R.id.phone_home_page_search)
    FrameLayout mPhoneHomePageSearch;

    @BindView(R.id.phone_home_page_label)
    TextView mPhoneHomePageLabel;

    @BindView(R.id.phone_home_page_settings)
    LinearLayout mPhoneHomePageSettings;

    @BindView(R.id.phone_home_page_titlebar)
    LinearLayout mPhoneHomePageTitlebar;


    @BindView(R.id.phone_second_page_backward)
    LinearLayout mPhoneSecondPageBackward;

    @BindView(R.id.phone_second_page_label)
    TextView mPhoneSecondPageLabel;

    @BindView(R.id.phone_second_page_backhome)
    ImageButton mPhoneSecondPageBackhome;

    @BindView(R.id.phone_second_page_more)
    ImageButton mPhoneSecondPageMore;

    @BindView(R.id.phone_second_page_titlebar)
    FrameLayout mPhoneSecondPageTitlebar;
    @BindView(R.id.phone_home_page_img_search2)
    ImageView mPhoneHomePageImgSearch2;
    @BindView(R.id.phone_home_page_text_search2)
    PEditText mPhoneHomePageTextSearch2;
    @BindView(R.id.phone_home_page_cancel_search)
    ImageView mPhoneHomePageCancelSearch;
    @BindView(R.id.phone_home_page_search_view)
    FrameLayout mPhoneHomePageSearchView;
    @BindView(R.id.waiting_tips)
    ProgressBar mWaitingTips;

    @BindView(R.id.television_icon_title)
    LinearLayout mTelevisionIconTitle;

    @BindView(R.id.tv_home_mode_switch)
    Button mTvHomeModeSwitch;

    @BindView(R.id.tv_home_infomation)
    ImageButton mTvHomeInfomation;

    @BindView(R.id.television_tool_bar)
    LinearLayout mTelevisionToolBar;

    @BindView(R.id.tv_content_divider)
    View mTvContentDivider;

    /**
     * Stays null when the context is not an ActivityHost; of the methods here, only performSearch
     * tests it for null.
     */
    private HomeController pageNavigator;
    private Context context;
    /**
     * Set only by setFragmentBase, and only when the fragment implements ActionModeCallback;
     * goHome reads it.
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Passed as both the menu source and the click callback for the settings popup.
     */
    public SettingsMenuHandler popupHelper;
    private DroppyClickCallbackInterface droppyCallback;
    /**
     * Backs the more popup; it is created once in the constructor and receives the fragment's
     * ActionModeCallback later.
     */
    public ToolbarMoreMenu phoneController;
    /**
     * Receives back presses from the phone_second_back button.
     */
    private BaseFragment fragmentBase;

    /**
     * Only calls super, so inflation and binding are skipped: with this constructor every view
     * field, popupHelper and phoneController stay null.
     */
    public PhoneToolBar(Context context) {
        super(context);
    }

    /**
     * Order matters: the layout is inflated before ButterKnife.bind(this), and both run before
     * bindSearchListeners, which dereferences mPhoneHomePageTextSearch2. When context is not an
     * ActivityHost, pageNavigator stays null and ToolbarMoreMenu is built with that null.
     */
    public PhoneToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        popupHelper = new SettingsMenuHandler(this.context);
        // attachToRoot true adds the inflated children straight to this layout, which is the tree
        // that ButterKnife.bind(this) searches.
        LayoutInflater.from(context).inflate(R.layout.phone_titlebar, this, true);
        ButterKnife.bind(this);
        bindSearchListeners();

        if (context instanceof ActivityHost) {
            pageNavigator = ((ActivityHost) context).getHomeController();
        }

        phoneController = new ToolbarMoreMenu(pageNavigator, this.context);
    }

    /**
     * Registers this toolbar for focus changes, which show or hide the keyboard, and for editor
     * actions, which run the search.
     */
    private void bindSearchListeners() {
        mPhoneHomePageTextSearch2.setOnFocusChangeListener(this);
        mPhoneHomePageTextSearch2.setOnEditorActionListener(this);
    }

    /**
     * Shows the waiting progress bar; hideWaitingTips hides it.
     */
    public void showWaitingTips() {
        if (mWaitingTips != null) {
            mWaitingTips.setVisibility(VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar takes no space; the null check lets this run after
     * unbind.
     */
    public void hideWaitingTips() {
        if (mWaitingTips != null) {
            mWaitingTips.setVisibility(GONE);
        }
    }

    /**
     * Chooses the visible bar from the current item's type, checked in this order: HomeListLoader
     * shows the home bar, HomeItemsProvider the television bar, UninstallAppItem the secondary bar
     * without home and more buttons, and anything else the secondary bar with both. Every branch
     * hides the search box, so this also closes a search.
     */
    public void updateTitleBar() {
        FileItem pageContent = pageNavigator.getCurrentItem();
        if (pageContent instanceof HomeListLoader) {
            mPhoneHomePageTitlebar.setVisibility(View.VISIBLE);
            mPhoneSecondPageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            // Clears leftover query text when returning to the home bar.
            mPhoneHomePageTextSearch2.setText("");
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            mPhoneHomePageLabel.setText(R.string.phone_title_label_home_page);


        } else if (pageContent instanceof HomeItemsProvider) {
            mTelevisionToolBar.setVisibility(View.VISIBLE);
            mTvHomeModeSwitch.setTextColor(context.getResources().getColorStateList(R.color.tv_home_text_selector));
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mPhoneSecondPageTitlebar.setVisibility(View.GONE);
            mPhoneHomePageSearchView.setVisibility(View.GONE);
        } else if (pageContent instanceof UninstallAppItem) {
            mPhoneSecondPageTitlebar.setVisibility(View.VISIBLE);
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            // The uninstall page hides home and more; the last branch shows them again, so moving
            // between page types leaves the buttons right.
            mPhoneSecondPageBackhome.setVisibility(GONE);
            mPhoneSecondPageMore.setVisibility(GONE);
            mPhoneSecondPageLabel.setText(pageContent.getName());

        } else {
            mPhoneSecondPageTitlebar.setVisibility(View.VISIBLE);
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageTextSearch2.setText("");
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            if (mPhoneSecondPageBackhome.getVisibility() == GONE) {
                mPhoneSecondPageBackhome.setVisibility(VISIBLE);
            }
            if (mPhoneSecondPageMore.getVisibility() == GONE) {
                mPhoneSecondPageMore.setVisibility(VISIBLE);
            }

            // performSearch sets AliasFile items as current, so search results get the fixed
            // search label instead of an item name.
            if (pageContent instanceof AliasFile) {
                mPhoneSecondPageLabel.setText(R.string.search);
            } else {
                mPhoneSecondPageLabel.setText(pageContent.getName());
            }
        }
    }

    /**
     * Must run before back or home is clicked. A fragment that is not an ActionModeCallback leaves
     * any earlier callback in place on both this toolbar and the more menu.
     */
    public void setFragmentBase(BaseFragment fragmentBase) {
        this.fragmentBase = fragmentBase;
        if (fragmentBase instanceof ActionModeCallback) {
            phoneController.setListener((ActionModeCallback) fragmentBase);
            this.actionModeCallback = (ActionModeCallback) fragmentBase;
        }
    }

    /**
     * isSearching only chooses the top padding, the phone_search_view_padding_top size or 0.
     * Either way both phone bars are hidden and the search box is shown and focused, and that
     * focus change reaches onFocusChange, which brings up the keyboard.
     */
    public void showSearchView(boolean isSearching) {
        if (isSearching) {
            mPhoneHomePageSearchView.setPadding(
                    mPhoneHomePageSearchView.getPaddingLeft(),
                    context.getResources().getDimensionPixelSize(R.dimen.phone_search_view_padding_top),
                    mPhoneHomePageSearchView.getPaddingRight(),
                    mPhoneHomePageSearchView.getPaddingBottom()
            );
        } else {
            mPhoneHomePageSearchView.setPadding(
                    mPhoneHomePageSearchView.getPaddingLeft(),
                    0,
                    mPhoneHomePageSearchView.getPaddingRight(),
                    mPhoneHomePageSearchView.getPaddingBottom()
            );
        }
        mPhoneSecondPageTitlebar.setVisibility(View.GONE);
        mPhoneHomePageTitlebar.setVisibility(View.GONE);
        mPhoneHomePageSearchView.setVisibility(View.VISIBLE);
        mPhoneHomePageTextSearch2.requestFocus();
    }

    /**
     * Returns true only if the search box was visible, so callers can tell whether anything was
     * closed; updateTitleBar does the reset by hiding the box and restoring the bar for the
     * current page.
     */
    public boolean dismissSearchView() {
        boolean hide = false;
        if (mPhoneHomePageSearchView.getVisibility() == VISIBLE) {
            updateTitleBar();
            hide = true;
        }
        return hide;
    }

    /**
     * The id list must match the views the binder attaches listeners to; the switch dispatches on
     * the same ids, and any other id does nothing.
     */
    @OnClick({R.id.phone_home_page_settings, R.id.phone_home_page_search, R.id.phone_second_back,
            R.id.phone_second_page_backhome, R.id.phone_second_page_more, R.id.phone_home_page_cancel_search,
            R.id.tv_home_mode_switch, R.id.tv_home_infomation})
    public void onClick(View view) {
        int offsetX;
        int offsetY;
        switch (view.getId()) {
            case R.id.tv_home_mode_switch:
                EventStatistics.recordTvHomeClick("TVConmodel");
                ((MainActivity) context).displayMode.switchTo(context, 1);
                break;
            case R.id.tv_home_infomation:
                EventStatistics.recordTvHomeClick("TVAbout");
                Intent intentInfomationPage = new Intent(view.getContext(), TVAboutActivity.class);
                view.getContext().startActivity(intentInfomationPage);
                break;
            case R.id.phone_home_page_settings:
                // anchor the popup right below the clicked view
                offsetX = 0;
                offsetY = 0;
                if (view != null) {
                    // Example: a view 48 px tall at screen position (100, 200), with toolbar
                    // padding 8 top and 4 bottom, gives x = 100 and y = 200 + 48 + 12 = 260.
                    offsetY += view.getMeasuredHeight() + (getPaddingTop() + getPaddingBottom());
                    int[] location=new int[2];
                    view.getLocationOnScreen(location);
                    offsetX+=location[0];
                    offsetY+=location[1];
                }
                else {
                    int[] location=new int[2];
                    getLocationOnScreen(location);
                    offsetX+=location[0];
                    offsetY+=location[1];
                }
                PopupMenuHelper.showPopupMenu(context, view, offsetX, offsetY, popupHelper, popupHelper);
                break;
            case R.id.phone_home_page_search:
                showSearchView(true);
                break;
            case R.id.phone_second_back:
                EventStatistics.recordPhoneClick("PhoneClickBack");
                // fragmentBase is set only by setFragmentBase, so that call must come first.
                fragmentBase.handleBack();
                break;
            case R.id.phone_second_page_backhome:
                goHome();
                break;
            case R.id.phone_second_page_more:
                pageNavigator.addCurrentToRecentSmb();
                offsetX = 0;
                offsetY = 0;
                if (view != null) {
                    offsetY += view.getMeasuredHeight() + (getPaddingTop() + getPaddingBottom());
                    int[] location=new int[2];
                    view.getLocationOnScreen(location);
                    offsetX+=location[0];
                    offsetY+=location[1];
                }
                else {
                    int[] location=new int[2];
                    getLocationOnScreen(location);
                    offsetX+=location[0];
                    offsetY+=location[1];
                }
                // The more popup uses droppyCallback, which stays null until
                // setDroppyClickCallbackInterface is called, and phoneController.
                // addCurrentToRecentSmb runs before the popup is shown.
                PopupMenuHelper.showPopupMenu(context, view,offsetX,offsetY, droppyCallback, phoneController);
                break;
            case R.id.phone_home_page_cancel_search:
                // The boolean result is not used here.
                dismissSearchView();
                break;
        }
    }

    /**
     * Any active action mode is ended first, then the page reloads according to displayMode. Modes
     * other than 3 and 4 only end the action mode. Requires actionModeCallback to be set through
     * setFragmentBase with an ActionModeCallback, and context to be a MainActivity.
     */
    private void goHome() {
        EventStatistics.recordPhoneClick("PhoneClickHome");
        if (actionModeCallback.isEditMenuShown()) {
            actionModeCallback.onDestroyActionMode();
        }
        if (((MainActivity) context).displayMode.getCurrentType() == 3) {
            pageNavigator.loadRecent(context, true);
        } else if (((MainActivity) context).displayMode.getCurrentType() == 4) {
            pageNavigator.loadTvPage(context, true);
        }
    }

    /**
     * The keyboard is toggled 200 ms later through the view's message queue, using the focus state
     * captured at the change, not the state when the Runnable runs.
     */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFocus) {
                    DeviceUtils.showSoftInput(view);
                } else {
                    DeviceUtils.hideSoftInput(view);
                }
            }
        }, 200);
    }

    /**
     * The click is recorded before any check, so empty or ignored searches are counted too. A
     * search runs only when the current item reports canRename; the query then wraps, in the order
     * of the checks, the owner of the current search, the storage root on the home page, or the
     * current item itself.
     */
    public void performSearch(String query) {
        EventStatistics.recordPhoneClick("PhoneClickSearch");
        if (TextUtils.isEmpty(query) || pageNavigator == null) {
            return;
        }

        FileItem root = pageNavigator.getCurrentItem();
        if (root == null || !root.canRename) {
            return;
        }

        // The keyboard is hidden even when the query matches the current keyword and nothing else
        // changes.
        DeviceUtils.hideSoftInput(mPhoneHomePageTextSearch2);
        if (root instanceof AliasFile) {
            if (query.equals(((AliasFile) root).getKeyword())) {
                // 搜索内容和当前目录一致，忽略本次搜索
            } else {
                // 在搜索目录中搜索
                pageNavigator.setCurrentItem(new AliasFile(((AliasFile) root).getOwner(), query), true);
            }
        } else if (root instanceof HomeListLoader) {
            // On the home page the search runs over AppSettings.storageRoot, wrapped as a local
            // file.
            ProxyLocalFile fileItem = new ProxyLocalFile(new File(AppSettings.storageRoot));
            pageNavigator.setCurrentItem(new AliasFile(fileItem, query), true);
        } else {
            pageNavigator.setCurrentItem(new AliasFile(root, query), true);
        }
    }

    /**
     * Returns true when the action is consumed: the Done action, or an Enter key event, runs the
     * search on the trimmed text. Any other key, or a null event with another action id, returns
     * false and is left to the system. Example: a hardware Enter comes with action id IME_NULL and
     * a KEYCODE_ENTER event, so it still searches.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch(v.getText().toString().trim());
        } else if (event != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    performSearch(v.getText().toString().trim());
                    break;
                default:
                    handled = false;
                    break;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Both Cancelable callbacks are empty and getPreTask always returns null, so task progress
     * never changes the toolbar.
     */
    @Override
    public void onTaskStarted(CancellableTask task) {

    }

    @Override
    public void onTaskFinished(CancellableTask task) {

    }

    public CancellableTask getPreTask() {
        return null;
    }

    /**
     * Can be called at any time; the more popup reads the current value on each click.
     */
    public void setDroppyClickCallbackInterface(DroppyClickCallbackInterface droppyCallback) {
        this.droppyCallback = droppyCallback;
    }
}
