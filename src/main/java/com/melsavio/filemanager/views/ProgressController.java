/*
 * Builds and drives the content view of a progress dialog. The constructor inflates the given
 * layout, looks up the title, icon, message, tip and progress widgets by id, and registers itself
 * as click handler for the abort and move-to-background buttons when the layout has them. Callers
 * then push updates through the setters, and button clicks go to the ProgressListener given to
 * setListener. The dialog is kept only so setTitle can pass it to DialogUtils.
 */
package com.melsavio.filemanager.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;

public class ProgressController implements View.OnClickListener {

    public interface ProgressListener {
        public void onStarted(ProgressController pc);

        public void onTaskFinished(ProgressController pc);
    }

    private Context context;
    private ViewGroup root;
    private TextView titleView;
    private ImageView iconView;
    private TextView messageView;
    private TextView tipsView;
    private TextView leftTimeTipsView;
    private TextView message2View;
    private ProgressBar progressBar;
    private TextView progressTextView;
    Dialog dialog;
    private ProgressListener listener;

    public ProgressController(Context context, int layoutId, Dialog dialog) {
        this.dialog = dialog;
        this.context = context;
        // Inflated with no parent, so the view is attached nowhere until the caller adds getView()
        // to a dialog or container.
        root = (ViewGroup) LayoutInflater.from(this.context).inflate(layoutId, null);
        titleView = (TextView) root.findViewById(R.id.progress_title);
        iconView = (ImageView) root.findViewById(R.id.progress_icon);
        messageView = (TextView) root.findViewById(R.id.progress_message);
        message2View = (TextView) root.findViewById(R.id.progress_message2);
        tipsView = (TextView) root.findViewById(R.id.progress_tips);
        // Both tip lines start with the in_cal text and stay visible until the first progress
        // update decides whether to hide them.
        tipsView.setText(R.string.in_cal);
        leftTimeTipsView = (TextView) root.findViewById(R.id.progress_left_time_tips);
        leftTimeTipsView.setText(R.string.in_cal);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressTextView = (TextView) root.findViewById(R.id.progress_frame_layout);
        View cancelButton = root.findViewById(R.id.btn_abort_task);
        // Each button is optional: a layout without it gets no click handler instead of a
        // NullPointerException.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        View jobButton = root.findViewById(R.id.btn_move_task_to_bg);
        if (jobButton != null) {
            jobButton.setOnClickListener(this);
            DeviceUtils.postFocus(jobButton);
        }
    }

    public View getView() {
        return root;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setProgressDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    public void setTitle(String title) {
        DialogUtils.setTitleOrText(context, titleView, title, dialog);
    }

    /**
     * Shows the value on the bar and as text: 42 sets the bar to 42 and the label to "42%". The
     * tip lines are made INVISIBLE rather than GONE, so they keep their space and the layout does
     * not shift.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressTextView.setText(progress + "%");
        if (tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.INVISIBLE);
        }
        if (leftTimeTipsView.getVisibility() == View.VISIBLE) {
            leftTimeTipsView.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressWithTips(int progress, String leftTimeTips, String speedTips) {
        // With neither tip this is plain setProgress, which hides both tip lines. If either tip is
        // non-empty, both lines are shown and both texts are set, so an empty one appears as a
        // blank line.
        if (TextUtils.isEmpty(leftTimeTips) && TextUtils.isEmpty(speedTips)) {
            setProgress(progress);
        } else {
            progressBar.setProgress(progress);
            progressTextView.setText(progress + "%");
            if (leftTimeTipsView.getVisibility() != View.VISIBLE) {
                leftTimeTipsView.setVisibility(View.VISIBLE);
            }
            leftTimeTipsView.setText(leftTimeTips);
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
            tipsView.setText(speedTips);
        }
    }

    public void setMessage(String message, String message2) {
        messageView.setText(message);
        // An empty or null second message is collapsed with GONE so it takes no space; otherwise
        // the line is shown with the text.
        if (TextUtils.isEmpty(message2)) {
            message2View.setVisibility(View.GONE);
        } else {
            message2View.setVisibility(View.VISIBLE);
            message2View.setText(message2);
        }
    }

    public void setIconResource(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set. Otherwise the view id picks the callback:
        // the abort button calls onStarted, the move-to-background button calls onTaskFinished,
        // and other ids do nothing.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.btn_abort_task:
                    listener.onStarted(this);
                    break;

                case R.id.btn_move_task_to_bg:

                    listener.onTaskFinished(this);
                    break;

                default:
                    break;
            }
        }
    }
}
