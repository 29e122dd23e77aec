/*
 * Displays a full-screen, focusable popup that pages through FileItems in a preview pager. A top
 * area and a bottom button row can be slid in and out. show installs the file list and starting
 * index, creating the PreviewPagerAdapter on first use and reusing it afterwards; page changes
 * keep the shared index field and the description text in step with the pager. Navigation and
 * close are handled here, while other buttons, more-menu entries and recycle requests go to the
 * MorePopup.ItemSelectListener as a ListEntry keyed by a view ID. While the controls are shown,
 * the pager's focus targets point at them; otherwise they point back at the pager.
 */
package com.melsavio.filemanager.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ChannelUtils;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PPreviewViewPager;
import com.melsavio.filepreview.utils.FilePreviewChecker;

import java.util.List;

public class PreviewPopup implements ViewPager.OnPageChangeListener,
		OnClickListener, OnDismissListener,
		PPreviewViewPager.PreviewActionListener {
	private LayoutInflater inflater;
	private PPreviewViewPager pager;
	private PreviewPagerAdapter previewAdapter;
	/**
	 * The list passed to show is kept by reference, and removeCurrent removes from it directly, so
	 * the caller's list changes too.
	 */
	private List<FileItem> files;
	/**
	 * Page currently tracked as shown. onPageSelected updates it after a page change, and
	 * onPrevious, onNext, getCurrentFile and removeCurrent read it.
	 */
	private int index;
	private PopupWindow popup;
	private TextView descText;
	private LinearLayout buttonContainer;
	private MorePopup.ItemSelectListener listener;
	private ViewGroup container;
	private Activity activity;
	private View anchor;
	private View moreButton;
	/**
	 * Whether the top area and button row are visible; toggleControls flips it and show resets it.
	 */
	private boolean controlsVisible;
	private View topArea;
	/**
	 * Most recent more menu, recreated on each showMoreMenu call and closed by dismissMenu.
	 */
	MorePopup menu;

	@SuppressLint("InflateParams")
	public PreviewPopup(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (ViewGroup) inflater.inflate(R.layout.preview_container,
				null);
		popup = new PopupWindow(container, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		// Outside touches do not dismiss the popup; it closes through the exit button, onClose or
		// hide.
		popup.setOutsideTouchable(false);
		popup.update();
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOnDismissListener(this);

		pager = (PPreviewViewPager) container.findViewById(R.id.preview_container);
		// The pager is given this object as its PreviewActionListener, whose methods here are
		// toggleControls, onPrevious, onNext, onClose and onRecycleRequest.
		pager.setExtraViewController(this);
		pager.requestFocus();

		pager.setOnPageChangeListener(this);

		descText = (TextView) container.findViewById(R.id.preview_desc);
		moreButton = container.findViewById(R.id.more);
		topArea = container.findViewById(R.id.top_area);
		buttonContainer = (LinearLayout) container
				.findViewById(R.id.preview_button_container);

		// The forward button goes to the previous page. Recycle and open fall through to the
		// default branch of onClick and reach the listener.
		buttonContainer.findViewById(R.id.forward).setOnClickListener(this);
		buttonContainer.findViewById(R.id.next).setOnClickListener(this);
		buttonContainer.findViewById(R.id.open).setOnClickListener(this);
		buttonContainer.findViewById(R.id.exit).setOnClickListener(this);
		buttonContainer.findViewById(R.id.recycle).setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	@Override
	public void toggleControls() {
		// When hiding, the slide-out animations are started and the views set GONE, and the focus
		// links are reset so D-pad up and down stay on the pager.
		if (controlsVisible) {
			Animation topInAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.translate_from_top_out);
			topArea.startAnimation(topInAnimation);
			topArea.setVisibility(View.GONE);

			Animation buttonInAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.translate_from_bottom_out);
			buttonContainer.startAnimation(buttonInAnimation);
			buttonContainer.setVisibility(View.GONE);
			resetFocus();
		} else {

			topArea.setVisibility(View.VISIBLE);
			Animation topInAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.translate_from_top_in);
			topArea.startAnimation(topInAnimation);

			buttonContainer.setVisibility(View.VISIBLE);
			Animation buttonInAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.translate_from_bottom_in);
			buttonContainer.startAnimation(buttonInAnimation);

			// While the controls are shown, D-pad down from the pager moves to the forward button
			// and D-pad up moves to the more button.
			pager.setNextFocusDownId(R.id.forward);
			pager.setNextFocusUpId(R.id.more);

		}
		controlsVisible = !controlsVisible;
	}

	public void setListener(MorePopup.ItemSelectListener listener) {
		this.listener = listener;
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void updatePosition(Point screenSize) {
		if (popup != null && popup.isShowing())
			popup.update();
	}

	public void show(List<FileItem> files, Point screenSize, TaskCallback loader,
			int index) {
		this.files = files;
		this.index = index;
		// Controls start visible when the plugin check passes and hidden otherwise, and
		// controlsVisible is set to match so the next toggle does the opposite.
		if (DeviceUtils.isPluginEnabled()) {
			topArea.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			controlsVisible = true;
		} else {
			topArea.setVisibility(View.GONE);
			buttonContainer.setVisibility(View.GONE);
			controlsVisible = false;
		}

		// The adapter is created once with the loader. Later calls only update its size and items,
		// and the loader passed then is not used.
		if (previewAdapter != null) {
			previewAdapter.setSize(screenSize);
			previewAdapter.setItems(files);
		} else {
			previewAdapter = new PreviewPagerAdapter(activity, files, screenSize, loader);
			pager.setAdapter(previewAdapter);
		}
		// index must lie within files or get throws. The description takes the name, the 1-based
		// position and the total; for example, index 2 of 5 files shows position 3 of 5.
		pager.setCurrentItem(index);
		DeviceUtils.showDamagedImageToast(this.files.get(index), activity);
		String desc = activity.getString(R.string.preview_desc,
				files.get(index).getName(), index + 1, files.size());
		descText.setText(desc);

		try {
			// If the popup is already visible, showing only refreshes the window. Any exception
			// from showing is reported through ErrorHandler rather than propagated.
			if (!popup.isShowing()) {

				popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, 0);
			} else
				popup.update();
		} catch (Exception e) {
			ShareException error = ShareException.fromThrowable(e,
					activity.getString(R.string.error_in_preview),
					3);
			ErrorHandler.showError(activity, error);
		}
	}

	public void hide() {
		popup.dismiss();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if (files != null) {
			DeviceUtils.showDamagedImageToast(files.get(arg0), activity);

			String desc = activity.getString(R.string.preview_desc, files
					.get(arg0).getName(), arg0 + 1, files.size());
			descText.setText(desc);
			// If there has been a page selection
			if (index != pager.getCurrentItem()) {
				// activatePreview receives the previous index, and only then is index advanced to
				// the pager's current item.
				previewAdapter.activatePreview(index);
				index = pager.getCurrentItem();
			}
		}
	}

	@Override
	public void onPrevious() {
		// At the first page a short toast is shown instead of moving. Otherwise the pager moves
		// back one page, and onPageSelected updates index.
		if (index <= 0)
			Toast.makeText(activity, R.string.no_more, Toast.LENGTH_SHORT)
					.show();
		else
			pager.setCurrentItem(index - 1);

	}

	@Override
	public void onNext() {
		// The last valid page is files.size() - 1, so with 4 files an index of 3 shows the toast;
		// files must have been set by show first.
		if (index >= files.size() - 1)
			Toast.makeText(activity, R.string.no_more, Toast.LENGTH_SHORT)
					.show();
		else
			pager.setCurrentItem(index + 1);
	}

	public FileItem getCurrentFile() {
		// Returns null instead of throwing when called before show or when index falls outside
		// files.
		return files != null && index >= 0 && index < files.size() ? files
				.get(index) : null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			showMoreMenu(v);
			break;
		case R.id.forward:
			onPrevious();
			break;
		case R.id.next:
			onNext();
			break;
		case R.id.exit:
			onClose();
			break;
		default:
			// Open, recycle and any other unhandled view become a ListEntry carrying that view's
			// ID, and opening is also recorded in EventStatistics.
			if (listener != null) {
 				if(v.getId() == R.id.open){
 					EventStatistics.recordPreviewOpen();
 				}
				listener.onItemSelected(new ListEntry(v.getId(), 0));
			}
			break;
		}
	}

	void showMoreMenu(View parent) {
		menu = new MorePopup(activity, listener, activity.getResources()
				.getDimensionPixelSize(R.dimen.navigation_drop_down_list_width));
 
		// Recycle, share, open and property are always added; set-wallpaper is added only for
		// image files that pass the ChannelUtils check. The last constructor argument takes
		// canShare or canSetWallpaper where those apply.
		menu.addItem(new ListEntry(R.id.recycle, R.string.recycle, false, false, true));
		if(FileUtils.isImageItem(getCurrentFile()) && !ChannelUtils.isLenovoChannel()){
			menu.addItem(new ListEntry(R.id.set_wallpaper, R.string.set_wallpaper, false,
					false, canSetWallpaper()));
		}
		
		menu.addItem(new ListEntry(R.id.share, R.string.share, false,
				false, canShare()));
		
		menu.addItem(new ListEntry(R.id.open, R.string.open, false, false,
				true));
		menu.addItem(new ListEntry(R.id.property, R.string.property, false,
				false, true));

		int marginRight = activity.getResources().getDimensionPixelSize(
				R.dimen.menu_margin_right_in_preview);
		// The menu is placed at the more button's y within its window, with the right margin as x,
		// measured from the right edge because showAt uses RIGHT|TOP gravity.
		int winLoc[] = new int[2];
		parent.getLocationInWindow(winLoc);
		int y = winLoc[1];
		menu.showAt(anchor, marginRight, y);
	}

	public void dismissMenu() {
		if (menu != null) {
			menu.hide();
		}
	}

	private boolean canShare() {
		// Sharing is allowed only if no file in the whole preview list, not just the current one,
		// is a directory or a CloudFile.
		boolean result = true;
		for (FileItem file : files) {
			if (file.isDirectory() || file instanceof CloudFile) {
				result = false;
				break;
			}
		}
		return result;
	}

	private boolean canSetWallpaper() {
		boolean result = false;
		for (FileItem file : files) {
			if (file.isDirectory() || file instanceof CloudFile)
				return result;
		}
		// Uses the pager's current item directly, after the same whole-list directory and
		// CloudFile check that canShare makes.
		FileItem item = files.get(pager.getCurrentItem());
		result = item != null
				&& item.getAccessType() == MimeTypeHelper.MimeCategory.IMAGE
				&& !(item instanceof NetworkFile);
		if (result) {
			boolean gifImg = FilePreviewChecker.isGif(item
					.getFullPath());
			result = !gifImg;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClose() {
		popup.dismiss();
	}

	public void removeCurrent() {
		// The removed position now holds the next file, so index stays put and only the
		// description is refreshed. Example: removing index 1 of 3 leaves index 1 showing the
		// former third file as position 2 of 2.
		files.remove(index);

		// An empty list closes the preview.
		if (files.size() == 0) {
			onClose();
		} else {
			if (index < files.size()) {
				String desc = activity.getString(R.string.preview_desc, files.get(index).getName(),
						index + 1, files.size());
				descText.setText(desc);
			} else if (files.size() == 0) {
				String desc  = activity.getString(R.string.error_preview_empty);
				descText.setText(desc);
			}
			// notifyDataSetChanged lets the pager rebuild its pages after the removal.
			previewAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRecycleRequest() {
		if (listener != null) {
			// Recycle requests from the pager are forwarded as a delete entry, unlike the recycle
			// button, which sends its own recycle ID.
			listener.onItemSelected(new ListEntry(R.id.delete, 0));
		}
	}

	@Override
	public void onDismiss() {
		// Dismissal points the pager's focus links back at itself, so the targets of hidden
		// controls are not kept.
		resetFocus();

	}

	private void resetFocus() {
		pager.setNextFocusDownId(R.id.preview_container);
		pager.setNextFocusUpId(R.id.preview_container);
	}

}
