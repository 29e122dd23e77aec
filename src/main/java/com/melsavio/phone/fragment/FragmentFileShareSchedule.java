/*
 * Shows one file transfer's progress and, when it ends, the follow-up buttons for sending or
 * receiving. updateItems takes the file list, refreshProgress redraws the numbers, isFinished
 * checks completion, and setPeer takes the peer; each of them tolerates being called before the
 * views are bound. The transferring flag is set by updateItems and cleared once isFinished sees
 * every file done. While it is set, the back key needs a double press, and destroying the fragment
 * stops the share.
 */
package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.adapters.AvatarAdapter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.filemanager.views.radar.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentFileShareSchedule extends ShareFragment implements FileShareActivity.BackHandler {

    @BindView(R.id.progress)
    DonutProgress mProgress;
    @BindView(R.id.desc1)
    TextView mDesc1;
    @BindView(R.id.desc2)
    TextView mDesc2;
    @BindView(R.id.desc3)
    TextView mDesc3;
    @BindView(R.id.cancel)
    Button mCancel;
    @BindView(R.id.avatar)
    CircleImageView mAvatar;
    @BindView(R.id.open_dir)
    Button mOpenDir;
    @BindView(R.id.receive_done)
    Button mReceiveDone;
    @BindView(R.id.receive_success_buttons)
    LinearLayout mReceiveSuccessButtons;
    @BindView(R.id.retry_fail)
    Button mRetryFail;
    @BindView(R.id.send_done)
    Button mSendDone;
    @BindView(R.id.send_success_buttons)
    LinearLayout mSendSuccessButtons;

    /**
     * The fragment's own copy of the latest list; updateItems replaces its contents instead of
     * keeping the caller's list.
     */
    List<FileNode> items = new ArrayList<>();
    String peerName;
    long startTime;
    boolean isSend = true;

    boolean transferring = true;

    /**
     * -1 means no avatar has been chosen yet; refreshDesc leaves the image alone for any negative
     * index.
     */
    int avatarIndex = -1;
    /**
     * Set when isFinished runs before the views exist, so that the check can be repeated once the
     * view is created.
     */
    private boolean pendingRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Asks the activity's checkFinished to repeat the check that isFinished could not
        // complete; the flag is cleared either way.
        if (pendingRefresh) {
            if (getActivity() instanceof FileShareActivity) {
                FileShareActivity activity = (FileShareActivity) getActivity();
                activity.checkFinished();
            }
            pendingRefresh = false;
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        refreshDesc();
        mProgress.setProgress(0);
        // Zeroed placeholders, shown until refreshProgress below can fill in real numbers.
        mDesc2.setText(getContext().getString(R.string.file_share_progress_desc1, 0, 0, 0));
        mDesc3.setText(getContext().getString(R.string.file_share_progress_desc2, "", ""));
        refreshProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_share_schedule;
    }

    @Override
    public void updateItems(List<FileNode> items) {
        this.items.clear();
        this.items.addAll(items);
        // Speed and remaining time are measured from this moment, so a new list restarts the
        // clock.
        startTime = System.currentTimeMillis();
        transferring = true;
        refreshProgress();
    }

    @Override
    public void refreshProgress() {
        FileRecordUtils.Stats stats = FileRecordUtils.computeStats(items);
        // Skips drawing when the stats are missing, the fragment is detached, or the views are not
        // bound yet.
        if (stats != null && getContext() != null && mProgress != null){
            mProgress.setProgress(stats.getPercent());
            mDesc2.setText(getContext().getString(R.string.file_share_progress_desc1, stats.otherCount, stats.typeThreeCount, stats.typeFourCount));
            mDesc3.setText(getContext().getString(R.string.file_share_progress_desc2,
                    FileUtils.formatFileSize(stats.getSpeed(startTime)) + "/s",
                    DeviceUtils.formatDuration(getContext(), stats.getRemainingTime(startTime))));
        }
    }

    @Override
    public boolean isFinished() {
        // The views are not bound yet, so completion cannot be shown; the method reports
        // unfinished and remembers to retry.
        if (mDesc3 == null) {
            pendingRefresh = true;
            return false;
        }
        boolean finished = FileRecordUtils.isAllFinished(items);
        // On completion the transfer state ends, the speed line and cancel button hide, and the
        // button row for the current direction appears. A repeated call only sets the same state
        // again.
        if (finished) {
            transferring = false;
            mDesc3.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.GONE);
            if (isSend) {
                mSendSuccessButtons.setVisibility(View.VISIBLE);
            } else {
                mReceiveSuccessButtons.setVisibility(View.VISIBLE);
            }
        }
        return finished;
    }

    public void setPeer(boolean isSend, int avatarId, String device) {
        this.isSend = isSend;
        this.avatarIndex = avatarId;
        this.peerName = device;
        refreshDesc();
    }

    /**
     * Returns early while the views are unbound; the stored peer values are applied later, when
     * initViews calls this method.
     */
    protected void refreshDesc() {
        if (mDesc1 == null || getContext() == null) {
            return;
        }
        if (!TextUtils.isEmpty(peerName)) {
            mDesc1.setText(getContext().getString(isSend ? R.string.send_to : R.string.receive_from, peerName));
        }
        if (avatarIndex >= 0) {
            mAvatar.setImageResource(AvatarAdapter.getAvatarResource(avatarIndex));
        }
        // Also resets the screen to its in-progress state, undoing what isFinished showed.
        mDesc3.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        mReceiveSuccessButtons.setVisibility(View.GONE);
        mSendSuccessButtons.setVisibility(View.GONE);
    }

    @OnClick({R.id.cancel, R.id.open_dir, R.id.send_done, R.id.receive_done})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finishShare();
                break;
            case R.id.open_dir:
                FileRecordUtils.openDownloadDir(getContext());
                break;
            case R.id.receive_done:
            case R.id.send_done:
                if (getActivity() instanceof FileShareActivity) {
                    ((FileShareActivity) getActivity()).handleBack();
                }
                break;
        }
    }

    protected void finishShare() {
        if (getActivity() instanceof FileShareActivity) {
            ((FileShareActivity) getActivity()).stopSharing();
        }
    }

    long lastBackPressTime = 0;

    @Override
    public boolean consumeBack() {
        if (transferring) {
            long now = System.currentTimeMillis();
            // Example: a first press at 10000 ms with lastBackPressTime 0 gives 10000 > 2000, so
            // the toast shows and 10000 is stored. A second press at 11500 gives 1500, so sharing
            // stops.
            if ((now - lastBackPressTime) > 2000) {
                lastBackPressTime = now;
                Toast.makeText(getContext(), R.string.confirm_back, Toast.LENGTH_SHORT).show();
            } else {
                finishShare();
            }
            // While a transfer runs, the back key is always consumed; once it has finished, the
            // press falls through to the caller.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Leaving mid-transfer stops the share instead of letting it run on without this screen.
        if (transferring) {
            finishShare();
        }
        super.onDestroy();
    }
}
