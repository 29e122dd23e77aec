/*
 * Tracks which positions of a file list are selected and turns them into a file list, either shown
 * in a PreviewPopup (runTask) or stored in static fields shared by every instance
 * (prepareSelection). With one selected position the set widens to every file whose subtitle
 * equals that file's, and the index points at the chosen file within it; with several, exactly
 * those files are taken in ascending position order. The constructor needs a PermissionActivity,
 * whose fragment supplies the current node, the screen size and the current fragment. Most
 * remaining methods pass straight through to the popup.
 */
package com.melsavio.filemanager.fragments;

import android.app.Activity;
import android.view.View;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filemanager.popups.PreviewPopup;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.views.DrawRectangleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SelectionHelper implements MorePopup.Refreshable {

    Activity activity;
    ClassicalFragment pathHolder;

    // 从传入的View中查找，否则从Activity中查找
    DrawRectangleView rectView;
    PreviewPopup rectController;

    // 所有文件
    public List<FileItem> files = Collections.synchronizedList(new ArrayList<>());
    /**
     * Second name for the same list object as files.
     */
    public final List<FileItem> items = files;
    // 选中的文件的父路径，没有父目录时为null
    public static String sCurrentPath = null;
    // 当前文件在选中列表中的位置
    public static int sSelectedIndex = 0;
    // 选中的文件
    public static List<FileItem> sSelectedItems = Collections.synchronizedList(new ArrayList<>());
    // 选中文件的位置
    public Set<Integer> selectedPositions = new TreeSet<>();
    public Set<Integer> checkedPositions = new TreeSet<>();

    public boolean loading = false;

    public SelectionHelper(Activity activity, View v) {
        this.activity = activity;
        // The activity must be a PermissionActivity; its fragment is captured once here.
        this.pathHolder = ((PermissionActivity) activity).fragment;

        // With no view given, the rectangle view is looked up in the whole activity.
        if (v == null) {
            rectView = (DrawRectangleView) activity.findViewById(R.id.rect_view);
        } else {
            rectView = (DrawRectangleView) v.findViewById(R.id.rect_view);
        }

        if (DeviceUtils.isPluginEnabled()) {
            rectController = new PreviewPopup(activity, rectView);
        } else {
            rectController = new PreviewPopup(activity, rectView);
        }
    }

    public void setListener(MorePopup.ItemSelectListener listener) {
        rectController.setListener(listener);
    }

    public DrawRectangleView getRectView() {
        return rectView;
    }

    public boolean isRectShowing() {
        return rectController.isShowing();
    }

    public static boolean sPending = false;

    /**
     * TreeSet iteration is ascending, so the first loop reads the lowest position. E.g. files [a
     * "X", b "Y", c "X"] with {2} selected give [a, c] at index 1; {0, 2} gives [a, c] at index 0.
     * With nothing selected no popup is shown.
     */
    public void runTask(TaskCallback callback) {
        List<FileItem> selected = new ArrayList<>();
        if(selectedPositions.size() > 0) {
            int selectedIndex = 0;

            if (selectedPositions.size() == 1) {
                int selectedPosition = 0;
                for (int r : selectedPositions) {
                    selectedPosition = r;
                    break;
                }

                FileItem cur = files.get(selectedPosition);

                // Every file's subtitle must be non-null here, since it is compared with equals.
                for (FileItem f : files) {
                    if (f.equals(cur)) {
                        selected.add(f);
                    } else {
                        if (f.getSubtitle().equals(cur.getSubtitle())) {
                            selected.add(f);
                        }
                    }
                }

                selectedIndex = selected.indexOf(cur);
            } else {

                for (int pos : selectedPositions) {
                    selected.add(files.get(pos));
                }
            }

            rectController.show(selected, pathHolder.getScreenSize(), callback, selectedIndex);
        }
    }

    /**
     * Same selection rules as runTask, but the result goes into the static fields; with nothing
     * selected it returns false and leaves them as they were.
     */
    public boolean prepareSelection() {
        if(selectedPositions.size() > 0) {
            // The statics are shared by all instances, so the most recent call overwrites any
            // other instance's selection.
            sSelectedItems.clear();
            sSelectedIndex = 0;
            // Null when the holder has no current node.
            sCurrentPath = pathHolder.getCurrentNode() == null ? null : pathHolder.getCurrentNode().getUri();

            if (selectedPositions.size() == 1) {
                int selectedPosition = 0;
                for (int r : selectedPositions) {
                    selectedPosition = r;
                    break;
                }

                FileItem cur = files.get(selectedPosition);

                for (FileItem f : files) {
                    if (f.equals(cur)) {
                        sSelectedItems.add(f);
                    } else {
                        if (f.getSubtitle().equals(cur.getSubtitle())) {
                            sSelectedItems.add(f);
                        }
                    }
                }

                sSelectedIndex = sSelectedItems.indexOf(cur);
            } else {


                for (int pos : selectedPositions) {
                    sSelectedItems.add(files.get(pos));
                }
            }

            return true;
        }

        return false;
    }

    public void setCurrentPath() {
        if (rectController != null) {
            // Moves the popup to match the holder's current screen size.
            rectController.updatePosition(pathHolder.getScreenSize());
        }
    }

    @Override
    public void refresh() {

        // Removes the popup's current entry only while the popup is showing.
        if (isRectShowing()) {
            rectController.removeCurrent();
        }
    }

    public void hideRect() {

        rectController.hide();
    }

    public void resetRect() {

        rectController.onPrevious();
    }

    public void clearRect() {

        rectController.onNext();
    }

    public FileItem getCurrentItem() {
        return rectController.getCurrentFile();
    }

    public void refreshRect() {
        rectController.dismissMenu();
    }

    public boolean isDoubleFragment() {

        // False without an activity; otherwise checks the fragment captured in the constructor for
        // a DoubleGridFragment as its current fragment.
        return activity == null ? false : pathHolder.getCurrentFragment() instanceof DoubleGridFragment;
    }
}
