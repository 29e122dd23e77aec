package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melsavio.filemanager.adapters.DirSelectionAdapter;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.views.Desktop;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The folder picker: the compress dialog's "browse" asks it for a folder and gets the chosen one
 * back; another app's GET_CONTENT gets the chosen file.
 */
@RunWith(RobolectricTestRunner.class)
public class DirSelectionActivityTest {

    @Test
    public void pickedFolderGoesBackToTheCompressDialog() throws Exception {
        File dir = Desktop.makeFolder("pick", "a.txt", "target");
        ClassicalFragment classical = Desktop.openDesktop(dir);
        MainActivity main = (MainActivity) classical.getActivity();
        BaseFileFragment files = classical.getCurrentFragment();
        files.onItemClick2(Desktop.positionOf(files, "a.txt"));
        files.onItemSelected2(new ListEntry(R.id.compress, 0));
        AppStart.idle();
        Dialog compress = ShadowDialog.getLatestDialog();
        compress.findViewById(R.id.browse_path).performClick();

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(request);
        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, request.intent)
                .setup().get();
        AppStart.idle();
        ListView list = (ListView) picker.findViewById(R.id.list);
        DirSelectionAdapter adapter = (DirSelectionAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("DV item " + i + " " + rowText(list, i));
        }
    }

    /** The name a row of the picker shows. */
    static String rowText(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        collect(row, text);
        return text.toString();
    }

    static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
