package com.melsavio.filemanager.cloud;

import static com.melsavio.filemanager.cloud.CloudUi.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudProbeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "-";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println(indent + v.getClass().getSimpleName() + " id=" + id + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void probe() throws Exception {
        StubServer server = startServer(temp.getRoot());
        MainActivity main = startWithPath("desktop", "#2");
        signIn(main, "alice");
        waitFor("acct", () -> findText("Alice") != null);
        tap(need("Alice"));
        waitFor("docs", () -> findText("docs") != null);
        click(need("notes.txt"), MotionEvent.BUTTON_SECONDARY);
        tap(need("Rename"));
        com.melsavio.filemanager.views.PEditTextName edit = find(main.findViewById(com.melsavio.filemanager.lenovo.R.id.content), com.melsavio.filemanager.views.PEditTextName.class);
        System.out.println("EDIT " + edit + " shown=" + (edit != null && edit.isShown()) + " text=" + (edit == null ? null : edit.getText()));
        edit.setText("memo.txt");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
        waitFor("memo", () -> new java.io.File(temp.getRoot(), "cloud/alice/files/memo.txt").exists());
        waitFor("memo shown", () -> findText("memo.txt") != null);
        System.out.println("RENAMED");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + d + " " + (d != null && d.isShowing()));
        server.stop();
    }
}
