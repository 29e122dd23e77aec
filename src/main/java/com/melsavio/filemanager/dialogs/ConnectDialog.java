/*
 * Collects an SMB host, user name and password and tries to connect through an SmbConnectTask on a
 * small thread pool. The dialog acts as the task's FileOpListener: onTaskStarted shows a waiting
 * hint, onPathDeleted shows the error text, and onFileAction passes the result to the outer
 * callback, closes the dialog and shuts down the pool. The Enter or next key moves focus from host
 * to user to password, and Enter or done on the password field presses connect. show recreates the
 * pool if an earlier close shut it down, so the same instance can be shown again.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.callback.FileOpListener;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.tasks.SmbConnectTask;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.lenovo.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectDialog implements View.OnClickListener, FileOpListener, Cancelable {
    int[] labelIds = new int[]{R.id.connect_label_ip, R.id.connect_label_username,
            R.id.connect_label_password};
    private Context context;
    private Dialog dialog;
    private FileOpListener callback;
    private EditText hostEdit, userEdit, passEdit;
    private CheckBox rememberCheck;
    private TextView errorTips;
    private View waitingTips;

    /**
     * False when a host was passed in; the host field is then filled and locked, and focus starts
     * on the user field instead.
     */
    private boolean hostEditable;
    private int[] buttonIds = new int[]{R.id.dialog_button_container};
    /**
     * Created with the dialog and shut down on cancel or success; show rebuilds it, so it must be
     * called before any connect attempt after a close.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public ConnectDialog(Context context, FileOpListener callback, Cancelable cancelable) {
        this(context, callback, cancelable, null);
    }

    public ConnectDialog(Context context, FileOpListener callback, Cancelable cancelable,
                         String host) {
        this.context = context;
        this.callback = callback;

        dialog = DialogUtils.createCustomDialog(context, R.layout.dialog_multi_input,
                R.string.connect_title, buttonIds);
        dialog.setCanceledOnTouchOutside(false);
        View rootView = dialog.getWindow().getDecorView();
        ResourceUtils.equalizeWidths(rootView, labelIds, false);

        hostEdit = (EditText) rootView.findViewById(R.id.edit1);
        hostEdit.setSelection(hostEdit.getText().length());
        userEdit = (EditText) rootView.findViewById(R.id.edit2);
        passEdit = (EditText) rootView.findViewById(R.id.edit3);
        rememberCheck = (CheckBox) rootView.findViewById(R.id.remember_pass);
        errorTips = (TextView) rootView.findViewById(R.id.error_tips);
        waitingTips = rootView.findViewById(R.id.waiting_tips);

        if (!TextUtils.isEmpty(host)) {
            // Only the host part of the given address is shown, taken from it by
            // FileUtils.getSmbHost.
            hostEdit.setText(FileUtils.getSmbHost(host));
            hostEdit.setEnabled(false);
            hostEditable = false;
        } else hostEditable = true;

        final View positive = rootView.findViewById(R.id.connect_positive);
        positive.setOnClickListener(this);
        ((Button) positive).setText(this.context.getResources().getString(R.string.add));
        rootView.findViewById(R.id.connect_cancel).setOnClickListener(this);

        // Enter or IME next on the host field moves focus to the user field after 100 ms.
        hostEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    focusDelayed(userEdit, 100);

                    return true;
                }
                return false;
            }
        });
        userEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    focusDelayed(passEdit, 100);
                    return true;
                }
                return false;
            }
        });

        passEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Submits through the connect button's own click handler, so the same
                    // empty-host check applies.
                    positive.callOnClick();
                    return true;
                }
                return false;
            }
        });
        passEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    positive.callOnClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Posts the focus request so it runs after the current key event has been handled.
     */
    private void focusDelayed(final View view, int delay) {
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestFocus();
            }
        }, delay);
    }

    public void show() {
        // A closed dialog leaves a shut-down pool, which rejects new tasks, so a fresh one is
        // created before showing again.
        if (executor.isShutdown()) executor = Executors.newFixedThreadPool(3);
        dialog.show();
        // Waits 100 ms so the window is up before giving focus to the first field the user can
        // edit.
        dialog.getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (hostEditable) hostEdit.requestFocus();
                else userEdit.requestFocus();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_positive:
                // Only an empty or whitespace-only host is rejected here; an empty user or
                // password is passed on as is.
                if (TextUtils.getTrimmedLength(hostEdit.getText().toString()) == 0) {
                    showError(context.getString(R.string.error_server_can_not_be_empty));
                    return;
                }
                // The dialog is passed twice, as both listener arguments of the task, and the
                // remember checkbox state is read at the moment of the click.
                SmbConnectTask task = new SmbConnectTask(context, this, this,
                        rememberCheck.isChecked());
                // The typed host is turned into an SMB URL and given a trailing separator before
                // it is passed as the first task argument.
                String server = FileUtils.ensureTrailingSeparator(SmbServerStore
                        .toSmbUrl(hostEdit.getText().toString()));
                task.executeOnExecutor(executor, server, userEdit.getText().toString(), passEdit
                        .getText().toString());
                break;
            case R.id.connect_cancel:
                // On cancel, the current host text is reported to the outer callback through
                // onPathRenamed before the dialog closes.
                callback.onPathRenamed(hostEdit.getText().toString());
                dialog.dismiss();
                executor.shutdown();
                break;
        }
    }

    @Override
    public void onFileAction(NetworkFile destinationFile, boolean is_renamed, String fileName) {
        // The flag passed on is hostEditable rather than is_renamed, so the outer listener learns
        // whether the host was typed in (true) or preset (false).
        callback.onFileAction(destinationFile, hostEditable, fileName);
        dialog.dismiss();
        executor.shutdown();
        Toast.makeText(context, R.string.connect_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPathRenamed(String from) {

    }

    @Override
    public void onPathDeleted(String msg) {
        // Errors from the connect task arrive through this callback and are shown inline while the
        // dialog stays open for another try.
        showError(msg);
    }

    @Override
    public void onTaskStarted(CancellableTask task) {
        // Shows the waiting hint and clears any earlier error while the connect task runs.
        waitingTips.setVisibility(View.VISIBLE);
        errorTips.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFinished(CancellableTask task) {
    }

    /**
     * Swaps the waiting hint for the error text, so only one of the two is visible at a time.
     */
    public void showError(String msg) {
        if (waitingTips != null) waitingTips.setVisibility(View.GONE);
        if (errorTips != null) {
            errorTips.setText(msg);
            errorTips.setVisibility(View.VISIBLE);
        }
    }

}
