/*
 * Hosts the file sharing screens: a main send or receive fragment plus schedule (progress),
 * settings and invitation fragments, swapped by hiding and showing under one custom title bar.
 * onCreate picks the main fragment from the LAUNCH_TYPE extra and builds the others once. Files
 * picked for sending come back through onActivityResult into addFilesFromIntent, which shows the
 * schedule and starts one SendFileTask per file. The ShareCallback methods post to the UI thread
 * because transfer code may call them off it, and stopSharing cancels the send tasks. Back presses
 * go through handleBack, which lets a BackHandler fragment consume them first.
 */
package com.melsavio.filemanager.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.params.ShareConfig;
import com.melsavio.filemanager.transfer.ConnectCheckTask;
import com.melsavio.filemanager.transfer.SendFileTask;
import com.melsavio.filemanager.transfer.ShareCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.WifiApManager;
import com.melsavio.filemanager.views.CloudOperationBar;
import com.melsavio.phone.fragment.FragmentFileShareInvitation;
import com.melsavio.phone.fragment.FragmentFileShareSchedule;
import com.melsavio.phone.fragment.FragmentFileShareSetting;
import com.melsavio.phone.fragment.FragmentReceiveFile;
import com.melsavio.phone.fragment.FragmentSendFile;
import com.melsavio.phone.fragment.ProgressFragment;
import com.melsavio.phone.fragment.ShareFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class FileShareActivity extends FragmentActivity implements ShareCallback {

    /**
     * Filled by the generated binder in ButterKnife.bind and nulled again by its unbind.
     */
    @BindView(R.id.back_icon)
    ImageButton mBackIcon;
    @BindView(R.id.setting)
    ImageButton mSetting;
    @BindView(R.id.title_text)
    TextView mTitleText;
    /**
     * Main fragment, either FragmentReceiveFile or FragmentSendFile; the title, stopSharing and
     * the callbacks all branch on its type.
     */
    Fragment currentFragment;
    ShareFragment scheduleFragment;
    FragmentFileShareSetting settingFragment;
    FragmentFileShareInvitation invitationFragment;
    /**
     * Null until addFilesFromIntent or setShareFiles assigns it; findFileByPath and stopSharing
     * read it.
     */
    List<FileNode> shareFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On devices that need it, the status bar is made translucent and tinted with the tool bar
        // color so the bar blends with the title area.
        if (DeviceUtils.needsStatusBarPadding(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.readystatesoftware.systembartint.SystemBarTintManager statusBarTint = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintResource(R.color.phone_tool_bar_bg_color);
        }
        setContentView(R.layout.file_share_root);
        if (!DeviceUtils.supportsRotation())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ButterKnife.bind(this);
        // A missing extra defaults to 1, which opens the send screen; 0 opens the receive screen.
        switch (getIntent().getIntExtra("LAUNCH_TYPE", 1)) {
            case 0:
                currentFragment = new FragmentReceiveFile();
                break;
            case 1:
                currentFragment = new FragmentSendFile();
                break;
            default:
                break;
        }
        // Any other launch type leaves no main fragment, so the activity closes before building
        // the secondary fragments.
        if (currentFragment == null) {
            finish();
            return;
        }
        scheduleFragment = new FragmentFileShareSchedule();
        settingFragment = new FragmentFileShareSetting();
        invitationFragment = new FragmentFileShareInvitation();
        showMainFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled here; every other code goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
            case 1001:
                break;
        }
        // -1 is Activity.RESULT_OK, so a cancelled picker adds nothing.
        if (resultCode == -1)
            addFilesFromIntent(data);
    }

    public void addFilesFromIntent(Intent intent) {
        String[] paths = intent.getStringArrayExtra(CloudOperationBar.uploadFileName);
        if ((paths == null) || (paths.length == 0))
            return;
        List<FileNode> files = new ArrayList<FileNode>();
        // Only existing regular files are kept; for example, paths to a folder, a missing file and
        // a real file give a list of one FileNode.
        for (String path : paths) {
            File file = new File(path);
            if ((file != null) && (file.exists()) && (!file.isDirectory()))
                files.add(new FileNode(file));
        }
        // If no valid file remains, shareFiles, the screen and the tasks are left unchanged.
        if (files.size() > 0) {
            shareFiles = files;
            startSending(files, true);
            ShareConfig shareConfig = new ShareConfig(FileRecordUtils.getAvatarIndex(this), FileRecordUtils.getNickname(this));
            // stopSharing cancels only the tasks in this list, so only finished tasks are dropped
            // and earlier tasks that are still running stay reachable.
            Iterator<SendFileTask> oldTasks = sendTasks.iterator();
            while (oldTasks.hasNext()) {
                if (oldTasks.next().getStatus() == AsyncTask.Status.FINISHED)
                    oldTasks.remove();
            }
            // only the first task carries the whole file list
            int first = 1;
            for (FileNode fileNode : files) {
                // Every task targets port 4457 on the hotspot server address; with three files,
                // task one gets the full list and tasks two and three get null.
                SendFileTask sendFileTask = new SendFileTask(WifiApManager.getInstance(this).getServerAddress(), 4457, fileNode, this, first != 0 ? files : null, shareConfig);
                // All tasks share the FragmentSendFile executor, so how many run at once depends
                // on that executor.
                sendFileTask.executeOnExecutor(FragmentSendFile.executor);
                sendTasks.add(sendFileTask);
                first = 0;
            }
        }
    }

    /**
     * In send mode this marks all share files finished, updates progress and title, interrupts
     * every task in sendTasks and then runs a ConnectCheckTask against the same address and port.
     * In receive mode it only turns the hotspot back on.
     */
    public void stopSharing() {
        if ((this.currentFragment instanceof FragmentSendFile)) {
            FileRecordUtils.finishAll(getShareFiles());
            refreshProgress();
            checkFinished();
            // Cancelled tasks stay in the list until the next addFilesFromIntent drops finished ones.
            Iterator<SendFileTask> taskIterator = this.sendTasks.iterator();
            while (taskIterator.hasNext()) {
                SendFileTask sendFileTask = taskIterator.next();
                sendFileTask.cancel(true);
            }
            new ConnectCheckTask(WifiApManager.getInstance(this).getServerAddress(), 4457).executeOnExecutor(FragmentSendFile.executor);
            return;
        }
        if ((this.currentFragment instanceof FragmentReceiveFile))
            ((FragmentReceiveFile) this.currentFragment).setHotspotEnabled(true);

    }

    /**
     * Returns the first non-hidden fragment in the manager's order, or null when none is added or
     * all are hidden.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() != 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isHidden()) {
                    return fragment;
                }
            }
        }

        return null;
    }

    void showFragment(Fragment fragmentToShow) {
        // isDestroyed exists only from API 17, so older versions skip it; on newer ones no
        // transaction is made once the activity is finishing or destroyed.
        if ((Build.VERSION.SDK_INT < 17) || (!isDestroyed() && !isFinishing())) {
            Fragment fragment = getVisibleFragment();
            // Showing the fragment that is already visible does nothing.
            if (fragment != fragmentToShow) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (fragment != null) {
                    ft.hide(fragment);
                }
                if (fragmentToShow.isAdded()) {
                    // commitAllowingStateLoss avoids an exception when this runs after state was
                    // saved, at the cost of the change possibly not being restored.
                    ft.show(fragmentToShow).commitAllowingStateLoss();
                } else {
                    // The first time a fragment is shown it is added into the root container;
                    // after that it is only shown and hidden.
                    ft.add(R.id.root, fragmentToShow).commitAllowingStateLoss();
                }
            }
        }
    }

    @OnClick(value = {R.id.back_icon, R.id.setting, R.id.title_text})
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.back_icon:
            case R.id.title_text:
                handleBack();
                break;
            case R.id.setting:
                showSetting();
                break;
        }
    }

    /**
     * A BackHandler fragment returning true stops here. Otherwise, from a secondary fragment
     * (settings, invitation, schedule) it returns to the main fragment, and from the main fragment
     * or with none visible it finishes.
     */
    public void handleBack() {
        Fragment fragment = getVisibleFragment();
        boolean flag = fragment instanceof FileShareActivity.BackHandler;
        if (!flag || !((FileShareActivity.BackHandler) fragment).consumeBack())
            if (fragment != null && !(fragment instanceof FragmentSendFile) && !(fragment instanceof FragmentReceiveFile))
                showMainFragment();
            else
                finish();
    }

    protected void showSetting() {
        showFragment(settingFragment);
        mTitleText.setText(R.string.setting);
        mSetting.setVisibility(View.GONE);
    }

    public void showInvitation() {
        showFragment(invitationFragment);
        mTitleText.setText(R.string.invitation);
        mSetting.setVisibility(View.GONE);
    }

    /**
     * Only this method makes the settings button visible; the settings, invitation and schedule
     * screens all hide it.
     */
    protected void showMainFragment() {
        showFragment(currentFragment);
        if ((currentFragment instanceof FragmentSendFile)) {
            mTitleText.setText(R.string.share_file_send);
        } else {
            mTitleText.setText(R.string.share_file_receive);
        }
        mSetting.setVisibility(View.VISIBLE);
    }

    /**
     * The new receive fragment replaces currentFragment, so later type checks treat the activity
     * as being in receive mode.
     */
    public void showReceiveFragment() {
        currentFragment = new FragmentReceiveFile();
        showMainFragment();
    }

    @Override
    public FileNode findFileByPath(final String path) {
        // Linear search comparing FileNode.path with equals; returns null when no node matches.
        Iterator<FileNode> it = shareFiles.iterator();
        while (true) {
            if (it != null) {
                if (!it.hasNext()) {
                    break;
                }
            }
            FileNode node = it.next();
            if (node.path.equals(path)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void setConnectionInfo(final ShareConfig config) {
        // Connection info is only passed on in receive mode; in send mode the call does nothing.
        if ((this.currentFragment instanceof FragmentReceiveFile))
            ((FragmentReceiveFile) this.currentFragment).setConnectionInfo(config);

    }

    @Override
    public List<FileNode> getShareFiles() {
        return this.shareFiles;
    }

    /**
     * In receive mode the hotspot is turned off once the incoming file list arrives, and then the
     * schedule is shown in receiving mode on the UI thread.
     */
    @Override
    public void setShareFiles(final List<FileNode> files) {
        this.shareFiles = files;
        if ((this.currentFragment instanceof FragmentReceiveFile))
            ((FragmentReceiveFile) this.currentFragment).setHotspotEnabled(false);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startSending(files, false);
            }
        });
    }

    public void startSending(final List<FileNode> files, final boolean sending) {
        // Switches to the schedule fragment and titles it by direction; the settings button is
        // hidden until showMainFragment runs again.
        showFragment(scheduleFragment);
        if (sending)
            this.mTitleText.setText(R.string.sending);
        else
            this.mTitleText.setText(R.string.receiving);

        this.mSetting.setVisibility(View.GONE);
        // Posting defers setPeer and updateItems until after the transaction showFragment queued,
        // so the schedule fragment is in place before it is filled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Peer avatar and nickname come from the main fragment only when it is a
                // ProgressFragment; otherwise only the items are updated.
                if (((scheduleFragment instanceof FragmentFileShareSchedule)) && ((currentFragment instanceof ProgressFragment)))
                    ((FragmentFileShareSchedule) scheduleFragment).setPeer(sending, ((ProgressFragment) currentFragment).getAvatarIndex(), ((ProgressFragment) currentFragment).getSenderNickname());

                scheduleFragment.updateItems(files);
            }
        });
    }

    @Override
    public void refreshProgress() {
        // Posted to the UI thread so transfer code can report progress from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scheduleFragment.refreshProgress();
            }
        });
    }

    @Override
    public void checkFinished() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The finish title replaces the sending or receiving title only once the schedule
                // reports that every item is done.
                if (scheduleFragment.isFinished())
                    showFinishTitle();

            }
        });
    }

    void showFinishTitle() {
        if ((this.currentFragment instanceof FragmentSendFile)) {
            this.mTitleText.setText(R.string.send_finish);
        } else {
            this.mTitleText.setText(R.string.receive_finish);
        }
    }

    /**
     * Overrides Activity.setTitle(int) to write into the custom title view instead of the window
     * title.
     */
    @Override
    public void setTitle(int titleId) {
        this.mTitleText.setText(titleId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool;
        // The back key always goes to handleBack and is reported as handled, so the default finish
        // on back never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            bool = true;

        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    /**
     * Tasks started by addFilesFromIntent: finished ones are dropped when a new batch starts, and
     * stopSharing cancels the ones still held.
     */
    List<SendFileTask> sendTasks = new ArrayList<SendFileTask>();

    /**
     * Lets a visible fragment take back presses, for example to close its own inner state;
     * returning true stops handleBack from navigating.
     */
    public static abstract interface BackHandler {
        public abstract boolean consumeBack();
    }
}
