/*
 * Handles drag events on a drop target view. It highlights the view while a drag hovers over it
 * and decides whether a cross-file-system drop must be forced to copy. On drop it turns the
 * dragged paths, carried as clip text, into a paste or a recycle-bin delete through
 * ClipboardActions. The target folder comes from resolvePath. The background saved at drag start
 * is what exit and end restore. A handler message posted on enter and removed on exit expands a
 * navigation entry after a one-second hover.
 */
package com.melsavio.filemanager.drag;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.FileOperator;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.FileUtils;

import java.io.File;

public class FileDropListener implements View.OnDragListener {
    ClipboardActions fileActions;
    Drawable background;
    String path;
    boolean useViewTag;
    /**
     * Highlight drawable resource applied on enter. Zero or below means no highlight.
     */
    int backgroundRes;

    public FileDropListener(ClipboardActions fileActions, int background) {
        this(fileActions, background, null, true);
    }

    public FileDropListener(ClipboardActions fileActions, int bg, String path, boolean useViewTag) {
        this.fileActions = fileActions;
        this.backgroundRes = bg;
        this.path = path;
        this.useViewTag = useViewTag;
    }

    PathNavigator navigator;

    public void setNavigator(PathNavigator navigator) {
        this.navigator = navigator;
    }

    NavigationAdapter2 dragController;
    NavigationAdapter2.NavItem dragTarget;

    /**
     * Message 1 is the hover-expand request. It fires only if the drag stays over the view for a
     * full second, and it is only posted when dragController is set.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    if (dragController != null) {
                        dragController.expandIfNeeded(dragTarget);
                    }
                    break;

            }
        }
    };

    /**
     * Returns the drop folder, or null. With a navigator, a missing or non-copyable current node
     * gives null, and an album node gives its current path instead of its full path. Without a
     * navigator, useViewTag false gives null. Otherwise the constructor path is used unless it is
     * empty, in which case the view's tag is used.
     */
    private String resolvePath(View v) {
        String tempPath;

        if (navigator != null) {
            FileItem item = navigator.getCurrentNode();
            if (item == null || !item.isCopyable()) {
                tempPath = null;
            } else {
                if (item instanceof AlbumItem) {
                    tempPath = ((AlbumItem) item).getCurrentPath();
                } else {
                    tempPath = item.getFullPath();
                }
            }

        } else {
            if (!useViewTag)
                tempPath = null;
            else {
                tempPath = path;
                if (TextUtils.isEmpty(tempPath)) {
                    tempPath = (String) v.getTag();
                }
            }
        }
        return tempPath;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        boolean ret = true;
        // Padding is read before any background change and reapplied after it. Setting a
        // background drawable that has its own padding replaces the view's padding.
        int paddingBottom = v.getPaddingBottom(), paddingTop = v.getPaddingTop(),
                paddingRight = v.getPaddingRight();
        int paddingLeft = v.getPaddingLeft();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // save the background so we can reset it later
                background = v.getBackground();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Location events put the clipboard side back into drag mode when it is not
                // dragging or when the navigator has a mode active.
                if (!fileActions.isDragging() || (navigator != null && navigator.isAnyModeActive())) {
                    fileActions.onDragStarted();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                v.setBackgroundDrawable(background);
                v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                v.invalidate();
                if (fileActions != null) {
                    fileActions.onDragEnded();
                    // Force copy is cleared when the drag ends, so the next drag starts without
                    // it.
                    fileActions.disableForceCopy();
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:

                if (backgroundRes > 0) {
                    v.setBackgroundResource(backgroundRes);
                    v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    v.invalidate();
                }
                if (dragController != null) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }


                String dragPath = resolvePath(v);
                if (!TextUtils.isEmpty(dragPath)) {
                    // Force copy is switched on when the drag source and this target are on
                    // different file systems, and off when they share one. Nothing changes if
                    // either path is empty.
                    if (!TextUtils.isEmpty(AppSettings.dragSourcePath)) {
                        boolean isSameFs = FileUtils.isSameFileSystem(AppSettings.dragSourcePath, dragPath);
                        if (isSameFs) {
                            fileActions.disableForceCopy();
                        } else {
                            fileActions.enableForceCopy();
                        }
                    }
                }

                break;
            case DragEvent.ACTION_DRAG_EXITED:
                v.setBackgroundDrawable(background);
                v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                v.invalidate();
                handler.removeMessages(1);
                break;
            case DragEvent.ACTION_DROP:
                String currentpath = resolvePath(v);
                if (TextUtils.isEmpty(currentpath)) {
                    ret = false;

                } else {
                    ClipData data = event.getClipData();
                    if (data != null && data.getItemCount() > 0) {

                        // Each clip item holds one dragged path as text. The whole drop is
                        // rejected if any item or its text is null, if a path equals the target
                        // itself, or if a recycle-bin link is dropped on the recycle bin.
                        String dragData[] = new String[data.getItemCount()];
                        boolean isOut = false;
                        for (int i = 0; i < data.getItemCount(); i++) {
                            if (data.getItemAt(i) != null && data.getItemAt(i).getText() != null) {
                                dragData[i] = data.getItemAt(i).getText().toString();

                                if (dragData[i].equals(currentpath)) {
                                    isOut = true;
                                    break;
                                }
                                if (currentpath.equals(AppSettings.recyclePath)) {
                                    if (SpecialFolderFile.isRecycleBinLink(dragData[i])) {
                                        isOut = true;
                                        break;
                                    }

                                }
                            } else {
                                isOut = true;
                                break;
                            }
                        }
                        if (isOut) {
                            ret = false;
                        } else {
                            // Only the first dragged path's parent is checked. Trailing separators
                            // are trimmed on both sides, so /sdcard/a/ and /sdcard/a compare
                            // equal; a root separator parent is kept as is. Moving items into the
                            // folder they already sit in is refused.
                            String parentpath = FileUtils.getParentPath(dragData[0]);
                            if (!parentpath.equals(File.separator)) {
                                parentpath = FileUtils.trimTrailingSeparators(parentpath);
                            }
                            if (!AppSettings.isCopyDrag && parentpath.equals(FileUtils.trimTrailingSeparators(currentpath))) {
                                ret = false;
                            } else {

                                if (currentpath.equals(AppSettings.personalSpacePath)) {//不能把私人空间拖到私人空间
                                    if(FileOperator.isVirtualFolder(parentpath,FileUtils.getFileName(dragData[0]))){
                                        ret = false;
                                        // This break leaves the switch with ret already false, so
                                        // nothing is pasted.
                                        break;
                                    }
                                }
                                // A move into the recycle bin goes through deletePaths instead of
                                // pastePaths.
                                if (currentpath.equals(AppSettings.recyclePath) && !AppSettings.isCopyDrag) {
                                    fileActions.deletePaths(dragData);
                                } else {
                                    // Mode 1 is passed for a copy drag, or when the first path and
                                    // the target are on different file systems; otherwise mode is
                                    // 0.
                                    fileActions.pastePaths(dragData, currentpath,
                                            AppSettings.isCopyDrag || !FileUtils
                                                    .isSameFileSystem(dragData[0], currentpath) ? 1 : 0);
                                }
                            }
                        }
                    } else {
                        ret = false;
                    }
                }


                break;
            default:
                // Unhandled actions return false.
                ret = false;
                break;
        }
        return ret;
    }

}
