/*
 * Runs the bottom status bar: a folder and file summary for the current directory, button groups
 * that can replace that text, and a waiting tip while background tasks run. Clicks on buttons and
 * on popup-menu items reach eventListener as ListEntry values keyed by view or item id. Started
 * tasks are kept in pendingTasks, and the last entry is the current task; the task callbacks are
 * synchronized and make their UI changes through runOnUiThread. activeView records whether the
 * text or a button group should show, and delayed overlap checks hide a waiting or cache tip, or
 * the text, when the two share horizontal space.
 */
package com.melsavio.filemanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.dialogs.ConfirmDialog;
import com.melsavio.filemanager.dialogs.DeviceInfoDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.menus.StatusBarMoreMenu;
import com.melsavio.filemanager.params.DirSpaceInfo;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.filemanager.popups.MorePopup.ItemSelectListener;
import com.melsavio.filemanager.views.DonutProgress;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItemInterface;

import java.util.ArrayList;
import java.util.List;

public class StatusBarFragment extends Fragment implements View.OnClickListener,
        Cancelable, TaskCallback, DroppyClickCallbackInterface {

    private TextView statusText;
    private DonutProgress progress;
    private LinearLayout cacheTips, waitingTips;
    private LinearLayout editButtons;
    private LinearLayout optionButtons;
    private LinearLayout previewButtons;
    private LinearLayout recycleButtons;
    /**
     * Receives every button and menu choice; onClick does nothing, not even statistics, while this
     * is null.
     */
    private ItemSelectListener eventListener;
    private Activity activity;
    private ImageButton stretchButton;
    private StatusBarMoreMenu popupHelper;//工作区右上角下拉菜单
    /**
     * Only used when onAttach builds popupHelper, so it must be set before attach for the menu to
     * receive it; a later setFragmentListener does not reach the menu.
     */
    private ClassicalFragment fragmentListener;
    /**
     * Only stored and returned for the Cancelable interface; nothing else in this class reads it.
     */
    private boolean caching;

    public StatusBarFragment() {
    }

    /**
     * A fragment recreated by the system goes through the no-argument constructor, so there
     * eventListener stays null until setEventListener is called.
     */
    public StatusBarFragment(ItemSelectListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // The menu gets the value fragmentListener holds at this moment.
        popupHelper = new StatusBarMoreMenu(activity, fragmentListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_bar, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older overload also stores the host, so activity is set whichever attach path runs.
        this.activity = activity;
    }

    public void setStretchState(String state) {
        if (stretchButton != null) {
            // Only "expand" and "fold" are acted on; any other non-null value leaves the button
            // unchanged, and a null state throws. The tag set here is what onClick sends as the
            // ListEntry text for this button.
            if (state.equals("expand")) {
                stretchButton.setTag(state);
                stretchButton.setImageResource(R.drawable.selector_nav_large);
            } else if (state.equals("fold")) {
                stretchButton.setTag(state);
                stretchButton.setImageResource(R.drawable.selector_nav_small);
            }
        }
    }

    private void bindViews(View rootView) {

        stretchButton = (ImageButton) rootView.findViewById(R.id.stretch_button);
        stretchButton.setOnClickListener(this);
        // The button starts folded, and it stays hidden while the plugin mode is on.
        setStretchState("fold");
        if (DeviceUtils.isPluginEnabled()) {
            stretchButton.setVisibility(View.GONE);
        } else {
            stretchButton.setVisibility(View.VISIBLE);
        }


        statusText = (TextView) rootView.findViewById(R.id.status_text);
        // The status text is the active view until a button group is shown.
        activeView = statusText;
        cacheTips = (LinearLayout) rootView.findViewById(R.id.cache_tips);
        waitingTips = (LinearLayout) rootView.findViewById(R.id.waiting_tips);
        progress = (DonutProgress) rootView.findViewById(R.id.progress);

        editButtons = (LinearLayout) rootView.findViewById(R.id.edit_button_container);
        optionButtons = (LinearLayout) rootView.findViewById(R.id.option_button_container);
        previewButtons = (LinearLayout) rootView.findViewById(R.id.preview_button_container);
        recycleButtons = (LinearLayout) rootView.findViewById(R.id.recycle_button_container);

        rootView.findViewById(R.id.copy).setOnClickListener(this);
        rootView.findViewById(R.id.move).setOnClickListener(this);
        rootView.findViewById(R.id.recycle).setOnClickListener(this);
        rootView.findViewById(R.id.rename).setOnClickListener(this);
        rootView.findViewById(R.id.exit1).setOnClickListener(this);
        rootView.findViewById(R.id.more).setOnClickListener(this);

        rootView.findViewById(R.id.paste).setOnClickListener(this);
        rootView.findViewById(R.id.new_folder).setOnClickListener(this);
        rootView.findViewById(R.id.exit2).setOnClickListener(this);

        rootView.findViewById(R.id.forward).setOnClickListener(this);
        rootView.findViewById(R.id.next).setOnClickListener(this);
        rootView.findViewById(R.id.open).setOnClickListener(this);
        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.clean_recycle).setOnClickListener(this);
        rootView.findViewById(R.id.recover).setOnClickListener(this);
        rootView.findViewById(R.id.delete).setOnClickListener(this);
        rootView.findViewById(R.id.exit3).setOnClickListener(this);
        rootView.findViewById(R.id.choose1).setOnClickListener(this);
        rootView.findViewById(R.id.choose2).setOnClickListener(this);
    }

    public void setEventListener(ItemSelectListener eventListener) {
        this.eventListener = eventListener;
    }

    public void updateStatus(DirSpaceInfo spaceInfo) {

        String infoStr = "";

        // Each part is added only for a non-zero count. For example, 2 folders and 5 files give
        // the folder string, a full-width comma and space, then the file string with the formatted
        // total size; 0 and 0 fall through to status_empty.
        if (spaceInfo.folderCount > 0) {
            infoStr += activity.getResources()
                    .getString(R.string.status_folder, spaceInfo.folderCount);
        }

        if (spaceInfo.fileCount > 0) {
            if (!TextUtils.isEmpty(infoStr)) {
                infoStr += "， ";
            }
            infoStr += activity.getResources()
                    .getString(R.string.status_file, spaceInfo.fileCount, FileUtils.formatFileSize(spaceInfo.filesSize));
        }

        if (TextUtils.isEmpty(infoStr)) {
            infoStr = activity.getResources().getString(R.string.status_empty);
        }
        // Only for these three content fragments is the listener cast to BaseFileFragment so its
        // selection count can be appended. A count of zero adds nothing.
        if (eventListener instanceof FragmentContentGrid || eventListener instanceof ColumnNodeListFragment
                || eventListener instanceof PlainNodeListFragment) {//内容区域由fragment实现
            final BaseFileFragment baseFileFragment = (BaseFileFragment) eventListener;
            int n = baseFileFragment.getSelectedNodes().size();
            if (n != 0)
                infoStr += " ( " + activity.getResources().getString(R.string.object_selected, n) + " ) ";
        }
        statusText.setText(infoStr);
        // Any new status text ends a clickable state left by showInfoDialog or showShareTips.
        disableStatusClick();
    }

    public void setStatusText(String text) {
        statusText.setText(text);
        disableStatusClick();
    }

    public void disableStatusClick() {
        if (statusText != null) {
            statusText.setTextColor(activity.getResources().getColor(R.color.color_text_normal));
            statusText.setClickable(false);
            statusText.setFocusable(false);
        }
    }

    public void enableStatusClick(View.OnClickListener onClickListener) {
        if (statusText != null) {
            // The blue colour marks the text as a link until disableStatusClick restores the
            // normal colour.
            statusText.setTextColor(activity.getResources().getColor(android.R.color.holo_blue_dark));
            statusText.setClickable(true);
            statusText.setFocusable(true);
            statusText.setOnClickListener(onClickListener);
        }
    }

    public void showInfoDialog() {
        // The dialog opens only when the user taps the status text, not when this method runs.
        enableStatusClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoDialog deviceInfoDialog = new DeviceInfoDialog(activity);
                deviceInfoDialog.show();
            }
        });
    }

    public void showShareTips() {
        enableStatusClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.fileshare_tips), null, null);
                confirmDialog.setPositiveText(R.string.known);
                confirmDialog.hideCancel();
                confirmDialog.show();

            }
        });
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskEnded() {
        // A finished task prompts a refresh broadcast through LocalBroadcasts.
        LocalBroadcasts.sendRefreshUri("#", false);
    }

    @Override
    public void onTaskError(Exception e) {
        ErrorHandler.showError(activity, e);
    }

    @Override
    public void onBytesProgress(long bytes) {

    }

    @Override
    public void onProgressPercent(int percent) {

    }

    @Override
    public void onPercentUpdated(int percent) {

    }

    @Override
    public boolean isEnabled() {
        // Always reports disabled; setEnabled below ignores its argument.
        return false;
    }

    @Override
    public void setEnabled(boolean isEnabled) {

    }

    @Override
    public void onTotalSizeAdded(long totalSize) {

    }

    @Override
    public void setCaching(boolean caching) {
        this.caching = caching;
    }

    @Override
    public boolean isCaching() {
        return caching;
    }

    public void showEditButtons(boolean showCancel) {
        editButtons.setVisibility(View.VISIBLE);
        // The button group becomes the active view, so a visible waiting or cache tip that
        // overlaps it is hidden (GONE) after the delayed check.
        activeView = editButtons;
        postHideCheck(activeView, waitingTips);
        postHideCheck(activeView, cacheTips);

        optionButtons.setVisibility(View.GONE);
        previewButtons.setVisibility(View.GONE);
        recycleButtons.setVisibility(View.GONE);

        // In the edit group, choose1 is hidden and the more button is shown.
        editButtons.findViewById(R.id.choose1).setVisibility(View.GONE);
        editButtons.findViewById(R.id.more).setVisibility(View.VISIBLE);

        hideStatus();
    }

    private void hideStatus() {
        statusText.setVisibility(View.GONE);
        // The stretch button is hidden along with the text, and showStatus brings it back only
        // when the plugin mode is off.
        stretchButton.setVisibility(View.GONE);
    }

    private void showStatus() {
        statusText.setVisibility(View.VISIBLE);
        if (!DeviceUtils.isPluginEnabled()) {
            stretchButton.setVisibility(View.VISIBLE);
        }

    }

    public void showStatusAfterEdit() {
        editButtons.setVisibility(View.GONE);
        showStatus();
        activeView = statusText;
        // The argument order is the reverse of the show methods: here a visible waiting or cache
        // tip counts as active, and the status text is what gets hidden if they overlap.
        postHideCheck(waitingTips, activeView);
        postHideCheck(cacheTips, activeView);
    }

    public void showOptionButtons() {
        optionButtons.setVisibility(View.VISIBLE);
        activeView = optionButtons;
        postHideCheck(activeView, waitingTips);
        postHideCheck(activeView, cacheTips);

        editButtons.setVisibility(View.GONE);
        previewButtons.setVisibility(View.GONE);
        recycleButtons.setVisibility(View.GONE);
        hideStatus();
    }

    public void hideOptionButtons() {
        optionButtons.setVisibility(View.GONE);
        showStatus();
        activeView = statusText;
        postHideCheck(waitingTips, activeView);
        postHideCheck(cacheTips, activeView);
    }

    public void showRecycleButtons() {
        recycleButtons.setVisibility(View.VISIBLE);
        activeView = recycleButtons;
        postHideCheck(activeView, waitingTips);
        postHideCheck(activeView, cacheTips);

        previewButtons.setVisibility(View.GONE);
        optionButtons.setVisibility(View.GONE);
        editButtons.setVisibility(View.GONE);
        hideStatus();
    }

    public void hideRecycleButtons() {
        recycleButtons.setVisibility(View.GONE);
        showStatus();
        activeView = statusText;
        postHideCheck(waitingTips, activeView);
        postHideCheck(cacheTips, activeView);
    }

    @Override
    public void onClick(View view) {
        if (eventListener != null) {

            EventStatistics.recordStatusBarClick(view);

            // New folder sends a string resource as the entry text. The stretch button sends its
            // "expand"/"fold" tag, and every other id sends 0.
            if (R.id.new_folder == view.getId()) {
                eventListener.onItemSelected(new ListEntry(view.getId(), R.string.new_folder));
            } else {
                // This is not exclusive: after the menu opens, the more button still falls through
                // and sends ListEntry(more, 0) as well.
                if (R.id.more == view.getId()) {
                    showMenuAt(view);
                }
                if (R.id.stretch_button == view.getId()) {
                    eventListener.onItemSelected(new ListEntry(view.getId(), (String) view.getTag()));
                } else {
                    eventListener.onItemSelected(new ListEntry(view.getId(), 0));
                }
            }
        }
    }

    @Override
    public synchronized void onTaskFinished(CancellableTask task) {
        // SmbServerFinder is never added to pendingTasks, so it skips removal and goes straight to
        // the UI update. Any other task that is not in the list returns here and leaves the UI as
        // it is.
        if (!(task instanceof SmbServerFinder)) {
            int index = pendingTasks.lastIndexOf(task);
            if (index > -1) {
                pendingTasks.remove(index);
            } else {
                return;
            }
        }

        // When tasks remain, the waiting text switches to the title of the new last entry.
        // Otherwise the tip is hidden, the active view is shown again, and the cache tip is
        // checked against it.
        if (pendingTasks.size() > 0) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    CancellableTask currentTask = currentTask();
                    if (currentTask != null) {
                        TextView textView = (TextView) waitingTips.findViewById(R.id.waiting_text);
                        textView.setText(currentTask.getTitleResId());
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    waitingTips.setVisibility(View.GONE);

                    if (activeView != null) {
                        activeView.setVisibility(View.VISIBLE);
                        postHideCheck(cacheTips, activeView);
                    }
                }
            });
        }
    }

    public synchronized boolean isCurrentTask(CancellableTask cancellable) {
        // True only for a MediaScanner or SmbServerFinder instance that is the same object as the
        // last entry of pendingTasks.
        return cancellable != null && (cancellable instanceof MediaScanner
                || cancellable instanceof SmbServerFinder)
                && cancellable == currentTask();
    }


    /**
     * Used as a stack: onTaskStarted appends, currentTask reads the end, and onTaskFinished
     * removes the last occurrence. Access is guarded by this fragment's monitor through the
     * synchronized methods.
     */
    List<CancellableTask> pendingTasks = new ArrayList<>();

    @Override
    public synchronized void onTaskStarted(final CancellableTask task) {

        CancellableTask currentTask = currentTask();
        // A different task that is still current is cancelled with cancel(true) before the new one
        // is recorded. The cancelled task stays in the list until its own onTaskFinished removes
        // it.
        if (currentTask != null && currentTask != task)
            currentTask.cancel(true);

        // The contains check stops the same task from being added twice.
        if (!pendingTasks.contains(task) && !(task instanceof SmbServerFinder))
            pendingTasks.add(task);
        // Before onCreateView has run there is no tip view, so the task is only queued.
        if (waitingTips != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    TextView textView = (TextView) waitingTips.findViewById(R.id.waiting_text);
                    textView.setText(task.getTitleResId());
                    waitingTips.setVisibility(View.VISIBLE);

                    // Over the status text, the waiting tip wins and the text becomes INVISIBLE.
                    // Over a button group, the group wins and the tip becomes INVISIBLE, keeping
                    // its layout space.
                    if (activeView == statusText) {
                        postDelayedHide(waitingTips, activeView, true);
                    } else {
                        postDelayedHide(activeView, waitingTips, true);
                    }
                }
            });
        }
    }

    private void postHideCheck(final View active, final View hideFrame) {
        postDelayedHide(active, hideFrame, false);
    }

    /**
     * 100 ms 后检查两个控件是否重叠，重叠时隐藏 hideFrame
     */
    private void postDelayedHide(final View active, final View hideFrame, final boolean disappearAlpha) {
        // Positions are read 100 ms later instead of now, so getLeft and getRight come from a
        // layout done after the visibility changes just made.
        hideFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideIfOverlapping(active, hideFrame, disappearAlpha);
            }
        }, 100);
    }

    /**
     * 隐藏控件
     *
     * @param hideFrame  待隐藏的控件
     */
    private void hideIfOverlapping(View activeView, View hideFrame, boolean disappearAlpha) {
        if (activeView != null && hideFrame != null && activeView.getVisibility() == View.VISIBLE
                && hideFrame.getVisibility() == View.VISIBLE
                && overlaps(activeView, hideFrame)) {
            // Task start passes true, so the hidden view becomes INVISIBLE and keeps its space;
            // the other checks pass false and use GONE.
            hideFrame.setVisibility(disappearAlpha ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * 判断底部View的位置关系
     */
    private boolean overlaps(View activeView, View hideFrame) {
        View active = activeView;
        View frame = hideFrame;
        // Each view climbs to its ancestor that sits directly under the R.id.root container, so
        // that both spans are measured in the same parent's coordinates.
        while (active != null && ((View) active.getParent()).getId() != R.id.root) {
            active = (View) active.getParent();
        }
        while (frame != null && ((View) frame.getParent()).getId() != R.id.root) {
            frame = (View) frame.getParent();
        }

        if (active == null || frame == null) {
            return false;
        }

        int activeLeft = active.getLeft();
        int activeRight = active.getRight();

        int frameLeft = frame.getLeft();
        int frameRight = frame.getRight();

        // Only horizontal spans are compared, and touching edges count as overlap. For example,
        // active 0..300 and frame 300..500 give 0 <= 500 and 300 <= 300, so the result is true.
        return activeLeft <= frameRight && frameLeft <= activeRight;
    }

    /**
     * Tracks which view should be showing: statusText or the button group last shown.
     * onTaskStarted and onTaskFinished read it to decide what the waiting tip may cover and what
     * to show again.
     */
    View activeView;

    public synchronized CancellableTask currentTask() {
        // Returns null when nothing is pending; otherwise the most recently added task.
        return pendingTasks.size() > 0 ? pendingTasks.get(pendingTasks.size() - 1) : null;
    }

    private void showMenuAt(View v) {
        int oldX = 0;
        int oldY = 0;
        if (v != null) {
            int[] location = new int[2];
            // The anchor's screen position is passed along with the anchor view. This fragment is
            // the click callback, so a menu choice arrives in call.
            v.getLocationOnScreen(location);
            oldX += location[0];
            oldY += location[1];
        }
        PopupMenuHelper.showPopupMenu(activity, v, oldX, oldY, this, popupHelper, true);
    }

    public void setFragmentListener(ClassicalFragment fragmentListener) {
        this.fragmentListener = fragmentListener;
    }


    /**
     * A popup menu choice is reported as a ListEntry built from the item's getId() value and text 0.
     */
    @Override
    public void call(View view, DroppyMenuItemInterface droppyMenuItem) {
        // Unlike onClick there is no null check here, so eventListener must be set before a menu
        // item is chosen.
        eventListener.onItemSelected(new ListEntry(droppyMenuItem.getId(), 0));
    }
}
