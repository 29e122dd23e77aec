package com.melsavio.phone.smb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What a user of the phone UI does in the SMB tests: open the network page, add a server in the
 * connect dialog, tap and long-press rows, pick menu rows; plus waiting for the network work.
 */
final class SmbPhoneUi {
    private SmbPhoneUi() {
    }

    /** The user leaves the app: its activity is destroyed, so nothing of it outlives the test. */
    static void closeApp() {
        if (AppStart.controller != null && !AppStart.controller.get().isDestroyed()) {
            AppStart.controller.pause().stop().destroy();
            AppStart.idle();
        }
        AppStart.controller = null;
    }

    /** Starts the app on the phone and opens the network (SMB) page from the home page. */
    static MainActivity startOnNetworkPage() {
        MainActivity main = AppStart.startFromLauncher("phone");
        AppStart.tapText(main.getWindow().getDecorView(), main.getString(R.string.browse_net));
        return main;
    }

    /**
     * Toolbar more, "Add server", then host, user and password in the connect dialog and its Add
     * button. Returns the dialog once it closed or shows an error.
     */
    static Dialog addServer(MainActivity main, String host, String user, String password) throws Exception {
        main.findViewById(R.id.phone_second_page_more).performClick();
        AppStart.idle();
        AppStart.pickFromPopup(main.getString(R.string.menu_add_server));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(host);
        ((EditText) dialog.findViewById(R.id.edit2)).setText(user);
        ((EditText) dialog.findViewById(R.id.edit3)).setText(password);
        dialog.findViewById(R.id.connect_positive).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing() || dialog.findViewById(R.id.error_tips).getVisibility() == View.VISIBLE;
            }
        });
        return dialog;
    }

    /** Runs the app's loop until the condition holds (the network work runs on its own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertTrue("timed out", condition.call());
    }

    static void waitForText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppStart.findText(root, text) != null;
            }
        });
    }

    /** Connects to the test share from the network page and opens its folder path (a/b/...). */
    static RecyclerView openOnShare(MainActivity main, String path) throws Exception {
        Dialog dialog = addServer(main, SambaShare.HOST + "/" + SambaShare.SHARE, SambaShare.USER, SambaShare.PASSWORD);
        assertTrue(!dialog.isShowing());
        return reopenOnShare(main, path);
    }

    /** Opens the saved server on the network page and its folder path (a/b/...). */
    static RecyclerView reopenOnShare(MainActivity main, String path) throws Exception {
        AppStart.tapText(main.findViewById(R.id.smb_container), SambaShare.HOST + "/" + SambaShare.SHARE);
        RecyclerView content = content(main);
        for (String name : path.split("/")) {
            waitForText(content, name);
            tapRow(content, name);
        }
        return content;
    }

    /** A button of the phone's bottom bar (copy, paste, recycle, more, new_folder...). */
    static void bar(MainActivity main, int id) {
        View button = main.findViewById(R.id.phone_status_bar).findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
        AppStart.idle();
    }

    static void goHome(MainActivity main) {
        main.findViewById(R.id.phone_second_page_backhome).performClick();
        AppStart.idle();
    }

    static RecyclerView content(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.content_recycler);
    }

    /** A finger tap on the row that shows text. */
    static void tapRow(RecyclerView list, String text) {
        float[] at = rowCenter(list, text);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        AppStart.idle();
    }

    /** A finger held on the row that shows text until the long press fires. */
    static void longPressRow(RecyclerView list, String text) {
        float[] at = rowCenter(list, text);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        AppStart.idle();
    }

    private static float[] rowCenter(RecyclerView list, String text) {
        // a moment passes since the last tap, so the next one is not taken for its second tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        View view = AppStart.findText(list, text);
        assertNotNull(text + " not shown in " + AppStart.texts(list), view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return new float[]{view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f};
    }
}
