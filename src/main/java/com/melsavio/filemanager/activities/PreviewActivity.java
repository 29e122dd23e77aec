/*
 * Previews the items and index held in SelectionHelper's static fields, and reloads from those
 * same fields on every new intent. SelectionHelper.sPending is false while this activity lives and
 * is set back to true on destroy. Key-down events go to the preview view, and releasing space
 * closes the screen.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PPreviewView;

public class PreviewActivity extends Activity {
    PPreviewView previewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_view);
        setTitle(R.string.preview);
        SelectionHelper.sPending = false;
        previewView = (PPreviewView) findViewById(R.id.preview_content);
        previewView.showPreview(SelectionHelper.sSelectedItems, SelectionHelper.sSelectedIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        previewView.updatePreview(SelectionHelper.sSelectedItems, SelectionHelper.sSelectedIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down reaches the preview first, and the activity's default handling still runs
        // whatever the view did.
        previewView.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag that onCreate cleared, marking the end of this preview.
        SelectionHelper.sPending = true;
    }


}
