/*
 * Lets the user choose a directory and returns its path to the caller. Nothing is built until
 * onPermissionsGranted runs. There, the is_only_open_dir extra picks one of two UIs. False hosts a
 * SelectFileFragment in the root layout. True builds a list picker backed by DirSelectionAdapter,
 * with select, cancel and new-directory buttons; the result is returned through returnDirPath as
 * ret_dir_path. Activity results are routed by request code, either to the inherited fragment
 * field or to the handler that persists a storage-access grant.
 */
package com.melsavio.filemanager.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.DirSelectionAdapter;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.SelectFileFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;

public class DirSelectionActivity extends PermissionActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    private DirSelectionAdapter dirAdapter;
    /**
     * Set from the intent extra, and cleared again for ACTION_GET_CONTENT; it is echoed back in
     * the result intent.
     */
    private boolean onlyOpenDir;
    private boolean showNetworkDir;
    /**
     * Stays 0 unless the action is ACTION_GET_CONTENT, which sets it to modeSingle and makes the
     * select button call returnSelectedFile.
     */
    private int selectMode;
    private static int modeSingle = 1;
    /**
     * Cleared in fragment mode, so onConfigurationChanged no longer calls updateTopHeight, which
     * looks up top_container.
     */
    private boolean adjustHeight = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI is built in onPermissionsGranted, not here.
        requestMissingPermissions();
    }

    /**
     * Read from a dimension resource in picker mode only; it is the preferred height of
     * top_container before the 4/5 screen cap.
     */
    int defaultHeight;

    @Override
    protected void onPermissionsGranted() {
        Intent intent = getIntent();
        onlyOpenDir = intent.getBooleanExtra("is_only_open_dir", false);
        if (!onlyOpenDir) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The theme is set before setContentView so that it applies to the inflated layout. It
            // switches only when no plugin is loaded and the screen is not large.
            if (!DeviceUtils.isPluginLoaded() && !DeviceUtils.isLargeScreen(this)) {
                setTheme(R.style.MainActivityTheme);
            }
            Fragment fragment = new SelectFileFragment();
            Bundle b = new Bundle();
            b.putBoolean("is_multi_select_mode", intent.getBooleanExtra("is_multi_select_mode", false));
            fragment.setArguments(b);
            this.fragment = (ClassicalFragment) fragment;
            this.setContentView(R.layout.root);
            // commitAllowingStateLoss lets the fragment be added even after the state has been
            // saved, at the cost of losing this transaction if the state is later restored.
            ft.add(R.id.root, fragment).commitAllowingStateLoss();
            this.adjustHeight = false;
        } else {
            this.setContentView(R.layout.dir_selection_activity);
            defaultHeight = getResources().getDimensionPixelSize(R.dimen.dir_selection_default_height);
            // No invalidate is needed here because the view has not been laid out yet.
            updateTopHeight(false);
            TextView title = (TextView) this.findViewById(R.id.title);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.dir_selection);

            View btnOK = this.findViewById(R.id.btn_select);
            btnOK.setOnClickListener(this);

            View topContainer = this.findViewById(R.id.top_container);
            Button btnNewDir = (Button) topContainer.findViewById(R.id.btn_new_dir);
            btnNewDir.setOnClickListener(this);
            topContainer.findViewById(R.id.btn_cancel).setOnClickListener(this);

            // Changes in the size of the horizontal scroll container are passed on to the adapter
            // through onLayoutChange.
            topContainer.findViewById(R.id.hori_scroll_container).addOnLayoutChangeListener(this);

            ListView dirView = (ListView) this.findViewById(R.id.list);

            // This runs after the picker layout has already been chosen, so a GET_CONTENT request
            // still gets the picker UI. The adapter, however, is built with onlyOpenDir false, and
            // returnDirPath reports false.
            if (Intent.ACTION_GET_CONTENT.equals(this.getIntent().getAction())) {
                onlyOpenDir = false;
                selectMode = modeSingle;
            }

            showNetworkDir = intent.getBooleanExtra("show_network_dir", false);
            this.dirAdapter = new DirSelectionAdapter(this, dirView, onlyOpenDir, showNetworkDir);
            this.dirAdapter.setOkView(btnOK);
            this.dirAdapter.setConfirmButton(btnNewDir);
            dirView.setAdapter(this.dirAdapter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only picker mode resizes the top area; fragment mode clears adjustHeight.
        if (adjustHeight)
            updateTopHeight(true);
        super.onConfigurationChanged(newConfig);
    }

    private void updateTopHeight(boolean invalidate) {
        View topContainer = this.findViewById(R.id.top_container);
        android.view.ViewGroup.LayoutParams lparams = topContainer.getLayoutParams();
        // Example: with heightPixels 1280 and defaultHeight 1200, the cap is 1280 * 4 / 5 = 1024,
        // so the height becomes 1024. Multiplying before dividing avoids losing the fraction in
        // integer math.
        int maxHeight = getResources().getDisplayMetrics().heightPixels;
        // Top area can be at most 4/5 of the screen
        lparams.height = Math.min(defaultHeight, maxHeight * 4 / 5);
        // The existing params object is changed in place. An invalidate is requested only on
        // configuration changes, after the first layout.
        if (invalidate)
            topContainer.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // Single mode, used only for GET_CONTENT, returns the selected file; otherwise the
                // adapter confirms its current selection.
                if (selectMode == modeSingle) {
                    this.dirAdapter.returnSelectedFile();
                } else {
                    this.dirAdapter.confirmSelection();
                }
                break;
            case R.id.btn_cancel:
                // The editor keyboard is hidden before the cancelled result is set and the
                // activity finishes.
                this.dirAdapter.hideEditorKeyboard();
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.btn_new_dir:
                // Every exception is caught, but only an OperationException is shown to the user;
                // any other is dropped.
                try {
                    this.dirAdapter.enterCheckedDir();
                } catch (Exception e) {
                    if (e instanceof OperationException) {
                        ErrorHandler.showError(this, e);
                    }
                }
                break;
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener is attached before the adapter is created, so an early layout pass can
        // arrive while dirAdapter is still null.
        if (dirAdapter == null)
            return;
        // A layout pass with unchanged bounds skips the width update.
        if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom)
            return;
        this.dirAdapter.updateMaxWidth(v, left, top, right, bottom);
    }

    public void returnDirPath(String dir) {
        // A null or empty path does nothing, and the activity stays open.
        if (!TextUtils.isEmpty(dir)) {
            Intent intent = new Intent();
            intent.putExtra("ret_dir_path", dir);
            intent.putExtra("is_only_open_dir", onlyOpenDir);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Codes 0 and 1 go to the fragment, which exists only in fragment mode. Code 2 is the
        // storage-access grant made for the new-directory flow.
        switch (requestCode) {
            case 0:
                if (null != fragment)
                    fragment.onPathSelected(resultCode, returnedIntent);
                break;

            case 1:
                if (null != fragment)
                    fragment.onPathPicked(resultCode, returnedIntent);
                break;
            case 2:
                this.handleNewDirResult(resultCode, returnedIntent);
                break;
        }
    }

    private void handleNewDirResult(int resultCode, Intent returnedIntent) {
        switch (resultCode) {
            case RESULT_OK: {
                // The returned tree URI is persisted first, then the current directory is marked
                // writable and entering it is tried again. The adapter's current file must be a
                // ProxyLocalFile, or the cast throws.
                SafFile.persistUri(returnedIntent.getData());
                ((ProxyLocalFile) dirAdapter.getCurrentFile()).markSdCardWritable();
                try {
                    this.dirAdapter.enterCheckedDir();
                } catch (OperationException e1) {
                    ErrorHandler.showError(this, e1);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, or delete from any source other than 999, is handed to the fragment when one
        // exists, and its handleBack result is returned instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_DEL && event.getSource() != 999)) {
            if (this.fragment != null) {
                return this.fragment.handleBack();
            }
        }

        // Events from source 999 are reported as unhandled without reaching super; onKeyUp does
        // the same.
        return event.getSource() == 999 ? false : super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return event.getSource() == 999 ? false : super.onKeyUp(keyCode, event);

    }

}
