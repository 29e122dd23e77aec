/*
 * Builds the file browser's top toolbar from the tool_bar layout and turns button clicks into
 * calls on a ToolBarListener that is set after construction. It holds two search fields: an inline
 * one inside the normal view, and a second one in a separate search view that is used when the
 * inline field is hidden for lack of room. setSearchMode swaps the two views, while
 * updateSearchVisibility, setSearchVisible and onSizeChanged decide whether the inline field is
 * shown. A typed key goes from onEditorAction to doSearch, which passes it to the listener and
 * copies it into both fields. An optional ToolBarForSelectFile registered with setBrother is kept
 * in step for search mode, view type, navigation buttons and enabled state.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ListState;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.menus.ViewTypeMenu;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.phone.menu.SettingsMenuHandler;

public class MainToolBar extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, PEditText.EditTextListener {
    /**
     * Kept from initViews for resource lookups, preferences, menus and the MainActivity checks in
     * onClick.
     */
    private Context context;

    /**
     * Values are written to preferences with toString and read back with valueOf in
     * getViewShowType, so renaming a constant makes previously stored values fail to parse.
     */
    public enum ViewShowType {
        /**
         * 详细的list
         */
        LIST,
        /**
         * grid形式
         */
        GRID,
        /**
         * 简单的list
         */
        SIMPLE_LIST
    }

    /**
     * Receives every toolbar action; onClick forwards clicks here, and updateNavButtons asks the
     * two disabled queries to choose the arrow icons and enabled states.
     */
    public interface ToolBarListener {
        /**
         * 回退一级
         */
        boolean goBack();

        /**
         * 前进一级
         */
        void goForward();

        /**
         * true when there is nothing to go back to
         */
        boolean isBackDisabled();

        /**
         * true when there is nothing to go forward to
         */
        boolean isForwardDisabled();

        void onAddToCollection();

        /**
         * 更新到上级目录
         */
        void onUpFolder();

        /**
         * 分享
         */
        void onShare();

        /**
         * 刷新
         */
        void onRefresh();

        void showListView(boolean forceRefresh, boolean toSave);

        void showGridView(boolean forceRefresh, boolean toSave);

        /**
         * 执行搜索
         */
        void onSearch(String key);

        void onMore();

        void showSimpleListView(boolean forceRefresh, boolean toSave);

        void onFoldNavigation();

        void onSelectNone();
    }

    private LinearLayout toolLayout;
    private LinearLayout searchLayout;
    private View toolbarSpace;

    private ImageButton classicalHomeSwitch;
    /**
     * Browsing state passed to the constructor; it may be null, and each use here checks for that
     * before asking about mode or small-screen portrait.
     */
    private ListState browseState;
    private LinearLayout searchButtonLayout;
    public SettingsMenuHandler menuHelper;

    public ViewTypeMenu viewTypeMenu;

    /**
     * Null until setToolBarListener is called; onClick returns early while it is null.
     */
    private ToolBarListener toolBarListener;
    private PathNavigator nodeInfo;

    boolean searchFocusable = true;
    boolean searchVisible = true;
    private View searchView;
    private View normalView;

    public MainToolBar(Context context, ListState infoList) {
        this(context, null, infoList);
    }

    private ImageButton goBackButton, goForwardButton, upFolderButton, settingButton, viewTypeButton, refreshButton, moreButton;

    private ImageView searchIcon;
    private EditText searchEdit;
    private EditText searchEdit2;

    public MainToolBar(Context context, AttributeSet attrs, ListState infoList) {
        super(context, attrs);
        initViews(context, infoList);
    }

    /**
     * The steps run in order. The layout is inflated before any findViewById, browseState is
     * assigned before updateSearchVisibility reads it, and the search fields are wired before
     * setSearchMode(true) starts the bar in its normal view.
     */
    protected void initViews(Context context, ListState infoList) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.tool_bar, this, true);
        normalView = findViewById(R.id.normal_view);
        searchView = findViewById(R.id.search_view);
        // In mode 1 (pick a folder), the setting and share buttons are hidden.
        if (infoList != null && 1 == infoList.getMode()) {
            findViewById(R.id.setting).setVisibility(View.GONE);
            findViewById(R.id.share).setVisibility(View.GONE);
        }
        // The share button gets its click handler even when mode 1 has hidden it; a hidden view
        // simply receives no clicks.
        findViewById(R.id.share).setOnClickListener(this);
        goBackButton = (ImageButton) findViewById(R.id.go_back);
        goBackButton.setOnClickListener(this);

        goForwardButton = (ImageButton) findViewById(R.id.go_forward);
        goForwardButton.setOnClickListener(this);

        upFolderButton = (ImageButton) findViewById(R.id.go_upfolder);
        upFolderButton.setOnClickListener(this);

        settingButton = (ImageButton) findViewById(R.id.setting);
        settingButton.setOnClickListener(this);

        moreButton = (ImageButton) findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        refreshButton = (ImageButton) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        classicalHomeSwitch = (ImageButton) findViewById(R.id.classical_home_mode_switch);
        classicalHomeSwitch.setOnClickListener(this);
        // The home switch is shown only when the device's own mode is 4 (TV), the value passed to
        // switchTo on click.
        if (context instanceof MainActivity) {
            if (((MainActivity) context).displayMode.getSelectedType() == 4) {
                classicalHomeSwitch.setVisibility(VISIBLE);
            }
        }

        viewTypeButton = (ImageButton) findViewById(R.id.view_type);
        viewTypeButton.setOnClickListener(this);

        menuHelper = new SettingsMenuHandler(context);
        if (getViewShowType("VIEW:SHOW:TYPE:PORTRAIT") == null) {
            if(getResources().getBoolean(R.bool.is_small_screen)) {
                PreferenceUtils.setString(context, "VIEW:SHOW:TYPE:PORTRAIT", ViewShowType.SIMPLE_LIST.toString());
            } else {
                PreferenceUtils.setString(context, "VIEW:SHOW:TYPE:PORTRAIT", ViewShowType.LIST.toString());
            }
        }
        if (getViewShowType("VIEW:SHOW:TYPE:LAND") == null) {
            PreferenceUtils.setString(context, "VIEW:SHOW:TYPE:LAND", ViewShowType.LIST.toString());
        }
        // The category key is the only one of these four keys that getViewShowType reads from
        // preferences, so with nothing stored it is seeded with GRID and later reads return GRID
        // instead of null.
        if (getViewShowType("VIEW:SHOW:TYPE:CATEGORY") == null) {
            PreferenceUtils.setString(context, "VIEW:SHOW:TYPE:CATEGORY", ViewShowType.GRID.toString());
        }
        if (getViewShowType("VIEW:SHOW:TYPE:PHOENIXOS") == null) {
            PreferenceUtils.setString(context, "VIEW:SHOW:TYPE:PHOENIXOS", ViewShowType.GRID.toString());
        }

        searchButtonLayout = (LinearLayout) findViewById(R.id.search);
        searchButtonLayout.setOnClickListener(this);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchIcon.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.text_search);
        ((PEditText) searchEdit).setListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.setCursorVisible(false);
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.setOnEditorActionListener(this);
        // The inline field starts out unfocusable, so a touch only reaches onClick; the search and
        // text_search cases make it focusable just before asking for focus.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);

        findViewById(R.id.img_search2).setOnClickListener(this);
        findViewById(R.id.cancel_search).setOnClickListener(this);
        searchEdit2 = (EditText) findViewById(R.id.text_search2);
        ((PEditText) searchEdit2).setListener(this);
        searchEdit2.setOnFocusChangeListener(this);
        searchEdit2.setOnEditorActionListener(this);

        // Assigned here rather than at the top because updateSearchVisibility on the next line is
        // the first reader.
        this.browseState = infoList;
        updateSearchVisibility();
        setSearchMode(true);

        toolLayout = (LinearLayout) findViewById(R.id.tool_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        toolbarSpace = findViewById(R.id.toolbar_space);
        updateToolbarSizes();
        // In desktop mode the spacer is shown and both layouts keep their inflated parameters.
        // Otherwise each gets zero width and a weight from resources, so they split the row; with
        // weights 3 and 1 the tool layout gets three quarters of the width.
        if (DeviceUtils.isDesktopMode()) {
            toolbarSpace.setVisibility(VISIBLE);
        } else {
            toolbarSpace.setVisibility(GONE);
            android.widget.LinearLayout.LayoutParams lp_tool = new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getInteger(R.integer.tool_layout_weight));
            toolLayout.setLayoutParams(lp_tool);
            android.widget.LinearLayout.LayoutParams lp_search = new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getInteger(R.integer.search_layout_weight));
            searchLayout.setLayoutParams(lp_search);
        }
    }

    float minSearchWidth;
    float compactWidth;
    float fullWidth;

    /**
     * Recomputes the threshold widths in pixels from dimension resources. minSearchWidth is one
     * icon, two divider lines, the search icon and the edit field; with 40, 1, 24 and 200 it is 40
     * + 2 + 24 + 200 = 266. onSizeChanged compares the search layout against it.
     */
    public void updateToolbarSizes() {
        Resources res = context.getResources();
        minSearchWidth = res.getDimension(R.dimen.toolbar_icon_size) + res.getDimension(R.dimen.toolbar_line_width) * 2
                + res.getDimension(R.dimen.toolbar_search_icon_width) + res.getDimension(R.dimen.search_edit_text_width);

        compactWidth = res.getDimension(R.dimen.toolbar_icon_size) + res.getDimension(R.dimen.toolbar_search_icon_width);
        // The left and right margins plus five toolbar icon sizes; with margins of 8 each and
        // icons of 40 that is 8 + 8 + 200 = 216.
        fullWidth = res.getDimension(R.dimen.tool_bar_margin_right)
                + (res.getDimension(R.dimen.tool_bar_margin_left) + res.getDimension(R.dimen.toolbar_icon_size) * 5);
    }

    /**
     * The flag reads inverted: true shows the normal view and hides the search view, and false
     * opens the search view. The same flag is passed on to the sibling bar so both bars switch
     * together.
     */
    public void setSearchMode(boolean visible) {
        if (visible) {
            normalView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        } else {
            normalView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            // In desktop mode the second field gets the fixed search_edit_text_width in pixels
            // instead of its inflated width.
            if (DeviceUtils.isDesktopMode()) {
                searchEdit2.setLayoutParams(new LinearLayout.LayoutParams(
                        context.getResources().getDimensionPixelSize(R.dimen.search_edit_text_width), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if(siblingBar != null) {
            siblingBar.setSearchMode(visible);
        }
    }

    /**
     * 显示/隐藏搜素框
     */
    public void setSearchVisible(boolean visible) {
        // The icon chosen here is later swapped by onFocusChange. While the inline field is shown
        // but unfocused it uses search_disable; once it takes focus it uses search.
        if (visible) {
            searchEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.last_yline).setVisibility(View.VISIBLE);
            findViewById(R.id.pre_yline).setVisibility(View.VISIBLE);
            searchIcon.setImageResource(R.drawable.search_disable);
            
        } else {
            searchEdit.setVisibility(View.GONE);
            findViewById(R.id.last_yline).setVisibility(View.GONE);
            findViewById(R.id.pre_yline).setVisibility(View.GONE);
            searchIcon.setImageResource(R.drawable.search);
        }
    }

    /**
     * Run once from initViews; onSizeChanged can later override the result when the search layout
     * turns out narrower than minSearchWidth.
     */
    public void updateSearchVisibility() {
        // The inline field is hidden on a small screen in portrait.
        if (browseState != null && browseState.isSmallScreenPortrait()) {
            setSearchVisible(false);
        } else {
            setSearchVisible(true);
        }
    }

    public void setToolBarListener(ToolBarListener l) {
        this.toolBarListener = l;
    }

    public void setNodeListener(PathNavigator l) {
        this.nodeInfo = l;
    }

    private ToolBarForSelectFile siblingBar;

    public void setBrother(ToolBarForSelectFile toolBar) {
        this.siblingBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        // Every click, including the search field, search icon and cancel, is ignored until a
        // listener is set. doSearch() goes through here too.
        if (toolBarListener == null) {
            return;
        }
        // Dispatch by view id; each case forwards to the listener or changes the search fields.
        switch (v.getId()) {
            case R.id.more:
                toolBarListener.onMore();
                break;
            case R.id.setting: {
                int[] viewPaths = new int[2];
                int menuY;
                if (v != null) {
                    // The menu is anchored under the clicked button. Its y is the button's height
                    // plus the toolbar's top and bottom padding plus the button's screen y. A
                    // button at screen (100, 40) with height 48 and padding 4 and 4 opens the menu
                    // at (100, 96).
                    menuY = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                    v.getLocationOnScreen(viewPaths);
                } else {
                    getLocationOnScreen(viewPaths);
                    menuY = 0;
                }
                int menuX = viewPaths[0];
                menuY += viewPaths[1];
                PopupMenuHelper.showPopupMenu(context, v, menuX, menuY, menuHelper, menuHelper);
                break;
            }
            case R.id.go_back:
                // The click is recorded before the disabled check, so it is counted even when
                // there is nothing to go back to.
                EventStatistics.recordClickEvent("ClassicalClickBack");
                if (!toolBarListener.isBackDisabled()) {
                    toolBarListener.goBack();
                    // Re-reads both disabled states after navigating, so the arrows match the new
                    // history position.
                    updateNavButtons();
                }
                break;
            case R.id.go_forward:
                if (!toolBarListener.isForwardDisabled()) {
                    toolBarListener.goForward();
                    updateNavButtons();
                }
                break;
            case R.id.go_upfolder:
                toolBarListener.onUpFolder();
                break;
            case R.id.refresh:
                toolBarListener.onRefresh();
                break;
            case R.id.share:
                toolBarListener.onShare();
                break;
            case R.id.view_type: {
                // The menu is built on the first click from the state, navigator and listener held
                // at that moment, then reused for later clicks.
                if (viewTypeMenu == null) {
                    viewTypeMenu = new ViewTypeMenu(context, browseState, nodeInfo, toolBarListener);
                }
                int[] viewPaths = new int[2];
                int menuY;
                if (v != null) {
                    menuY = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                    v.getLocationOnScreen(viewPaths);
                } else {
                    getLocationOnScreen(viewPaths);
                    menuY = 0;
                }
                int menuX = viewPaths[0];
                menuY += viewPaths[1];
                PopupMenuHelper.showPopupMenu(context, v, menuX, menuY, viewTypeMenu, viewTypeMenu);
                break;
            }
            case R.id.classical_home_mode_switch:
                if (context instanceof MainActivity) {
                    EventStatistics.recordTvHomeClick("TVClassical");
                    ((MainActivity) context).displayMode.switchTo(context, 4);
                }
                break;
            case R.id.search:
            case R.id.text_search:
                // Makes the inline field focusable only for this request; onFocusChange makes it
                // unfocusable again when focus leaves.
                if (!searchEdit.isFocused()) {
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                }
                break;
            case R.id.img_search:
                // When the inline field is hidden for lack of room, the icon opens the separate
                // search view and focuses the second field there instead.
                if (searchEdit.getVisibility() != View.VISIBLE) {
                    setSearchMode(false);
                    if (!searchEdit2.isFocused()) {
                        searchEdit2.setFocusable(true);
                        searchEdit2.setFocusableInTouchMode(true);
                        searchEdit2.requestFocus();
                    }
                } else {
                    if (!searchEdit.isFocused()) {
                        searchEdit.setFocusable(true);
                        searchEdit.setFocusableInTouchMode(true);
                        searchEdit.requestFocus();
                    }
                }
                break;
            case R.id.cancel_search:
                // Clearing the text before returning to the normal view means the next opening of
                // the search view starts empty.
                searchEdit2.setText("");
                setSearchMode(true);
                break;
        }
    }

    /**
     * Resets both search fields and returns to the normal view; clearing focus on the inline field
     * also hides its cursor and keyboard through onFocusChange.
     */
    public void dismissPopup() {
        setSearchMode(true);
        searchEdit.setText("");
        searchEdit.clearFocus();
        searchEdit2.setText("");
        searchEdit2.clearFocus();
    }

    /**
     * 检测点击是否在searchbox中。
     */
    public boolean isPointInside(int x, int y) {
        // Hit-tests against the whole search layout, icon included, not just the text field.
        return DeviceUtils.isPointInView(x, y, searchButtonLayout);
    }

    /**
     * Here the popup counts as showing exactly while the inline field holds focus.
     */
    public boolean isPopupShowing() {
        return searchEdit.isFocused();
    }

    /**
     * Sends the key to the listener, then puts the same text in both fields so either view shows
     * the last search, and makes both unfocusable so the keyboard does not come back on its own.
     */
    public void doSearch(String key) {
        EventStatistics.recordClickEvent("ClassicalSearch");
        toolBarListener.onSearch(key);
        searchEdit.setText(key);
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        searchEdit2.setText(key);
        searchEdit2.setFocusable(false);
        searchEdit2.setFocusableInTouchMode(false);
        if (siblingBar != null) {
            siblingBar.clearSearchFocus();
        }
    }


    /**
     * For the land, portrait and PHOENIXOS keys the result comes only from the screen size and
     * orientation, never from preferences. It is SIMPLE_LIST on a small portrait screen,
     * otherwise LIST. Other keys read the stored string, which must be an exact enum name or
     * valueOf throws. If no value is stored, null is returned.
     */
    public ViewShowType getViewShowType(String viewTypeFlag) {
        ViewShowType viewtype = null;
        // These three keys take the runtime value computed on the next line, so a stored value for
        // them has no effect here.
        if (viewTypeFlag.equals("VIEW:SHOW:TYPE:LAND") || viewTypeFlag.equals("VIEW:SHOW:TYPE:PORTRAIT") || viewTypeFlag.equals("VIEW:SHOW:TYPE:PHOENIXOS")) {
            viewtype = (browseState != null && browseState.isSmallScreenPortrait()) ? ViewShowType.SIMPLE_LIST : ViewShowType.LIST;
        } else {
            String viewTypeValue = PreferenceUtils.getStringMigrated(context, viewTypeFlag, null);
            if (viewTypeValue != null) {
                // A stored value that is not an exact constant name, such as a lower-case list,
                // makes valueOf throw IllegalArgumentException.
                viewtype = ViewShowType.valueOf(viewTypeValue);
            }
        }

        return viewtype;
    }


    /**
     * Only the button icon is changed here; the list itself is switched by the listener's show
     * methods, and the sibling bar receives the same type.
     */
    public void applyViewShowType(ViewShowType viewShowType, String viewTypeFlag) {
        switch (viewShowType) {
            case LIST:
                viewTypeButton.setImageResource(R.drawable.selector_view_list);
                break;
            case GRID:
                viewTypeButton.setImageResource(R.drawable.selector_view_grid);
                break;
            case SIMPLE_LIST:
                viewTypeButton.setImageResource(R.drawable.selector_view_xlist);
                break;
        }
        if (siblingBar != null) {
            siblingBar.setViewShowType(viewShowType);
        }
    }

    /**
     * Both arrows follow the listener's disabled queries, so call this after any history change.
     */
    public void updateNavButtons() {
        boolean navigation = toolBarListener.isForwardDisabled();
        if (navigation) {
            goForwardButton.setImageResource(R.drawable.arrow_right_disable);
            goForwardButton.setEnabled(false);
            // Hover is cleared on disable so a pointer resting on the arrow does not keep its
            // hover look; the enable branch leaves hover alone.
            goForwardButton.setHovered(false);
            goForwardButton.setFocusable(false);
        } else {
            goForwardButton.setImageResource(R.drawable.arrow_right);
            goForwardButton.setEnabled(true);
            goForwardButton.setFocusable(true);
        }

        navigation = toolBarListener.isBackDisabled();
        if (navigation) {
            goBackButton.setImageResource(R.drawable.arrow_left_disable);
            goBackButton.setEnabled(false);
            goBackButton.setHovered(false);
            goBackButton.setFocusable(false);
        } else {
            goBackButton.setImageResource(R.drawable.arrow_left);
            goBackButton.setEnabled(true);
            goBackButton.setFocusable(true);
        }
        if (siblingBar != null) {
            // The sibling is only told to refresh its back button, since it is not given the
            // forward state.
            siblingBar.updateBackButton();
        }
    }

    public void disableViewType() {
        viewTypeButton.setEnabled(false);
        viewTypeButton.setFocusable(false);
    }

    public void enableViewType() {
        viewTypeButton.setEnabled(true);
        viewTypeButton.setFocusable(true);
    }


    /**
     * Both flags go straight to enabled and focusable; only the view-type flag is passed on to the
     * sibling bar.
     */
    public void updateEnabledState(boolean showViewType, boolean showMore) {
        if (showViewType) {
            enableViewType();
        } else {
            disableViewType();
        }
        if (showMore) {
            moreButton.setEnabled(true);
            moreButton.setFocusable(true);
        } else {
            moreButton.setEnabled(false);
            moreButton.setFocusable(false);
        }
        if (siblingBar != null) {
            siblingBar.setViewTypeEnable(showViewType);
        }
    }


    /**
     * The icon, enabled state and focusability all follow the one flag, so a disabled up button is
     * also skipped by focus navigation.
     */
    public void setUpfolderEnable(boolean enabled) {
        if (enabled) {
            upFolderButton.setImageResource(R.drawable.upfolder);

        } else {
            upFolderButton.setImageResource(R.drawable.upfolder_disable);
        }
        upFolderButton.setEnabled(enabled);
        upFolderButton.setFocusable(enabled);

    }

    /**
     * Opens search from code. If the inline field is visible, it simulates a click on the search
     * layout, which only acts once a listener is set. Otherwise it opens the search view and
     * focuses the second field directly.
     */
    public void doSearch() {
        if (searchEdit.getVisibility() == View.VISIBLE) {
            searchButtonLayout.callOnClick();
        } else {
            setSearchMode(false);

            if (!searchEdit2.isFocused()) {
                searchEdit2.setFocusable(true);
                searchEdit2.setFocusableInTouchMode(true);
                searchEdit2.requestFocus();
            }
        }
    }

    /**
     * Exposes the more button, for example as an anchor for a menu opened by the listener's
     * onMore.
     */
    public View getMoreImageView() {
        return moreButton;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed;
        // Done from the soft keyboard, or an Enter key event, runs the trimmed text as a search. "
        // a.txt " becomes "a.txt".
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // the user is done typing.
            consumed = true;
            String key = v.getText().toString().trim();
            doSearch(key);
        } else if (event == null) {
            consumed = false;
        } else {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    consumed = true;
                    String key = v.getText().toString().trim();
                    doSearch(key);
                    break;
                default:
                    consumed = false;
            }
        }
        return consumed;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (R.id.text_search2 == v.getId()) {
            if (hasFocus) {
                DeviceUtils.showSoftInput(v);
            } else {
                DeviceUtils.hideSoftInput(v);
            }

        } else {
            if (hasFocus) {
                searchEdit.setCursorVisible(true);
                searchIcon.setImageResource(R.drawable.search);
                DeviceUtils.showSoftInput(v);
            } else {
                searchEdit.setCursorVisible(false);
                searchIcon.setImageResource(R.drawable.search_disable);
                // Losing focus makes the inline field unfocusable again, so focus navigation
                // cannot land on it until a click enables it.
                searchEdit.setFocusable(false);
                searchEdit.setFocusableInTouchMode(false);
                DeviceUtils.hideSoftInput(v);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Guards the case where no search layout has been found; the inline field then keeps
        // whatever visibility it already has.
        if (searchLayout != null) {

            // Uses the search layout's width from its last measure. A layout narrower than
            // minSearchWidth, for example 250 against 266, hides the inline field so the icon
            // leads to the search view.
            if (searchLayout.getMeasuredWidth() < minSearchWidth) {
                setSearchVisible(false);
                // The relayout is posted, not called, so it runs after the current size change has
                // finished and the field is measured with its new visibility.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.requestLayout();
                    }
                });
            } else {
                setSearchVisible(true);
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.requestLayout();
                    }
                });
            }
        }
    }
}
