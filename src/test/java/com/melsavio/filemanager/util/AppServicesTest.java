/*
 * Robolectric tests of four start-up services of the app: the update notice, the user agreement,
 * the splash banner and the open-file cache cleanup. Each one goes through the real launcher start
 * that AppStart performs. The tests that use the network put files into a StubServer's data
 * directory with serve and point a preference at its base URL with setting, so serve must run
 * first. The server is created lazily once per test and stopped in stopServer. Work the app starts
 * on its own threads is awaited with waitFor, which polls and drains the main looper but leaves
 * failing to the assertions that follow.
 */
package com.melsavio.filemanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.SplashActivity;
import com.melsavio.filemanager.dialogs.UserAgreementDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Update check after the start, user agreement, splash banner, open-file cache. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * Null until the first serve call in a test; one server then holds every file that test
     * serves.
     */
    private StubServer server;

    @After
    public void stopServer() {
        // Tests that serve nothing never start a server, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void checkAfterStartNotifiesTheNewerVersion() throws Exception {
        // Served as the latest version; its name 2.0 is what the expected notification text below
        // carries.
        serve("update/latest.json", "{\"versionCode\":2,\"versionName\":\"2.0\",\"downloadUrl\":\"\"}".getBytes(StandardCharsets.UTF_8));
        // Needs serve to have run first, since setting reads the server's base URL.
        setting("update_server_url");
        MainActivity main = AppStart.startFromLauncher("phone");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Advances the main looper by one second, running what the start posted for that span,
        // before polling for the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shadowOf(notifications).size() > 0);

        assertEquals("New version 2.0 is available",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void agreeingStoresTheAnswerAndDisagreeingCloses() {
        MainActivity main = AppStart.startFromLauncher("phone");
        // As MainActivity.onCreate shows it on the channel that asks for the agreement.
        new UserAgreementDialog(main).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        // The default true means a false result can only come from the stored answer.
        assertFalse(Preferences.getBoolean(main, "CTA:TEST", true));
        // Agreeing must leave the activity running; only the cancel button below finishes it.
        assertFalse(main.isFinishing());

        new UserAgreementDialog(main).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerServedByTheServerShowsAtTheNextStart() throws Exception {
        // A 6 × 4 solid red image: width 6 and the red pixel at (2, 2) later prove the splash
        // shows exactly this download.
        Bitmap red = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("banner/banner.png", png.toByteArray());
        setting("banner_server_url");
        Context app = RuntimeEnvironment.getApplication();
        // Banner settings the splash reads from the files directory; both image paths name the
        // file served just above.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "promote_info_#_5.config"))) {
            out.write("{\"enable\":true,\"link\":\"http://127.0.0.1/promo\",\"img\":\"/banner/banner.png\",\"tvimg\":\"/banner/banner.png\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The first start has no image yet: the splash fetches it and goes straight on.
        AppStart.startFromLauncher("phone");
        File image = new File(app.getFilesDir(), "banner_img");
        // The image is only awaited here; a timeout shows up as a failure of the second start's
        // assertions.
        waitFor(image::isFile);
        // Tears the first start down so the splash below is a new start that finds the stored
        // image.
        AppStart.controller.pause().stop().destroy();

        Intent launch = AppStart.resolveEntry(app, Intent.CATEGORY_LAUNCHER);
        // Built from the launcher entry intent, as a second start from the home screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.banner_bg)).getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(2, 2));
    }

    @Test
    public void cacheCleanerRemovesOnlyOldOpenedFileFolders() throws Exception {
        // Thirty-two hex characters; the recent folder's name swaps every 0 for f, giving another
        // name of the same shape.
        String key = "0123456789abcdef0123456789abcdef";
        // Only this folder should go: it is 31 minutes old and named like the key, while the other
        // two differ by age (1 minute) or by name (thumbnails).
        File old = dir(key, 31);
        File recent = dir(key.replace('0', 'f'), 1);
        File other = dir("thumbnails", 60);

        // No cleaner call is made here: the desktop start alone is expected to remove the folder.
        AppStart.startFromLauncher("desktop");
        waitFor(() -> !old.exists());

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(other.exists());
    }

    /** A folder in the app's open-file cache, last changed minutes ago. */
    private static File dir(String name, int minutesAgo) {
        File dir = new File(AppSettings.appPrivatePath, name);
        dir.mkdirs();
        // For 31 minutes: 31 × 60 = 1,860, times 1000L gives 1,860,000 ms subtracted from now.
        dir.setLastModified(System.currentTimeMillis() - minutesAgo * 60 * 1000L);
        return dir;
    }

    private void serve(String path, byte[] data) throws Exception {
        if (server == null) {
            // Created on first use with a fresh temporary data directory; getBaseUrl later reports
            // where it listens.
            server = new StubServer(0, Files.createTempDirectory("stub").toFile()).start();
        }
        // The path is relative to the data directory, so banner/banner.png is the file the banner
        // config names as /banner/banner.png.
        File file = new File(server.getDataDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void setting(String key) {
        // commit writes synchronously, so the setting is in place before the app starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, server.getBaseUrl()).commit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls 20 ms apart, about 4 s of sleep; returns early once the condition
        // holds and never fails by itself.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Lets posted UI work run between polls, since the condition may depend on it.
            AppStart.idle();
        }
    }
}
