/*
 * Tests three rows of the phone toolbar's settings popup, each reached through pick, which clicks
 * the settings button and then the popup row with that title. The update check is pointed at a
 * StubServer through the update_server_url preference, and it must toast that the installed
 * version is current. The about and feedback rows only record the next started intent on the
 * activity's shadow, so each test builds the target activity itself from that intent to inspect
 * its views. server is shared between the update test and the @After hook that stops it.
 */
package com.melsavio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melsavio.filemanager.activities.AboutActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.NewFeedbackActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The phone settings menu's update check, about page and feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    /**
     * Set only by the update test; stays null in the others.
     */
    private StubServer server;

    @After
    public void stopServer() {
        // Tests that never start a server leave this null, so stopping is skipped for them.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void updateCheckOfTheInstalledVersionReportsNoUpdate() throws Exception {
        // The test places update/latest.json under the server's data directory and hands the app
        // the server's base URL to read it from.
        server = new StubServer(0, Files.createTempDirectory("stub").toFile()).start();
        File latest = new File(server.getDataDir(), "update/latest.json");
        latest.getParentFile().mkdirs();
        // versionName "1.0" is what the no-update toast must repeat, and the about page shows the
        // same version.
        Files.write(latest.toPath(), "{\"versionCode\":1,\"versionName\":\"1.0\"}".getBytes(StandardCharsets.UTF_8));
        // commit writes the preference at once, before the activity starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_server_url", server.getBaseUrl()).commit();
        MainActivity main = AppStart.startFromLauncher("phone");

        pick(main, R.string.settings_check_for_update);
        String noUpdate = "You have the latest version (1.0)";
        // The answer arrives beside the main thread, so waitFor idles until the toast has shown,
        // for at most 100 rounds; the assert after it fails if it never did.
        PhoneUi.waitFor(() -> ShadowToast.showedToast(noUpdate));

        assertTrue(ShadowToast.showedToast(noUpdate));
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        MainActivity main = AppStart.startFromLauncher("phone");

        pick(main, R.string.menu_about);
        // The shadow holds the intent instead of starting the activity; the test checks its class,
        // then builds and sets up AboutActivity from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

        List<String> texts = AppStart.texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.app_name)));
        assertTrue(texts.toString(), texts.contains("Version 1.0"));
    }

    @Test
    public void feedbackIsHandedToASendingApp() {
        MainActivity main = AppStart.startFromLauncher("phone");

        pick(main, R.string.menu_feedback);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewFeedbackActivity.class.getName(), next.getComponent().getClassName());
        Activity feedback = Robolectric.buildActivity(NewFeedbackActivity.class, next).setup().get();
        // all lists the tree parent first, then each child's subtree in order, so the loop below
        // keeps the first EditText met in that order as the message field.
        List<View> views = all(feedback.getWindow().getDecorView());
        EditText message = null;
        for (View v : views) {
            if (v instanceof EditText && message == null) {
                message = (EditText) v;
            }
        }
        message.setText("The grid view is great");
        for (View v : views) {
            // Buttons are matched by their text, so every button reading exactly "Send" gets
            // clicked.
            if (v instanceof Button && "Send".equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }

        // Sending must start a chooser that wraps an ACTION_SEND whose text begins with the typed
        // message, and the feedback page must finish itself.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The grid view is great"));
        assertTrue(feedback.isFinishing());
    }

    /** Opens the settings menu of the phone toolbar and picks the row. */
    private static void pick(MainActivity main, int title) {
        main.findViewById(R.id.phone_home_page_settings).performClick();
        PhoneUi.pickFromPopup(main.getString(title));
    }

    /**
     * Collects the view and, when it is a ViewGroup, all its descendants recursively, in
     * depth-first order.
     */
    private static List<View> all(View view) {
        List<View> found = new ArrayList<>();
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
