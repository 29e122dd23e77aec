/*
 * Two paste failures are followed. In the first, a conflicting copy is sent to the background from
 * its progress dialog. The test builds the notification service from the recorded start intent and
 * opens RunningTasksActivity from the notification. It then deletes the source and answers
 * Replace, so the listed task turns into an error row. In the second, the source vanishes between
 * copy and paste while the task stays in front, and an error dialog appears. The two helpers find
 * the progress dialog by its move-to-background button.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.RunningTasksActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.BackgroundTaskNotificationService;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A paste sent to the background from its progress dialog: BackgroundTaskManager has
 * BackgroundTaskNotificationService show the notification, which opens RunningTasksActivity with
 * the task listed; when the task then fails, the failure is listed there. A failing paste that
 * stays in front is shown through TaskFailReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void backgroundPasteIsNotifiedListedAndItsFailureKept() throws Exception {
        // Both folders hold a.txt, so the paste into dst meets a conflict and waits for an answer.
        File src = Desk.folder("bg-src", "a.txt=new");
        File dst = Desk.folder("bg-dst", "a.txt=old");
        Desk desk = Desk.start();
        UndoTest.paste(desk, src, "a.txt", R.string.copy, dst);
        Desk.waitFor("the conflict dialog", () -> Desk.dialog().findViewById(R.id.replace) != null);
        // Kept so it can be answered later, after the progress dialog has gone to the background.
        Dialog conflict = Desk.dialog();

        // The paste waits for the answer: the user sends its progress dialog to the background.
        Dialog progress = progressDialog();
        progress.findViewById(R.id.btn_move_task_to_bg).performClick();
        AppStart.idle();
        // Robolectric records started services instead of running them, so the test builds the
        // service itself from the recorded show-notification intent.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_show_notify", show.getAction());
        BackgroundTaskNotificationService service = Robolectric.buildService(
                BackgroundTaskNotificationService.class, show).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The expected notification text counts one background task.
        String text = desk.main.getString(R.string.background_task_notify_text, "1");
        assertEquals(text, shadowOf(notification).getContentText().toString());

        // Its notification opens the list of running tasks.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<RunningTasksActivity> running = Robolectric.buildActivity(RunningTasksActivity.class, open).setup();
        ViewGroup rows = (ViewGroup) running.get().findViewById(R.id.task_container);
        // The container has two children, and the task's row is the second one.
        assertEquals(2, rows.getChildCount());
        assertEquals(desk.main.getString(R.string.copy_title, "a.txt"),
                ((TextView) rows.getChildAt(1).findViewById(R.id.progress_message)).getText().toString());
        // Torn down so that the later build shows the list as it is after the failure.
        running.pause().stop().destroy();

        // The source goes away before the answer: the copy fails in the background.
        assertTrue(new File(src, "a.txt").delete());
        conflict.findViewById(R.id.replace).performClick();
        Desk.waitFor("the failure notice", () -> {
            java.util.List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            // Only the latest start is checked, because earlier ones include the show-notification
            // intent.
            Intent next = started.get(started.size() - 1);
            return next.hasExtra("extra_key_notify_ticker")
                    && desk.main.getString(R.string.task_error_notify_text, 1).equals(next.getStringExtra("extra_key_notify_msg"));
        });

        running = Robolectric.buildActivity(RunningTasksActivity.class, open).setup();
        rows = (ViewGroup) running.get().findViewById(R.id.task_container);
        assertEquals(2, rows.getChildCount());
        assertEquals(desk.main.getString(R.string.copy_error_msg_single_file, "a.txt", dst.getName()),
                ((TextView) rows.getChildAt(1).findViewById(R.id.progress_message)).getText().toString());
        // The failed task's row no longer offers an abort button.
        assertNull(rows.getChildAt(1).findViewById(R.id.btn_abort_task));
    }

    @Test
    public void failingPasteInFrontIsShownByTheFailReceiver() throws Exception {
        File src = Desk.folder("fail-src", "a.txt=ay");
        File dst = Desk.folder("fail-dst");
        Desk desk = Desk.start();
        desk.open(src);
        desk.select("a.txt");
        desk.rightClick("a.txt");
        desk.menu(R.string.copy);
        // The copy reached the clipboard before the source is deleted, so the paste in dst finds
        // it missing.
        assertTrue(new File(src, "a.txt").delete());
        desk.open(dst);
        // Null right-clicks the empty area below the rows, which opens the folder's menu with
        // Paste.
        desk.rightClick(null);
        desk.menu(R.string.menu_paste);

        Desk.waitFor("the error dialog", () -> Desk.dialog().isShowing()
                && AppStart.findText(Desk.dialog().getWindow().getDecorView(),
                desk.main.getString(R.string.error_node_not_exist)) != null);
        // The failed paste wrote nothing into dst.
        assertEquals(0, dst.list().length);
    }

    /** True while a task's progress dialog shows. */
    static boolean anyProgressDialog() {
        // A progress dialog is any showing dialog with the move-to-background button; false when
        // none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_move_task_to_bg) != null) {
                return true;
            }
        }
        return false;
    }

    /** The task's progress dialog among the dialogs shown. */
    static Dialog progressDialog() {
        // Same match as anyProgressDialog, but returns the first one found and fails the test when
        // there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_move_task_to_bg) != null) {
                return d;
            }
        }
        throw new AssertionError("no progress dialog");
    }
}
