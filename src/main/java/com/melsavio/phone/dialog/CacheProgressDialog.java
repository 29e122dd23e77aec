/*
 * Shows a full-screen dialog for one cache task, taken from TaskRegistry under currentKey and
 * labelled with the first file of that task. onCreateDialog builds the window and looks up the
 * views, the task and the file. onStart stretches the window, and onResume fills in the title,
 * icon, file name and cancel action. Other code calls updateProgress to push the percent,
 * remaining-time and bitrate text. The task and file are read only once, at creation, so the
 * registry entry must exist before the dialog is shown.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.CacheTask;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.phone.smb.TaskRegistry;

/**
 * Dialog showing the progress of the cache task registered under TaskRegistry.currentKey.
 * Destroying the dialog, other than for a configuration change, cancels that task and removes its registry entry.
 */
public class CacheProgressDialog extends DialogFragment {

    private Dialog dialog;
    private View decorView;

    TextView progressTitle;
    ImageView progressIcon;
    TextView progressMessage;
    ProgressBar progressBar;
    TextView progressFrame;
    TextView progressTips;
    TextView leftTimeTips;
    Button cancelButton;

    /**
     * Set only when the host activity is a MainActivity; otherwise it stays null.
     */
    private TaskCallback taskHost;
    private CacheTask cleanTask;
    private FileItem fileItem;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity(),R.style.ThemeDialogDefault);

        if (getActivity() instanceof MainActivity) {
            this.taskHost = (TaskCallback) getActivity();
        }

        dialog.setContentView(R.layout.dialog_cache_progress);

        // hide the default dialog title
        View titleDivider = dialog.findViewById(android.R.id.title);
        if (titleDivider != null) {
            titleDivider.setVisibility(View.GONE);
        }

        decorView = dialog.getWindow().getDecorView();

        progressTitle = (TextView)decorView.findViewById(R.id.progress_title);
        progressIcon = (ImageView)decorView.findViewById(R.id.progress_icon);
        progressMessage = (TextView)decorView.findViewById(R.id.progress_message);
        progressBar = (ProgressBar)decorView.findViewById(R.id.progress_bar);
        progressFrame = (TextView)decorView.findViewById(R.id.progress_frame_layout);
        progressTips = (TextView)decorView.findViewById(R.id.progress_tips);
        leftTimeTips = (TextView)decorView.findViewById(R.id.progress_left_time_tips);
        cancelButton = (Button)decorView.findViewById(R.id.cancel);

        // A task must already be registered under currentKey, and it must have at least one file.
        // If there is no entry, cleanTask is null and the next line throws.
        cleanTask = TaskRegistry.tasks.get(TaskRegistry.currentKey);
        fileItem = (FileItem) cleanTask.getFiles().get(0);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        ButterKnife.bind(decorView);

        // setLayout runs here, after super.onStart has shown the dialog, so the window fills the
        // screen in both width and height.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Uses the views found in onCreateDialog, so it must not be called before the dialog is
     * created. For a percent of 42, the bar moves to 42 and the frame text reads "42%". The two
     * tip strings are shown as given.
     */
    public void updateProgress(int percent, String leftTip, String bitrateTips) {

        progressBar.setProgress(percent);
        leftTimeTips.setText(leftTip);
        progressFrame.setText(percent + "%");
        progressTips.setText(bitrateTips);
    }

    @Override
    public void onResume() {
        super.onResume();

        // set titles
        progressTitle.setText(R.string.acquired);

        // A zero icon resource means no icon, so the layout's default image is kept.
        if (fileItem.getIconRes() != 0) {
            progressIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), fileItem.getIconRes()));
        }

        progressMessage.setText(fileItem.getName());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheProgressDialog.this.dismiss();
            }
        });

        // The transparent background is applied again on every resume, so the layout's own
        // background shows through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any destroy other than a configuration change stops the task with interruption,
        // including a close from the cancel button.
        // The entry removed is the one under currentKey at destroy time, not at creation.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            cleanTask.cancel(true);
            TaskRegistry.tasks.remove(TaskRegistry.currentKey);
        }
    }
}
