/*
 * ButterKnife binder that finds the toolbar's child views in a source by resource id, stores them
 * in the toolbar's package-visible fields, and sends clicks on eight of them to the toolbar's
 * single onClick(View). bind adapts the untyped target and delegates to createUnbinder, which
 * builds a Binding whose constructor does every lookup at once. The Binding keeps the target and
 * its own reference to each clickable view, so unbind can clear the toolbar fields, detach the
 * listeners, and then refuse a second call.
 */
package com.melsavio.phone.views;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PEditText;

public class PhoneToolBar$$ViewBinder<T extends PhoneToolBar> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // bind only adapts the untyped target to T; createUnbinder is the step that can be overridden.
    return createUnbinder(finder, (T) target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    // All lookups happen in the Binding constructor, so an id missing from the source layout fails
    // here rather than on first use of the field.
    return new Binding<>(target, finder, source);
  }

  /**
   * Holds the target until unbind. Each viewX field keeps a clickable view, because unbind nulls
   * the matching toolbar field before detaching the listeners, and phone_second_back has no
   * toolbar field at all.
   */
  protected static class Binding<T extends PhoneToolBar> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove this view's click listener.
     */
    private View viewPhoneHomePageSettings;

    private View viewPhoneHomePageSearch;

    private View viewPhoneSecondPageBackhome;

    private View viewPhoneSecondPageMore;

    private View viewPhoneHomePageCancelSearch;

    private View viewTvHomeModeSwitch;

    private View viewTvHomeInfomation;

    private View viewPhoneSecondBack;

    protected Binding(final T target, butterknife.internal.Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string is used only in the error raised when the id is not found or has
      // the wrong type, and it names both the field and the click method bound to this view.
      view = finder.findRequiredView(source, R.id.phone_home_page_settings, "field 'mPhoneHomePageSettings' and method 'onClick'");
      // castView is used instead of findRequiredViewAsType because the untyped view is still
      // needed for the listener below.
      target.mPhoneHomePageSettings = (LinearLayout) finder.castView(view, R.id.phone_home_page_settings, "field 'mPhoneHomePageSettings'");
      viewPhoneHomePageSettings = view;
      // DebouncingOnClickListener drops a click that arrives right after another, so rapid taps
      // reach onClick once; all eight listeners forward to the same onClick, which tells the views
      // apart by id.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Views with no click handler are found and typed in one call, and the Binding keeps no
      // extra reference to them.
      target.mPhoneHomePageLabel = finder.findRequiredViewAsType(source, R.id.phone_home_page_label, "field 'mPhoneHomePageLabel'", TextView.class);
      view = finder.findRequiredView(source, R.id.phone_home_page_search, "field 'mPhoneHomePageSearch' and method 'onClick'");
      target.mPhoneHomePageSearch = (FrameLayout) finder.castView(view, R.id.phone_home_page_search, "field 'mPhoneHomePageSearch'");
      viewPhoneHomePageSearch = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mPhoneHomePageTitlebar = finder.findRequiredViewAsType(source, R.id.phone_home_page_titlebar, "field 'mPhoneHomePageTitlebar'", LinearLayout.class);
      target.mPhoneSecondPageBackward = finder.findRequiredViewAsType(source, R.id.phone_second_page_backward, "field 'mPhoneSecondPageBackward'", LinearLayout.class);
      target.mPhoneSecondPageLabel = finder.findRequiredViewAsType(source, R.id.phone_second_page_label, "field 'mPhoneSecondPageLabel'", TextView.class);
      view = finder.findRequiredView(source, R.id.phone_second_page_backhome, "field 'mPhoneSecondPageBackhome' and method 'onClick'");
      target.mPhoneSecondPageBackhome = (ImageButton) finder.castView(view, R.id.phone_second_page_backhome, "field 'mPhoneSecondPageBackhome'");
      viewPhoneSecondPageBackhome = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_second_page_more, "field 'mPhoneSecondPageMore' and method 'onClick'");
      target.mPhoneSecondPageMore = (ImageButton) finder.castView(view, R.id.phone_second_page_more, "field 'mPhoneSecondPageMore'");
      viewPhoneSecondPageMore = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mPhoneSecondPageTitlebar = finder.findRequiredViewAsType(source, R.id.phone_second_page_titlebar, "field 'mPhoneSecondPageTitlebar'", FrameLayout.class);
      target.mPhoneHomePageImgSearch2 = finder.findRequiredViewAsType(source, R.id.phone_home_page_img_search2, "field 'mPhoneHomePageImgSearch2'", ImageView.class);
      // The toolbar registers its focus and editor-action listeners on this edit box after binding
      // has finished.
      target.mPhoneHomePageTextSearch2 = finder.findRequiredViewAsType(source, R.id.phone_home_page_text_search2, "field 'mPhoneHomePageTextSearch2'", PEditText.class);
      view = finder.findRequiredView(source, R.id.phone_home_page_cancel_search, "field 'mPhoneHomePageCancelSearch' and method 'onClick'");
      target.mPhoneHomePageCancelSearch = (ImageView) finder.castView(view, R.id.phone_home_page_cancel_search, "field 'mPhoneHomePageCancelSearch'");
      viewPhoneHomePageCancelSearch = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mPhoneHomePageSearchView = finder.findRequiredViewAsType(source, R.id.phone_home_page_search_view, "field 'mPhoneHomePageSearchView'", FrameLayout.class);
      target.mWaitingTips = finder.findRequiredViewAsType(source, R.id.waiting_tips, "field 'mWaitingTips'", ProgressBar.class);
      target.mTelevisionIconTitle = finder.findRequiredViewAsType(source, R.id.television_icon_title, "field 'mTelevisionIconTitle'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.tv_home_mode_switch, "field 'mTvHomeModeSwitch' and method 'onClick'");
      target.mTvHomeModeSwitch = (Button) finder.castView(view, R.id.tv_home_mode_switch, "field 'mTvHomeModeSwitch'");
      viewTvHomeModeSwitch = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_home_infomation, "field 'mTvHomeInfomation' and method 'onClick'");
      target.mTvHomeInfomation = (ImageButton) finder.castView(view, R.id.tv_home_infomation, "field 'mTvHomeInfomation'");
      viewTvHomeInfomation = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mTelevisionToolBar = finder.findRequiredViewAsType(source, R.id.television_tool_bar, "field 'mTelevisionToolBar'", LinearLayout.class);
      // Stored as a plain View, so no cast is needed.
      target.mTvContentDivider = finder.findRequiredView(source, R.id.tv_content_divider, "field 'mTvContentDivider'");
      // This view has only a click handler, so it is looked up but not stored on the toolbar;
      // viewPhoneSecondBack is its only reference.
      view = finder.findRequiredView(source, R.id.phone_second_back, "method 'onClick'");
      viewPhoneSecondBack = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      // Reads target once into a local; a second unbind finds this.target null and throws.
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // After this, every bound field on the toolbar is null. Of the toolbar's methods, only
      // navigateBack and navigateForward check for null, so the others must not be called once
      // unbound.
      target.mPhoneHomePageSettings = null;
      target.mPhoneHomePageLabel = null;
      target.mPhoneHomePageSearch = null;
      target.mPhoneHomePageTitlebar = null;
      target.mPhoneSecondPageBackward = null;
      target.mPhoneSecondPageLabel = null;
      target.mPhoneSecondPageBackhome = null;
      target.mPhoneSecondPageMore = null;
      target.mPhoneSecondPageTitlebar = null;
      target.mPhoneHomePageImgSearch2 = null;
      target.mPhoneHomePageTextSearch2 = null;
      target.mPhoneHomePageCancelSearch = null;
      target.mPhoneHomePageSearchView = null;
      target.mWaitingTips = null;
      target.mTelevisionIconTitle = null;
      target.mTvHomeModeSwitch = null;
      target.mTvHomeInfomation = null;
      target.mTelevisionToolBar = null;
      target.mTvContentDivider = null;

      // Listeners are removed through the Binding's own references, because the toolbar fields
      // were already cleared above.
      viewPhoneHomePageSettings.setOnClickListener(null);
      viewPhoneHomePageSettings = null;
      viewPhoneHomePageSearch.setOnClickListener(null);
      viewPhoneHomePageSearch = null;
      viewPhoneSecondPageBackhome.setOnClickListener(null);
      viewPhoneSecondPageBackhome = null;
      viewPhoneSecondPageMore.setOnClickListener(null);
      viewPhoneSecondPageMore = null;
      viewPhoneHomePageCancelSearch.setOnClickListener(null);
      viewPhoneHomePageCancelSearch = null;
      viewTvHomeModeSwitch.setOnClickListener(null);
      viewTvHomeModeSwitch = null;
      viewTvHomeInfomation.setOnClickListener(null);
      viewTvHomeInfomation = null;
      viewPhoneSecondBack.setOnClickListener(null);
      viewPhoneSecondBack = null;

      // Clearing target last marks the binding as spent and drops its hold on the toolbar.
      this.target = null;
    }
  }
}
