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
        tap(need("song.mp3"));
        settle(); settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + d + " " + (d != null && d.isShowing()));
        if (d != null && d.isShowing()) dump(d.getWindow().getDecorView(), "D ");
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " data=" + (next == null ? null : next.getData()) + " type=" + (next == null ? null : next.getType()));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
