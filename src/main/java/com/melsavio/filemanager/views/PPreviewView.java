/*
 * Full-screen preview of a list of files, paged by a PPreviewViewPager backed by a
 * PreviewPagerAdapter. showPreview must run first: it binds the annotated view fields by
 * reflection, wires the buttons, copies the file list and creates the adapter sized to the
 * display. updatePreview and the action methods all rely on that adapter. currentPosition is the
 * shared index into previewFiles that the button, menu, key and pager callbacks read, and
 * onPageSelected keeps it in step with the pager. Clicks, popup picks and pager requests all
 * funnel into onItemSelected, which dispatches by view id.
 */
package com.melsavio.filemanager.views;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.dialogs.FilePropertyDialog;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.ChannelUtils;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUriUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filepreview.utils.FilePreviewChecker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PPreviewView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener,
        MorePopup.Refreshable, MorePopup.ItemSelectListener, PPreviewViewPager.PreviewActionListener {
    public static final String CLASS_NAME = PPreviewView.class.getName();

    /**
     * Fields marked BindView are filled by bindViews() from their view id, not in the
     * constructor.
     */
    @BindView(R.id.preview_desc)
    private TextView descText;

    @BindView(R.id.preview_container)
    private PPreviewViewPager pager;

    @BindView(R.id.top_area)
    private View topArea;

    @BindView(R.id.more)
    private View moreButton;

    @BindView(R.id.preview_button_container)
    private LinearLayout buttonContainer;
    /**
     * Created in showPreview and null before it, so updatePreview and any later resize depend on
     * showPreview having run.
     */
    private PreviewPagerAdapter adapter;
    /**
     * A private copy filled from the caller's list, so refresh removes entries here without
     * touching the list that was passed in.
     */
    private List<FileItem> previewFiles = new ArrayList<>();
    private int currentPosition;
    /**
     * True while topArea and buttonContainer are showing; toggleControls flips it and showPreview
     * resets it to false.
     */
    private boolean controlsVisible;
    Context context;
    MorePopup popupMenu;

    public PPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /*
     * 非首次布局时尺寸变化，更新预览尺寸并记录当前位置
     * */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A first layout has an old size of 0x0, so only later resizes reach the adapter and
        // reopen the preview.
        if (oldw == 0 && oldh == 0) {
            return;
        }
        adapter.setSize(new Point(w, h));
        // The index is stored before the preview activity is opened again, so the current file
        // index is already in place when it opens.
        SelectionHelper.sSelectedIndex = currentPosition;
        IntentHelper.openPreviewActivity(context);
    }

    /*
    * 开始预览
    * */
    public void showPreview(List<FileItem> files, int position) {
        // The fields are null until bindViews fills them, so binding must come before any listener
        // is set below.
        bindViews();
        buttonContainer.findViewById(R.id.forward).setOnClickListener(this);
        buttonContainer.findViewById(R.id.next).setOnClickListener(this);
        buttonContainer.findViewById(R.id.open).setOnClickListener(this);
        buttonContainer.findViewById(R.id.exit).setOnClickListener(this);
        buttonContainer.findViewById(R.id.recycle).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Controls start hidden, and the first single tap or Enter in the pager shows them through
        // toggleControls.
        topArea.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        controlsVisible = false;
        previewFiles.clear();
        previewFiles.addAll(files);
        currentPosition = position;
        // The display size in pixels is the first page size given to the adapter; context must be
        // an Activity here, or the casts throw ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        adapter = new PreviewPagerAdapter((Activity) context, previewFiles, new Point(metrics.widthPixels,
                metrics.heightPixels), null);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
        // This view receives the pager's taps, keys and wheel events through
        // PreviewActionListener.
        pager.setExtraViewController(this);
        pager.setOnPageChangeListener(this);
        // position must be a valid index into files here, since both this call and the text below
        // read that entry.
        DeviceUtils.showDamagedImageToast(previewFiles.get(position), context);
        // Example: for the third of ten files, preview_desc gets the file name, 3 and 10, because
        // position is zero-based.
        String desc = FileUtils.isSelectionEmpty(files) ?
                context.getString(R.string.no_file) :
                context.getString(R.string.preview_desc, files.get(position).getName(),
                        position + 1, files.size());
        descText.setText(desc);
    }

    /**
     * The list is replaced and the adapter notified before the pager moves, so the target page
     * exists when setCurrentItem runs.
     */
    public void updatePreview(List<FileItem> files, int position) {
        previewFiles.clear();
        previewFiles.addAll(files);
        adapter.notifyDataSetChanged();
        currentPosition = position;
        pager.setCurrentItem(currentPosition);
    }

    public void bindViews() {

        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(BindView.class)) {
                    int id = field.getAnnotation(BindView.class).value();
                    // Only a positive id is bound; the default of 0 leaves the field untouched.
                    if (id > 0) {
                        field.setAccessible(true);
                        field.set(this, findViewById(id));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the more button opens the popup. Every other button's view id is passed on as a
        // menu entry id, so buttons and menu items share the one switch in onItemSelected.
        if (R.id.more == v.getId()) {
            showMoreMenu(v);
        } else {

            onItemSelected(new ListEntry(v.getId(), 0));
        }
    }

    void showMoreMenu(View v) {
        popupMenu = new MorePopup(context, this, context.getResources()
                .getDimensionPixelSize(R.dimen.navigation_drop_down_list_width));

        popupMenu.addItem(new ListEntry(R.id.recycle, R.string.recycle, false, false, true));
        popupMenu.addItem(new ListEntry(R.id.copy, R.string.copy, false, false, true));
        // Set wallpaper is added only for an image item and only when the channel check is false;
        // its last flag comes from canSetWallpaper.
        if (FileUtils.isImageItem(getCurPreviewFile()) && !ChannelUtils.isLenovoChannel()) {
            popupMenu.addItem(new ListEntry(R.id.set_wallpaper, R.string.set_wallpaper, false, false,
                    canSetWallpaper()));
        }

        popupMenu.addItem(new ListEntry(R.id.share, R.string.share, false, false, canShare()));
        popupMenu.addItem(new ListEntry(R.id.open, R.string.open, false, false, true));
        popupMenu.addItem(new ListEntry(R.id.property, R.string.property, false, false, true));
        int x = context.getResources().getDimensionPixelSize(R.dimen.menu_margin_right_in_preview);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // The popup is shown at the more button's vertical position in the window, with x taken
        // from a dimension.
        int y = location[1];
        popupMenu.showAt(v, x, y);

    }


    public void dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu.hide();
        }
    }


    public FileItem getCurPreviewFile() {
        // Returns null for an index outside the list, which is the case once refresh has emptied
        // it.
        return previewFiles != null && currentPosition >= 0 && currentPosition < previewFiles.size() ?
                previewFiles.get(currentPosition) : null;
    }

    /**
     * Checks every file in the list, not only the current one, so a single directory or cloud file
     * anywhere disables sharing.
     */
    private boolean canShare() {
        for (FileItem file : previewFiles) {
            if (file.isDirectory() || file instanceof CloudFile) {
                return false;
            }
        }
        return true;
    }

    private boolean canSetWallpaper() {
        for (FileItem file : previewFiles) {
            if (file.isDirectory() || file instanceof CloudFile) {
                return false;
            }
        }
        // This reads the pager's current item, not currentPosition; the two agree once
        // onPageSelected has run.
        FileItem file = previewFiles.get(pager.getCurrentItem());

        if (file != null && file.getAccessType() == MimeTypeHelper.MimeCategory.IMAGE
                && !(file instanceof NetworkFile)) {
            // A local image that is a GIF cannot be set as wallpaper, while network images and
            // non-image files fall through to true.
            return !FilePreviewChecker.isGif(file.getFullPath());
        }
        return true;
    }

    @Override
    public void onClose() {
        ((Activity) context).finish();
    }

    @Override
    public void toggleControls() {
        // When hiding, the out animations start before the views go GONE; when showing, the views
        // become VISIBLE first so the in animations can be seen. Focus links from the pager to the
        // forward and more buttons exist only while the controls show, and -1 removes them.
        if (controlsVisible) {
            Animation top = AnimationUtils.loadAnimation(context, R.anim.translate_from_top_out);
            topArea.startAnimation(top);
            topArea.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.translate_from_bottom_out);
            buttonContainer.startAnimation(anim);
            buttonContainer.setVisibility(View.GONE);
            pager.setNextFocusDownId(-1);
            pager.setNextFocusUpId(-1);
        } else {
            topArea.setVisibility(View.VISIBLE);
            Animation top = AnimationUtils.loadAnimation(context, R.anim.translate_from_top_in);
            topArea.startAnimation(top);
            buttonContainer.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.translate_from_bottom_in);
            buttonContainer.startAnimation(anim);

            pager.setNextFocusDownId(R.id.forward);
            pager.setNextFocusUpId(R.id.more);
        }
        controlsVisible = !controlsVisible;
    }

    @Override
    public void onPrevious() {
        // Clamped at index 0: the pager is asked for page 0 again, so nothing moves.
        int position = currentPosition == 0 ? 0 : currentPosition - 1;
        pager.setCurrentItem(position);
    }

    @Override
    public void onNext() {
        // At the last index the same position is kept, so the pager stays put.
        int position = currentPosition == previewFiles.size() - 1 ?
                currentPosition : currentPosition + 1;
        pager.setCurrentItem(position);
    }

    @Override
    public void onRecycleRequest() {

        onItemSelected(new ListEntry(R.id.recycle, 0));
    }

    @Override
    public void refresh() {
        // currentPosition is not changed, so the next file slides into this index. If the last
        // entry was removed, the index moves back to the new last entry.
        previewFiles.remove(currentPosition);
        // With the list empty, onClose finishes the activity after 800 ms, and the adapter is not
        // notified on this path.
        if (previewFiles.size() == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    PPreviewView.this.onClose();
                }
            }, 800);
        } else {
            // If the removed file was the last in the list, the new last file is shown.
            if (currentPosition >= previewFiles.size()) {
                // Example: removing index 4 from five files leaves four, so currentPosition
                // becomes 3 and the text reads 4 of 4.
                currentPosition = previewFiles.size() - 1;
            }
            if (currentPosition < previewFiles.size()) {
                String desc = context.getString(R.string.preview_desc, previewFiles.get(currentPosition).getName(),
                        currentPosition + 1, previewFiles.size());
                descText.setText(desc);
            } else if (previewFiles.size() == 0) {
                String desc = context.getString(R.string.error_preview_empty);
                descText.setText(desc);
            }
            adapter.notifyDataSetChanged();
            // A refresh broadcast for the current folder path is sent after the adapter has been
            // updated.
            LocalBroadcasts.sendRefreshUri(SelectionHelper.sCurrentPath, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The text follows the newly selected page. The adapter is then given the previous index
        // through activatePreview, before currentPosition takes the pager's new item.
        if (previewFiles != null) {
            DeviceUtils.showDamagedImageToast(previewFiles.get(position), context);

            String desc = context.getString(R.string.preview_desc, previewFiles.get(position).getName(),
                    position + 1, previewFiles.size());
            descText.setText(desc);
            if (currentPosition != pager.getCurrentItem()) {
                adapter.activatePreview(currentPosition);
                currentPosition = pager.getCurrentItem();
            }
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void moveToPrevious() {
        int position = currentPosition == 0 ? 0 : currentPosition - 1;
        pager.setCurrentItem(position);
    }

    private void moveToNext() {
        int position = currentPosition == previewFiles.size() - 1 ?
                currentPosition : currentPosition + 1;
        pager.setCurrentItem(position);
    }

    /**
     * A null file does nothing, and a file that is not searchable is refused with a toast. Network
     * files and storage roots go through a confirmation dialog that receives this view. Other
     * files are deleted at once and removed from the list through refresh.
     */
    private void deleteCurrent() {
        FileItem file = getCurPreviewFile();
        if (file == null) {
            return;
        } else if (!file.isSearchable()) {
            Toast.makeText(context, R.string.can_delete_system_file, Toast.LENGTH_SHORT).show();
            return;
        }
        List<FileItem> files = new ArrayList<>();
        files.add(file);
        if (file instanceof NetworkFile || FileUtils.isStorageRoot(file)) {
            new DeleteConfirmDialog((Activity) context, files, this).show();
        } else {
            IntentHelper.startDeleteListTask((Activity) context, files);
            refresh();
        }
    }

    private void openCurrent() {
        EventStatistics.recordPreviewOpen();
        FileItem file = getCurPreviewFile();
        // With the plugin loaded, a local proxy text file that is not a directory goes to the text
        // editor by its file URI; everything else goes through IntentHelper.openFile.
        if (DeviceUtils.isPluginLoaded() && file instanceof ProxyLocalFile &&
                file.getAccessType() == MimeTypeHelper.MimeCategory.COMMONTEXT &&
                !file.isDirectory()) {
            IntentHelper.openTextEditor(context, FileUriUtils.getFileUri(((ProxyLocalFile)
                    file).getFile(), context));
        } else {
            if (file == null) {
                return;
            }
            // A markable item is replaced by its parent node before the existence check and the
            // open.
            if (file.isMarkable()) {
                file = file.getParentNode();
            }
            if (file.isExisting()) {
                // The callback opens whatever path is reported back, and any exception from that
                // second open is discarded.
                IntentHelper.openFile((Activity) context, file, new PathCallback() {
                    @Override
                    public void onPathReady(String fullPath) {
                        try {
                            FileItem file = FileItem.fromPath(fullPath);
                            IntentHelper.openFile((Activity) context, file, null, null);
                        } catch (Exception e) {
                        }
                    }
                }, null);
            }
        }
    }

    private void setAsWallpaper() {
        InputStream inputStream = null;
        // Any failure while opening the stream or setting the wallpaper is logged and shown as a
        // wallpaper error, and the stream is closed in finally in every case.
        try {
            FileItem file = getCurPreviewFile();
            if (file == null) {
                return;
            }
            if (FileUtils.isImageItem(file)) {
                inputStream = file.openInputStream();
                WallpaperManager manager = WallpaperManager.getInstance(context);
                manager.setStream(inputStream);
                Toast.makeText(context, R.string.set_wallpaper_suc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.error_set_wallpaper_fail, Toast
                        .LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ErrorHandler.logException(e);
            ShareException exception = ShareException.fromThrowable(e,
                    context.getString(R.string.error_set_wallpaper_fail), 3);
            ErrorHandler.showError(context, exception);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showProperties() {
        FileItem file = getCurPreviewFile();
        if (file != null) {
            List<FileItem> files = new ArrayList<>();
            files.add(file);
            if (files == null || files.size() <= 0 || files.get(0) == null || !files.get(0).enabled) {
                return;
            }
            new FilePropertyDialog(context, files, null).show();
        }
    }

    private void shareCurrent() {
        FileItem file = getCurPreviewFile();
        if (file != null) {
            List<FileItem> files = new ArrayList<>();
            files.add(file);
            IntentHelper.shareFiles((Activity) context, files);
        }

    }

    private void copyCurrent() {
        FileItem file = getCurPreviewFile();
        // Copying needs isSortable; the clipboard gets previewFiles.get(currentPosition), which is
        // the same entry getCurPreviewFile returned.
        if (file != null && file.isSortable()) {
            Clipboard.setItem(previewFiles.get(currentPosition), Clipboard.OperationType.OP_COPY);
            Toast.makeText(context, R.string.copy_suc, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.error_no_copy_permission, Toast.LENGTH_SHORT).show();
        }

    }

    /* * 快捷键CTRL＋C复制功能通过KEY监听实现*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Ctrl+C copies, but the event still goes to the superclass, so the key is not consumed
        // here.
        if (event.isCtrlPressed() && KeyEvent.KEYCODE_C == keyCode) {
            copyCurrent();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(ListEntry entry) {
        // The popup is dismissed for every entry, including button clicks, and the call does
        // nothing if no popup was ever created.
        dismissPopupMenu();
        switch (entry.getItemId()) {
            case R.id.copy:
                copyCurrent();
                break;
            case R.id.recycle:
                deleteCurrent();
                break;
            // The forward id moves to the previous file, and next moves to the following one.
            case R.id.forward:
                moveToPrevious();
                break;
            case R.id.next:
                moveToNext();
                break;
            case R.id.open:
                openCurrent();
                break;
            case R.id.exit:
                onClose();
                break;
            case R.id.share:
                shareCurrent();
                break;
            case R.id.property:
                showProperties();
                break;
            case R.id.set_wallpaper:
                setAsWallpaper();
                break;
        }
    }

    /**
     * Runtime retention lets bindViews read the annotation by reflection; value is the view id.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BindView {
        int value() default 0;
    }

}
