/*
 * Shows and hides the bars of edit and option buttons along the status bar, choosing among three
 * layouts: the television one when the host is MainActivity in display type 4, a recent-page one
 * when the current page is a HomeListLoader, and a default one otherwise. On attach it pulls the
 * selection model, home controller and context menu handler from the host and builds the popup
 * presenter from them. Every button click goes through onClick, which hands the id to the context
 * menu handler, then either opens the popup or posts a PositionEvent. Views are bound in
 * onCreateView and released in onDestroyView, so the show and hide methods need a live view.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.filemanager.views.PObserveSizeChangeLinearLayout;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.PositionEvent;
import com.melsavio.phone.menu.StatusBarMenu;

public class FragmentPhoneStatusBar extends Fragment {

    /**
     * Home controller from the host; its current item decides between the recent-page bars and the
     * default bars.
     */
    protected ActivityListener pageManager;
    /**
     * Selection model from the host; hideAllMenus and hideRecentEditMenu clear its selection and
     * focus.
     */
    protected SelectionModel actionMenuController;
    /**
     * Receives every button click as a ListEntry before onClick's own handling.
     */
    protected ContextMenuHandler actionDispatcher;
    protected Unbinder unbinder;
    /**
     * Built in onAttach and passed to the popup helper whenever the more button opens a popup.
     */
    private StatusBarMenu statusBarPresenter;

    private ActionModeCallback listener;
    /**
     * Stays null until setPopupMenu is called; handed to the popup helper as its click callback.
     */
    private com.shehabic.droppy.DroppyClickCallbackInterface popupMenu;
    /**
     * The context given to onAttach; used both to test for MainActivity and as the popup's
     * context.
     */
    private Context context;

    //edit menu
    @BindView(R.id.edit_button_container)
    PObserveSizeChangeLinearLayout editButtonContainer;
    @BindView(R.id.copy)
    TextView copy;
    @BindView(R.id.move)
    TextView move;
    @BindView(R.id.recycle)
    TextView recycle;
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.exit1)
    TextView exit1;
    //option menu
    @BindView(R.id.option_button_container)
    LinearLayout optionButtonContainer;
    @BindView(R.id.paste)
    TextView paste;
    @BindView(R.id.new_folder)
    TextView newFolder;
    @BindView(R.id.exit2)
    TextView exit2;
    @BindView(R.id.status_bar_line)
    View mStatusBarLine;

    @BindView(R.id.television_menu_paste)
    LinearLayout mTelevisionMenuPaste;
    @BindView(R.id.television_menu_new_folder)
    LinearLayout mTelevisionMenuNewFolder;
    @BindView(R.id.television_option_menu_cancel)
    LinearLayout mTelevisionOptionMenuCancel;
    @BindView(R.id.television_option_button_container)
    LinearLayout mTelevisionOptionButtonContainer;
    @BindView(R.id.television_menu_cancel)
    LinearLayout mTelevisionMenuCancel;
    @BindView(R.id.television_menu_copy)
    LinearLayout mTelevisionMenuCopy;
    @BindView(R.id.television_menu_move)
    LinearLayout mTelevisionMenuMove;
    @BindView(R.id.television_menu_recycle)
    LinearLayout mTelevisionMenuRecycle;
    @BindView(R.id.television_menu_rename)
    LinearLayout mTelevisionMenuRename;
    @BindView(R.id.television_menu_compress)
    LinearLayout mTelevisionMenuCompress;
    @BindView(R.id.television_edit_button_container)
    LinearLayout mTelevisionEditButtonContainer;

    @BindView(R.id.phone_home_recent_copy)
    TextView mPhoneHomeRecentCopy;
    @BindView(R.id.phone_home_recent_move)
    TextView mPhoneHomeRecentMove;
    @BindView(R.id.phone_home_recent_recycle)
    TextView mPhoneHomeRecentRecycle;
    @BindView(R.id.phone_home_recent_share)
    TextView mPhoneHomeRecentShare;
    @BindView(R.id.phone_home_recent_edit_exit)
    TextView mPhoneHomeRecentEditExit;
    @BindView(R.id.phone_home_recent_edit_menu)
    PObserveSizeChangeLinearLayout mPhoneHomeRecentEditMenu;
    @BindView(R.id.phone_home_recent_paste)
    TextView mPhoneHomeRecentPaste;
    @BindView(R.id.phone_home_recent_new_folder)
    TextView mPhoneHomeRecentNewFolder;
    @BindView(R.id.phone_home_recent_option_exit)
    TextView mPhoneHomeRecentOptionExit;
    @BindView(R.id.phone_home_recent_option_menu)
    LinearLayout mPhoneHomeRecentOptionMenu;


    /**
     * These flags record only what the show and hide methods last did and are not read back from
     * view visibility, so a container's visibility changed elsewhere leaves them stale.
     */
    private boolean editMenuShown = false;
    private boolean optionMenuShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container adds the view itself after onCreateView returns.
        View rootView = inflater.inflate(R.layout.phone_status_bar, container, false);
        // Fills every @BindView field and wires onClick; the returned Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }


    /**
     * Runs before onCreateView, so the controllers are set before any click can arrive. If the
     * host is not an ActivityHost, the three controllers keep their previous values, null on first
     * attach, and the presenter is built with those.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof ActivityHost) {
            this.actionMenuController = ((ActivityHost) context).getSelectionModel();
            this.pageManager = ((ActivityHost) context).getHomeController();
            this.actionDispatcher = ((ActivityHost) context).getContextMenuHandler();
        }
        statusBarPresenter = new StatusBarMenu(context, pageManager, actionMenuController);
    }

    /**
     * Uses the view's on-screen top-left corner as the popup position: a button at screen x 120, y
     * 640 gives 120 and 640, and a null view gives 0, 0.
     */
    void showMenuAt(View view) {
        int[] location = new int[2];
        int x = 0;
        int y = 0;
        if (view != null) {
            view.getLocationOnScreen(location);
            x += location[0];
            y += location[1];
        }
        PopupMenuHelper.showPopupMenu(context, view, x, y, popupMenu, statusBarPresenter, true);
    }

    public void setListener(ActionModeCallback listener) {
        this.listener = listener;
    }

    /**
     * Hides every bar in all three layouts, resets selection and focus in the selection model and
     * clears both flags.
     */
    public void hideAllMenus() {
        mStatusBarLine.setVisibility(View.GONE);
        editButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        mTelevisionEditButtonContainer.setVisibility(View.GONE);
        mTelevisionOptionButtonContainer.setVisibility(View.GONE);
        mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
        mPhoneHomeRecentOptionMenu.setVisibility(View.GONE);
        actionMenuController.clearSelection();
        actionMenuController.clearFocus();
        editMenuShown = false;
        optionMenuShown = false;
    }

    /**
     * Unlike hideAllMenus, leaves the recent-page menus as they are and keeps the current
     * selection.
     */
    public void hideBars() {
        mStatusBarLine.setVisibility(View.GONE);
        editButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        mTelevisionEditButtonContainer.setVisibility(View.GONE);
        mTelevisionOptionButtonContainer.setVisibility(View.GONE);
        editMenuShown = false;
        optionMenuShown = false;
    }

    /**
     * Shared handler for every bound button; each click is dispatched first, then the switch adds
     * popup or event handling.
     */
    @OnClick
    void onClick(final View v) {
        // Runs for every id, including ids the switch ignores, with 0 as the second ListEntry
        // argument.
        actionDispatcher.onItemSelected(new ListEntry(v.getId(), 0));
        switch (v.getId()) {
            case R.id.more:
                showMenuAt(v);
                break;
            case R.id.copy:
            case R.id.move:
            case R.id.exit1:
            case R.id.paste:
            case R.id.new_folder:
            case R.id.exit2:
            case R.id.television_menu_paste:
            case R.id.television_menu_new_folder:
            case R.id.television_option_menu_cancel:
            case R.id.television_menu_cancel:
            case R.id.television_menu_copy:
            case R.id.television_menu_move:
            case R.id.television_menu_rename:
            case R.id.television_menu_compress:
            case R.id.exit:
            case R.id.rename:
            case R.id.exit3:
            case R.id.compress:
                // Each listed id posts a PositionEvent with value 1 on the RxBus singleton,
                // whichever of the three layouts the button belongs to.
                RxBus.getInstance().post(new PositionEvent(1));
                break;
            // recycle, television_menu_recycle and the phone_home_recent buttons end here, so they
            // get only the dispatcher call above.
            default:
                break;
        }
    }

    public void setPopupMenu(com.shehabic.droppy.DroppyClickCallbackInterface menu) {
        this.popupMenu = menu;
    }

    /**
     * Display type 4 takes precedence over the current page: in that mode only the television edit
     * container is shown, and the status bar line is left as it was. Otherwise the line is shown
     * together with the recent-page edit menu when the current item is a HomeListLoader, or with
     * the default edit container.
     */
    public void showEditMenu() {
        // mode 4 uses the television menus
        if ((context instanceof MainActivity) && ((MainActivity) context).displayMode.getCurrentType() == 4) {
            mTelevisionEditButtonContainer.setVisibility(View.VISIBLE);
        } else if (pageManager.getCurrentItem() instanceof HomeListLoader) {
            mStatusBarLine.setVisibility(View.VISIBLE);
            mPhoneHomeRecentEditMenu.setVisibility(View.VISIBLE);
        } else {
            mStatusBarLine.setVisibility(View.VISIBLE);
            editButtonContainer.setVisibility(View.VISIBLE);
        }
        // Set whichever branch ran.
        editMenuShown = true;
    }

    /**
     * Mirrors showEditMenu branch for branch, so it hides only the container for the current mode
     * and page; a container shown while a different page was current stays visible.
     */
    public void hideEditMenu() {
        if ((context instanceof MainActivity) && ((MainActivity) context).displayMode.getCurrentType() == 4) {
            mTelevisionEditButtonContainer.setVisibility(View.GONE);
        } else if (pageManager.getCurrentItem() instanceof HomeListLoader) {
            mStatusBarLine.setVisibility(View.GONE);
            mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
        } else {
            mStatusBarLine.setVisibility(View.GONE);
            editButtonContainer.setVisibility(View.GONE);
        }
        editMenuShown = false;
    }

    /**
     * Hides only the recent-page edit menu and leaves editMenuShown untouched, then resets
     * selection and focus as hideAllMenus does.
     */
    public void hideRecentEditMenu() {
        mStatusBarLine.setVisibility(View.GONE);
        mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
        actionMenuController.clearSelection();
        actionMenuController.clearFocus();
    }

    /**
     * Same three-way choice as showEditMenu, applied to the option containers.
     */
    public void showOptionMenu() {
        if ((context instanceof MainActivity) && ((MainActivity) context).displayMode.getCurrentType() == 4) {
            mTelevisionOptionButtonContainer.setVisibility(View.VISIBLE);
        } else if (pageManager.getCurrentItem() instanceof HomeListLoader) {
            mStatusBarLine.setVisibility(View.VISIBLE);
            mPhoneHomeRecentOptionMenu.setVisibility(View.VISIBLE);
        } else {
            mStatusBarLine.setVisibility(View.VISIBLE);
            optionButtonContainer.setVisibility(View.VISIBLE);
        }
        optionMenuShown = true;
    }

    /**
     * Outside display type 4 it hides both the default and the recent-page option menus without
     * checking the current page.
     */
    public void hideOptionMenu() {
        if ((context instanceof MainActivity) && ((MainActivity) context).displayMode.getCurrentType() == 4) {
            mTelevisionOptionButtonContainer.setVisibility(View.GONE);
        } else {
            mStatusBarLine.setVisibility(View.GONE);
            optionButtonContainer.setVisibility(View.GONE);
            mPhoneHomeRecentOptionMenu.setVisibility(View.GONE);
        }
        optionMenuShown = false;
    }

    public boolean isEditMenuShown() {
        return editMenuShown;
    }

    public boolean isOptionMenuShown() {
        return optionMenuShown;
    }

    /**
     * Releases the bindings even though the fragment may outlive its view; the null check covers a
     * view that was never created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
