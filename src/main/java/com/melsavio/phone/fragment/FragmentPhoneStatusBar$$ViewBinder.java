/*
 * Binds the status-bar fragment's layout views to its fields and routes their clicks into its
 * onClick method, then undoes all of it on request. bind hands the fragment and a view source to
 * ViewUnbinder. Its constructor looks up every required view by id and casts it to the field's
 * type. For each button it also installs a debouncing listener that forwards to target.onClick.
 * The constructor keeps its own reference to each clickable view so unbind can later detach those
 * listeners; unbind must run once, and a second call throws.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PObserveSizeChangeLinearLayout;

/**
 * Holds no state of its own; each bind call creates a separate ViewUnbinder that carries all
 * binding state for one target.
 */
public class FragmentPhoneStatusBar$$ViewBinder<T extends com.melsavio.phone.fragment.FragmentPhoneStatusBar> implements ViewBinder<T> {
  /**
   * Every lookup and listener installation happens eagerly inside the ViewUnbinder constructor, so
   * a missing or mistyped view fails during this call rather than at first use.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return (Unbinder) new ViewUnbinder<>(target, finder, source);
  }

  /**
   * Ties one fragment instance to its views for the lifetime of a binding; target is non-null from
   * construction until the end of unbind, and that is what lets unbind detect a repeat call.
   */
  protected static class ViewUnbinder<T extends com.melsavio.phone.fragment.FragmentPhoneStatusBar> implements Unbinder {
    protected T target;

    /**
     * Each xView field keeps the view found for one clickable button, apart from the fragment's
     * own field, so unbind can still reach the view after the fragment fields are nulled.
     * Containers and the status bar line get no such field because no listener is set on them.
     */
    private View copyView;

    private View moveView;

    private View recycleView;

    private View moreView;

    private View exit1View;

    private View pasteView;

    private View newFolderView;

    private View exit2View;

    private View televisionMenuPasteView;

    private View televisionMenuNewFolderView;

    private View televisionOptionMenuCancelView;

    private View televisionMenuCancelView;

    private View televisionMenuCopyView;

    private View televisionMenuMoveView;

    private View televisionMenuRecycleView;

    private View televisionMenuRenameView;

    private View televisionMenuCompressView;

    private View phoneHomeRecentCopyView;

    private View phoneHomeRecentMoveView;

    private View phoneHomeRecentRecycleView;

    private View phoneHomeRecentShareView;

    private View phoneHomeRecentEditExitView;

    private View phoneHomeRecentPasteView;

    private View phoneHomeRecentNewFolderView;

    private View phoneHomeRecentOptionExitView;

    /**
     * Each button is found, cast, cached and given a listener before the next lookup starts. A
     * failing lookup throws with the description string naming the field, or field and method,
     * that needed the id.
     */
    protected ViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Reused for each button in turn; only the cached xView fields keep a value past the next
      // lookup.
      android.view.View view;
      // findRequiredView throws an IllegalStateException instead of returning null when the id is
      // absent from source, quoting this text in the message. The text names both the field and
      // onClick because this id serves both.
      view = finder.findRequiredView(source, R.id.copy, "field 'copy' and method 'onClick'");
      // castView converts the found View to the declared field type, a TextView here, and fails
      // with the field description if the layout puts a different widget under this id.
      target.copy = finder.castView(view, R.id.copy, "field 'copy'");
      // Kept so unbind can detach the listener even after target.copy has been set to null.
      copyView = view;
      // ButterKnife's DebouncingOnClickListener ignores further clicks on any debounced view until
      // the current click has been dispatched, then calls doClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Every button funnels into the same target.onClick, which tells buttons apart by the
          // clicked view's id. The listener captures target, so it keeps the fragment reachable
          // until unbind removes it.
          target.onClick(p0);
        }
      });
      // Same find, cast, cache and listen sequence as copy; the remaining buttons repeat it with
      // their own ids and cache fields.
      view = finder.findRequiredView(source, R.id.move, "field 'move' and method 'onClick'");
      target.move = finder.castView(view, R.id.move, "field 'move'");
      moveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Bound like the others, though onClick sends a recycle click only to the dispatcher and
      // posts no event for it.
      view = finder.findRequiredView(source, R.id.recycle, "field 'recycle' and method 'onClick'");
      target.recycle = finder.castView(view, R.id.recycle, "field 'recycle'");
      recycleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Clicks on more reach onClick, which opens a popup anchored at this view instead of posting
      // an event.
      view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onClick'");
      target.more = finder.castView(view, R.id.more, "field 'more'");
      moreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.exit1, "field 'exit1' and method 'onClick'");
      target.exit1 = finder.castView(view, R.id.exit1, "field 'exit1'");
      exit1View = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // findRequiredViewAsType finds and casts in one call. A container only needs its field, so
      // no view is cached and no listener is set.
      target.editButtonContainer = finder.findRequiredViewAsType(source, R.id.edit_button_container, "field 'editButtonContainer'", PObserveSizeChangeLinearLayout.class);
      view = finder.findRequiredView(source, R.id.paste, "field 'paste' and method 'onClick'");
      target.paste = finder.castView(view, R.id.paste, "field 'paste'");
      pasteView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.new_folder, "field 'newFolder' and method 'onClick'");
      target.newFolder = finder.castView(view, R.id.new_folder, "field 'newFolder'");
      newFolderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.exit2, "field 'exit2' and method 'onClick'");
      target.exit2 = finder.castView(view, R.id.exit2, "field 'exit2'");
      exit2View = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Typed through the class argument as a plain LinearLayout, with no click handling.
      target.optionButtonContainer = finder.findRequiredViewAsType(source, R.id.option_button_container, "field 'optionButtonContainer'", LinearLayout.class);
      // Left as a plain View, so no cast is needed; the fragment only toggles its visibility.
      target.mStatusBarLine = finder.findRequiredView(source, R.id.status_bar_line, "field 'mStatusBarLine'");
      // The television_menu buttons are LinearLayout rows rather than TextViews, so castView
      // checks them against that type.
      view = finder.findRequiredView(source, R.id.television_menu_paste, "field 'mTelevisionMenuPaste' and method 'onClick'");
      target.mTelevisionMenuPaste = finder.castView(view, R.id.television_menu_paste, "field 'mTelevisionMenuPaste'");
      televisionMenuPasteView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_menu_new_folder, "field 'mTelevisionMenuNewFolder' and method 'onClick'");
      target.mTelevisionMenuNewFolder = finder.castView(view, R.id.television_menu_new_folder, "field 'mTelevisionMenuNewFolder'");
      televisionMenuNewFolderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_option_menu_cancel, "field 'mTelevisionOptionMenuCancel' and method 'onClick'");
      target.mTelevisionOptionMenuCancel = finder.castView(view, R.id.television_option_menu_cancel, "field 'mTelevisionOptionMenuCancel'");
      televisionOptionMenuCancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Container only, like editButtonContainer: no cache field and no listener.
      target.mTelevisionOptionButtonContainer = finder.findRequiredViewAsType(source, R.id.television_option_button_container, "field 'mTelevisionOptionButtonContainer'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.television_menu_cancel, "field 'mTelevisionMenuCancel' and method 'onClick'");
      target.mTelevisionMenuCancel = finder.castView(view, R.id.television_menu_cancel, "field 'mTelevisionMenuCancel'");
      televisionMenuCancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_menu_copy, "field 'mTelevisionMenuCopy' and method 'onClick'");
      target.mTelevisionMenuCopy = finder.castView(view, R.id.television_menu_copy, "field 'mTelevisionMenuCopy'");
      televisionMenuCopyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_menu_move, "field 'mTelevisionMenuMove' and method 'onClick'");
      target.mTelevisionMenuMove = finder.castView(view, R.id.television_menu_move, "field 'mTelevisionMenuMove'");
      televisionMenuMoveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_menu_recycle, "field 'mTelevisionMenuRecycle' and method 'onClick'");
      target.mTelevisionMenuRecycle = finder.castView(view, R.id.television_menu_recycle, "field 'mTelevisionMenuRecycle'");
      televisionMenuRecycleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_menu_rename, "field 'mTelevisionMenuRename' and method 'onClick'");
      target.mTelevisionMenuRename = finder.castView(view, R.id.television_menu_rename, "field 'mTelevisionMenuRename'");
      televisionMenuRenameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.television_menu_compress, "field 'mTelevisionMenuCompress' and method 'onClick'");
      target.mTelevisionMenuCompress = finder.castView(view, R.id.television_menu_compress, "field 'mTelevisionMenuCompress'");
      televisionMenuCompressView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mTelevisionEditButtonContainer = finder.findRequiredViewAsType(source, R.id.television_edit_button_container, "field 'mTelevisionEditButtonContainer'", LinearLayout.class);
      // The phone_home_recent buttons are bound like the rest. onClick passes their ids to the
      // dispatcher, but none of them is listed in its switch.
      view = finder.findRequiredView(source, R.id.phone_home_recent_copy, "field 'mPhoneHomeRecentCopy' and method 'onClick'");
      target.mPhoneHomeRecentCopy = finder.castView(view, R.id.phone_home_recent_copy, "field 'mPhoneHomeRecentCopy'");
      phoneHomeRecentCopyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_recent_move, "field 'mPhoneHomeRecentMove' and method 'onClick'");
      target.mPhoneHomeRecentMove = finder.castView(view, R.id.phone_home_recent_move, "field 'mPhoneHomeRecentMove'");
      phoneHomeRecentMoveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_recent_recycle, "field 'mPhoneHomeRecentRecycle' and method 'onClick'");
      target.mPhoneHomeRecentRecycle = finder.castView(view, R.id.phone_home_recent_recycle, "field 'mPhoneHomeRecentRecycle'");
      phoneHomeRecentRecycleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_recent_share, "field 'mPhoneHomeRecentShare' and method 'onClick'");
      target.mPhoneHomeRecentShare = finder.castView(view, R.id.phone_home_recent_share, "field 'mPhoneHomeRecentShare'");
      phoneHomeRecentShareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_recent_edit_exit, "field 'mPhoneHomeRecentEditExit' and method 'onClick'");
      target.mPhoneHomeRecentEditExit = finder.castView(view, R.id.phone_home_recent_edit_exit, "field 'mPhoneHomeRecentEditExit'");
      phoneHomeRecentEditExitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Typed as PObserveSizeChangeLinearLayout to match the fragment field; a plainer widget
      // under this id would fail the cast.
      target.mPhoneHomeRecentEditMenu = finder.findRequiredViewAsType(source, R.id.phone_home_recent_edit_menu, "field 'mPhoneHomeRecentEditMenu'", PObserveSizeChangeLinearLayout.class);
      view = finder.findRequiredView(source, R.id.phone_home_recent_paste, "field 'mPhoneHomeRecentPaste' and method 'onClick'");
      target.mPhoneHomeRecentPaste = finder.castView(view, R.id.phone_home_recent_paste, "field 'mPhoneHomeRecentPaste'");
      phoneHomeRecentPasteView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_recent_new_folder, "field 'mPhoneHomeRecentNewFolder' and method 'onClick'");
      target.mPhoneHomeRecentNewFolder = finder.castView(view, R.id.phone_home_recent_new_folder, "field 'mPhoneHomeRecentNewFolder'");
      phoneHomeRecentNewFolderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_recent_option_exit, "field 'mPhoneHomeRecentOptionExit' and method 'onClick'");
      target.mPhoneHomeRecentOptionExit = finder.castView(view, R.id.phone_home_recent_option_exit, "field 'mPhoneHomeRecentOptionExit'");
      phoneHomeRecentOptionExitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Last binding; once the constructor returns, all thirty-two fragment fields hold non-null
      // views, because each lookup throws rather than returning null.
      target.mPhoneHomeRecentOptionMenu = finder.findRequiredViewAsType(source, R.id.phone_home_recent_option_menu, "field 'mPhoneHomeRecentOptionMenu'", LinearLayout.class);
    }

    /**
     * Clears the fragment's view fields first, then strips listeners from the twenty-five cached
     * buttons, then forgets target.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of the first unbind, so a second call lands here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the fragment fields stops the fragment from holding its old views after its view
      // is destroyed. Fragment code that touches these fields before the next bind will see null.
      target.copy = null;
      target.move = null;
      target.recycle = null;
      target.more = null;
      target.exit1 = null;
      target.editButtonContainer = null;
      target.paste = null;
      target.newFolder = null;
      target.exit2 = null;
      target.optionButtonContainer = null;
      target.mStatusBarLine = null;
      target.mTelevisionMenuPaste = null;
      target.mTelevisionMenuNewFolder = null;
      target.mTelevisionOptionMenuCancel = null;
      target.mTelevisionOptionButtonContainer = null;
      target.mTelevisionMenuCancel = null;
      target.mTelevisionMenuCopy = null;
      target.mTelevisionMenuMove = null;
      target.mTelevisionMenuRecycle = null;
      target.mTelevisionMenuRename = null;
      target.mTelevisionMenuCompress = null;
      target.mTelevisionEditButtonContainer = null;
      target.mPhoneHomeRecentCopy = null;
      target.mPhoneHomeRecentMove = null;
      target.mPhoneHomeRecentRecycle = null;
      target.mPhoneHomeRecentShare = null;
      target.mPhoneHomeRecentEditExit = null;
      target.mPhoneHomeRecentEditMenu = null;
      target.mPhoneHomeRecentPaste = null;
      target.mPhoneHomeRecentNewFolder = null;
      target.mPhoneHomeRecentOptionExit = null;
      target.mPhoneHomeRecentOptionMenu = null;

      // Listeners are removed through the cached views because the fragment fields above are
      // already null. Setting null drops the anonymous listeners that capture target.
      copyView.setOnClickListener(null);
      copyView = null;
      moveView.setOnClickListener(null);
      moveView = null;
      recycleView.setOnClickListener(null);
      recycleView = null;
      moreView.setOnClickListener(null);
      moreView = null;
      exit1View.setOnClickListener(null);
      exit1View = null;
      pasteView.setOnClickListener(null);
      pasteView = null;
      newFolderView.setOnClickListener(null);
      newFolderView = null;
      exit2View.setOnClickListener(null);
      exit2View = null;
      televisionMenuPasteView.setOnClickListener(null);
      televisionMenuPasteView = null;
      televisionMenuNewFolderView.setOnClickListener(null);
      televisionMenuNewFolderView = null;
      televisionOptionMenuCancelView.setOnClickListener(null);
      televisionOptionMenuCancelView = null;
      televisionMenuCancelView.setOnClickListener(null);
      televisionMenuCancelView = null;
      televisionMenuCopyView.setOnClickListener(null);
      televisionMenuCopyView = null;
      televisionMenuMoveView.setOnClickListener(null);
      televisionMenuMoveView = null;
      televisionMenuRecycleView.setOnClickListener(null);
      televisionMenuRecycleView = null;
      televisionMenuRenameView.setOnClickListener(null);
      televisionMenuRenameView = null;
      televisionMenuCompressView.setOnClickListener(null);
      televisionMenuCompressView = null;
      phoneHomeRecentCopyView.setOnClickListener(null);
      phoneHomeRecentCopyView = null;
      phoneHomeRecentMoveView.setOnClickListener(null);
      phoneHomeRecentMoveView = null;
      phoneHomeRecentRecycleView.setOnClickListener(null);
      phoneHomeRecentRecycleView = null;
      phoneHomeRecentShareView.setOnClickListener(null);
      phoneHomeRecentShareView = null;
      phoneHomeRecentEditExitView.setOnClickListener(null);
      phoneHomeRecentEditExitView = null;
      phoneHomeRecentPasteView.setOnClickListener(null);
      phoneHomeRecentPasteView = null;
      phoneHomeRecentNewFolderView.setOnClickListener(null);
      phoneHomeRecentNewFolderView = null;
      phoneHomeRecentOptionExitView.setOnClickListener(null);
      phoneHomeRecentOptionExitView = null;

      // Done last, so the repeat-call check at the top trips only after all clearing has finished.
      this.target = null;
    }
  }
}
