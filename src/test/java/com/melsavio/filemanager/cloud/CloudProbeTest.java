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
        click(need("song.mp3"), MotionEvent.BUTTON_PRIMARY);
        View dl = main.findViewById(com.melsavio.filemanager.lenovo.R.id.cloud_download_text);
        System.out.println("DL shown " + dl.isShown() + " other " + main.findViewById(com.melsavio.filemanager.lenovo.R.id.cloud_download).isShown());
        tap(dl);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowActivity.IntentForResult next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
        System.out.println("NEXT " + (next == null ? null : next.intent + " extras=" + next.intent.getExtras() + " code=" + next.requestCode));
        if (next != null) {
            android.app.Activity pick = org.robolectric.Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), next.intent).setup().get();
            settle(); settle();
            tap(findText(pick.getWindow().getDecorView(), "Download"));
            pick.findViewById(com.melsavio.filemanager.lenovo.R.id.btn_select).performClick();
            settle();
            org.robolectric.shadows.ShadowActivity sp = org.robolectric.Shadows.shadowOf(pick);
            System.out.println("PICK finishing=" + pick.isFinishing() + " code=" + sp.getResultCode() + " data=" + (sp.getResultIntent() == null ? null : sp.getResultIntent().getExtras()));
            org.robolectric.Shadows.shadowOf(main).receiveResult(next.intent, sp.getResultCode(), sp.getResultIntent());
            settle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("DLG " + d + " " + (d != null && d.isShowing()));
            if (d != null && d.isShowing()) dump(d.getWindow().getDecorView(), "D ");
            confirm();
            settle(); settle();
            System.out.println("DOWNLOADED " + java.util.Arrays.toString(new java.io.File(com.melsavio.filemanager.settings.AppSettings.downloadPath).list()));
        }
        server.stop();
    }
}
