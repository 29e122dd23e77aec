package com.melsavio.filemanager.cloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.testing.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What a user of the cloud screens does in the tests: the replacement cloud server with one
 * account "alice" made of small files, the app opened on the cloud root, taps, menus and the
 * sign-in dialog.
 */
final class CloudUi {
    static final String NOTES = "cloud notes 123";
    static final byte[] SONG = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFB, 0x10, 0x44};
    /** Windows left over from earlier tests in this process. */
    private static final java.util.Set<View> staleRoots = new java.util.HashSet<>();

    private CloudUi() {
    }

    /**
     * Starts the server on dataDir with alice's files: docs/readme.txt, photos/, notes.txt, song.mp3, her
     * nickname and a 1 MB quota; the app's cloud_server_url setting points at it.
     */
    static StubServer startServer(File dataDir) throws Exception {
        File account = new File(dataDir, "cloud/alice");
        File files = new File(account, "files");
        assertTrue(new File(files, "docs").mkdirs() && new File(files, "photos").mkdirs());
        write(new File(files, "docs/readme.txt"), "hello cloud");
        write(new File(files, "notes.txt"), NOTES);
        Files.write(new File(files, "song.mp3").toPath(), SONG);
        write(new File(account, "account.properties"), "nickname=Alice\nquota=1048576\n");
        StubServer server = new StubServer(0, dataDir).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiClient.KEY_SERVER_URL, server.getBaseUrl()).commit();
        return server;
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens the app on a folder path as another app or a folder shortcut does: a VIEW intent of
     * type resource/folder, resolved through the PackageManager, on the given device.
     */
    static MainActivity startWithPath(String device, String path) throws Exception {
        staleRoots.addAll(rootViews());
        AppStart.setDevice(device);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.grantRuntimePermissions(app);
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(path), "resource/folder").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, view).setup();
        AppStart.controller = controller;
        settle();
        return (MainActivity) controller.get();
    }

    /** Starts the app on a large screen and opens the sidebar's cloud row, as a user reaches the cloud root. */
    static MainActivity startOnCloudRow() {
        staleRoots.addAll(rootViews());
        MainActivity main = AppStart.startFromLauncher("desktop");
        AppStart.tapText(main.findViewById(R.id.navigation), main.getString(R.string.cloud));
        settle();
        return main;
    }

    /** Lets posted and delayed work run for about two seconds. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            AppStart.idle();
        }
    }

    /** Waits (at most 15 s) until the condition holds, running the app meanwhile. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppStart.idle();
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The shown view whose text is the given text, in the activity or in a popup or dialog. */
    static View findText(String text) {
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (staleRoots.contains(roots.get(i))) {
                continue;
            }
            View found = AppStart.findText(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View need(String text) {
        View view = findText(text);
        assertNotNull("no '" + text + "' on screen", view);
        return view;
    }

    @SuppressWarnings("unchecked")
    static List<View> rootViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A finger tap on the view: on a row of a list or grid it is a touch of the list at the row's
     * centre, elsewhere a click of the nearest clickable view.
     */
    static void tap(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AbsListView) {
            touch(row, MotionEvent.TOOL_TYPE_FINGER, 0);
        } else {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
        }
        settle();
    }

    /** A mouse click on a list row with the given button (primary selects, secondary menus). */
    static void click(View view, int button) {
        View row = view;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        touch(row, MotionEvent.TOOL_TYPE_MOUSE, button);
        settle();
    }

    private static void touch(View row, int toolType, int button) {
        View list = (View) row.getParent();
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = at[0] + x;
        coords[0].y = at[1] + y;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0),
                    action, 1, props, coords, 0, action == MotionEvent.ACTION_UP ? 0 : button,
                    1f, 1f, 0, 0, 0, 0);
            event.offsetLocation(-at[0], -at[1]);
            list.dispatchTouchEvent(event);
        }
    }

    /**
     * Signs in to the account from the cloud root on screen: the "360 Cloud" entry starts the
     * login screen, whose sign-in dialog takes the account name.
     */
    static void signIn(MainActivity main, String account) throws Exception {
        dismissStopTips();
        View page = main.findViewById(R.id.cloud_container) != null
                ? main.findViewById(R.id.cloud_container) : main.findViewById(R.id.content);
        View type = AppStart.findText(page, main.getString(R.string.cloud360));
        assertNotNull("no cloud type on the cloud root", type);
        tap(type);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull("the login screen did not start", login);
        final Activity loginActivity = Robolectric.buildActivity(
                Class.forName(login.getComponent().getClassName()).asSubclass(Activity.class), login)
                .setup().get();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        name.setText(account);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the login screen to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginActivity.isFinishing();
            }
        });
        settle();
    }

    /** On the desktop: signs in to alice from the sidebar's cloud row and opens her account's files. */
    static MainActivity openAccount() throws Exception {
        MainActivity main = startOnCloudRow();
        signIn(main, "alice");
        waitFor("the account", shown("Alice"));
        tap(need("Alice"));
        waitFor("the account's files", shown("notes.txt"));
        return main;
    }

    static Callable<Boolean> shown(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(text) != null;
            }
        };
    }

    static Callable<Boolean> exists(final File file, final boolean exists) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.exists() == exists;
            }
        };
    }

    /** Right-clicks the row with the text and picks the menu entry. */
    static void menu(String row, String entry) {
        click(need(row), MotionEvent.BUTTON_SECONDARY);
        tap(need(entry));
    }

    /** Types a name into the inline name field on screen and confirms it. */
    static void typeName(MainActivity main, String name) {
        PEditTextName edit = find(main.findViewById(R.id.content), PEditTextName.class);
        assertNotNull("no name field", edit);
        edit.setText(name);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** All the text of the dialog on screen ("" when none shows). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? String.join("\n", AppStart.texts(dialog.getWindow().getDecorView())) : "";
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.positive).performClick();
        settle();
    }

    /** Closes the notice that the cloud root shows once. */
    static void dismissStopTips() {
        Dialog tips = ShadowDialog.getLatestDialog();
        if (tips != null && tips.isShowing() && tips.findViewById(R.id.positive) != null) {
            tips.findViewById(R.id.positive).performClick();
            settle();
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
