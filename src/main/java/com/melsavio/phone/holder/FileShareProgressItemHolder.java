/*
 * Shows one file-transfer progress row. The constructor binds the view fields, and bindProgress
 * copies a FileNode's message and progress into the text, the bar and the percent label.
 */
package com.melsavio.phone.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;

public class FileShareProgressItemHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.progress_icon)
    ImageView mProgressIcon;
    @BindView(R.id.progress_message)
    TextView mProgressMessage;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.progress_frame_layout)
    TextView mProgressPercentText;
    @BindView(R.id.progress_tips)
    TextView mProgressTips;

    public FileShareProgressItemHolder(View itemView) {
        super(itemView);
        // Binding in the constructor makes the fields ready before any bindProgress call.
        ButterKnife.bind(this, itemView);
    }

    public void bindProgress(FileNode fileNode) {
        mProgressMessage.setText(fileNode.message);
        mProgressBar.setProgress(fileNode.getProgress());
        // One progress value feeds both the bar and the label. For example, 42 sets the bar to 42
        // and the text to "42%".
        mProgressPercentText.setText(fileNode.getProgress()+"%");
    }
}
