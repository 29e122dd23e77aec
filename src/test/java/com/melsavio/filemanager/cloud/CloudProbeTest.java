package com.melsavio.filemanager.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.CloudLoginActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudProbeTest {
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null) {
            android.widget.Adapter a = ((android.widget.AdapterView) v).getAdapter();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < a.getCount(); i++) sb.append(a.getItem(i)).append(", ");
            System.out.println(indent + "ADAPTER count=" + a.getCount() + " children=" + ((ViewGroup) v).getChildCount() + " items=" + sb);
        }
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "-";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println(indent + v.getClass().getSimpleName() + " id=" + id + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = findText(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }

    static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.EditText r = findEdit(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }

    /** A finger tap on the list or grid row that holds the view. */
    static void tap(View view) {
        View row = view;
        while (!(row.getParent() instanceof android.widget.AbsListView)) row = (View) row.getParent();
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent ev = android.view.MotionEvent.obtain(t, t + (action == 0 ? 0 : 50), action, at[0] + x, at[1] + y, 0);
            ev.offsetLocation(-at[0], -at[1]);
            list.dispatchTouchEvent(ev);
        }
        AppStart.idle();
    }

    static MainActivity startWithPath(String device, String path) {
        AppStart.setDevice(device);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.grantRuntimePermissions(app);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "resource/folder")
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        System.out.println("VIEW resolves to " + found.size() + " " + (found.isEmpty() ? "" : found.get(0).activityInfo.name));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            AppStart.idle();
        }
        return main;
    }

    @Test
    public void probe() throws Exception {
        File dir = Files.createTempDirectory("cloud").toFile();
        File files = new File(dir, "cloud/alice/files");
        new File(files, "docs").mkdirs();
        Files.write(new File(files, "docs/readme.txt").toPath(), "hello cloud".getBytes());
        StubServer server = new StubServer(0, dir).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cloud_server_url", server.getBaseUrl()).commit();
        MainActivity main = startWithPath("phone", "#2");
        System.out.println("CURRENT " + main.getCurrentFragment());
        dump(main.getWindow().getDecorView(), "");
        android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + tips + " showing=" + tips.isShowing());
        tips.findViewById(com.melsavio.filemanager.lenovo.R.id.positive).performClick();
        AppStart.idle();
        View cell = findText(main.getWindow().getDecorView(), "360 Cloud");
        tap(cell);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity login = Robolectric.buildActivity(CloudLoginActivity.class, next).setup().get();
        AppStart.idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("LOGIN DIALOG " + dialog + " " + dialog.isShowing());
        android.widget.EditText input = findEdit(dialog.getWindow().getDecorView());
        input.setText("alice");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && !login.isFinishing(); i++) { Thread.sleep(50); AppStart.idle(); }
        System.out.println("LOGIN finishing=" + login.isFinishing() + " sessions=" + CloudAccountManager.getSessions().size());
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); AppStart.idle(); }
        tap(findText(main.getWindow().getDecorView(), "alice"));
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); AppStart.idle(); }
        System.out.println("=========== AFTER OPEN");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("LATEST DIALOG " + d + " " + (d != null && d.isShowing()));
        if (d != null && d.isShowing()) dump(d.getWindow().getDecorView(), "D ");
        try {
            Object cf = main.getCurrentFragment();
            for (String f : new String[]{"currentNode", "currentFragment"}) {
                java.lang.reflect.Field fld = com.melsavio.filemanager.fragments.ClassicalFragment.class.getDeclaredField(f);
                fld.setAccessible(true);
                Object val = fld.get(cf);
                System.out.println("FIELD " + f + " = " + val + (val instanceof com.melsavio.filemanager.core.FileItem ? " path=" + ((com.melsavio.filemanager.core.FileItem) val).getFullPath() : ""));
            }
        } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            com.melsavio.filemanager.core.FileItem root = com.melsavio.filemanager.core.FileItem.fromPath("360cloudfile://alice/");
            System.out.println("ROOT " + root + " list=" + root.listChildren(false));
        } catch (Throwable e) { e.printStackTrace(System.out); }
        dump(main.findViewById(com.melsavio.filemanager.lenovo.R.id.middle_real_content), "");
        server.stop();
    }
}
