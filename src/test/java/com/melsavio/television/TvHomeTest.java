/*
 * Starts the app in its tv mode and checks three television flows. The first covers the home
 * tiles, favourites and the recent-files page. The second is the about page's update check, and
 * the third is the essential-apps list with a download that is then cancelled. The last two tests
 * run a StubServer over a temporary data directory and point the app at it through default shared
 * preferences before it starts. Background results are awaited by loops of up to 100 rounds of 50
 * ms, each running the main loop with AppStart.idle.
 */
package com.melsavio.television;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.sidebar.CollectionStore;
import com.melsavio.phone.FakeMediaStore;
import com.melsavio.television.activity.TVAboutActivity;
import com.melsavio.television.essapp.EssAppActivity;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** The TV UI from the app's start on a television. */
@RunWith(RobolectricTestRunner.class)
public class TvHomeTest {
    /**
     * Set only by startServer, so it stays null in the first test.
     */
    private StubServer server;

    @After
    public void stopServer() {
        // Only tests that called startServer have a server to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void homeShowsTilesFavouritesAndRecentFilesAndATileOpensItsPage() throws Exception {
        // The fake media store is installed before the picture is added to it, so holiday.jpg can
        // appear among the recent files.
        FakeMediaStore.install();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FakeMediaStore.add(new File(pictures, "holiday.jpg"), 1, "image/jpeg");
        File favourite = new File(Environment.getExternalStorageDirectory(), "Projects");
        favourite.mkdirs();
        // The favourite is saved before the app starts, so the home favourites list shows it.
        new CollectionStore(RuntimeEnvironment.getApplication())
                .add(new SideBarItem(favourite.getAbsolutePath(), "Projects", true, null));

        MainActivity main = AppStart.startFromLauncher("tv");
        View metro = main.findViewById(R.id.tv_home_metrolayout);
        assertNotNull(AppStart.findText(metro, "Essential apps"));
        assertNotNull(AppStart.findText(metro, "Network"));
        assertNotNull(AppStart.findText(main.findViewById(R.id.tv_home_favorites_recycler), "Projects"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_tv_container_pager);
        // The pager opens on item 1, the home; the Recent files tile switches it to item 0.
        assertEquals(1, pager.getCurrentItem());

        // findText returns the label, and click climbs to the nearest ancestor with a click
        // listener.
        click(AppStart.findText(metro, "Recent files"));
        // Waits up to 100 × 50 ms, about 5 seconds, for the page switch.
        for (int i = 0; i < 100 && pager.getCurrentItem() != 0; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(AppStart.findText(main.findViewById(R.id.content_recycler), "holiday.jpg"));
    }

    @Test
    public void aboutPageChecksForUpdateAgainstTheServer() throws Exception {
        startServer();
        // The update description is read from update/latest.json in the server's data directory;
        // its versionName 7.0 appears in the expected notification.
        write(new File(server.getDataDir(), "update/latest.json"),
                "{\"versionCode\":7,\"versionName\":\"7.0\",\"downloadUrl\":\"\"}");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_server_url", server.getBaseUrl()).commit();

        MainActivity main = AppStart.startFromLauncher("tv");
        main.findViewById(R.id.tv_home_infomation).performClick();
        // The click only records the intent, so the test builds TVAboutActivity from it and runs
        // its setup itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TVAboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(TVAboutActivity.class, next).setup().get();
        // The version line is the about_version string formatted with 1.0.
        assertEquals(about.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_about_app_version)).getText().toString());

        about.findViewById(R.id.tv_about_check_update).performClick();
        NotificationManager notifications =
                (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the update check has posted at least one notification.
        for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        // android.text is the notification extra that holds the body text.
        assertEquals("New version 7.0 is available", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.text"));
    }

    @Test
    public void essentialAppsListServedAppsAndBannersAndADownloadCanBeCancelled() throws Exception {
        startServer();
        File store = new File(server.getDataDir(), "appstore");
        // The store's version file, apps list and banners list live under appstore in the data
        // directory.
        write(new File(store, "version"), "3");
        write(new File(store, "apps.json"), "[{\"app_id\":\"com.example.chess\",\"name\":\"Chess\","
                + "\"download_url\":\"chess.apk\",\"logo_url\":\"chess.png\",\"is_banner\":0},"
                + "{\"app_id\":\"com.example.radio\",\"name\":\"Radio\",\"download_url\":\"radio.apk\","
                + "\"logo_url\":\"radio.png\",\"is_banner\":0}]");
        write(new File(store, "banners.json"), "[{\"app_id\":\"com.example.movies\",\"name\":\"Movies\","
                + "\"download_url\":\"movies.apk\",\"logo_url\":\"movies.png\",\"banner_url\":\"movies.png\",\"is_banner\":1}]");
        // Each app gets a small text apk and logo under files/, named after the download_url and
        // logo_url entries.
        for (String name : new String[]{"chess", "radio", "movies"}) {
            write(new File(store, "files/" + name + ".apk"), name + " apk");
            write(new File(store, "files/" + name + ".png"), name + " logo");
        }
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("appstore_server_url", server.getBaseUrl()).commit();

        MainActivity main = AppStart.startFromLauncher("tv");
        click(AppStart.findText(main.findViewById(R.id.tv_home_metrolayout), "Essential apps"));
        // The intent is read from the application's shadow, not from the activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EssAppActivity.class.getName(), next.getComponent().getClassName());
        Activity essApps = Robolectric.buildActivity(EssAppActivity.class, next).setup().get();
        RecyclerView apps = (RecyclerView) essApps.findViewById(R.id.ess_applist);
        RecyclerView banners = (RecyclerView) essApps.findViewById(R.id.ess_bannerlist);
        // Waits until both app rows and the one banner row are laid out as list children.
        for (int i = 0; i < 100 && (apps.getChildCount() < 2 || banners.getChildCount() < 1); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertNotNull(AppStart.findText(apps, "Chess"));
        assertNotNull(AppStart.findText(apps, "Radio"));
        assertEquals(1, banners.getAdapter().getItemCount());

        View chess = AppStart.findText(apps, "Chess");
        // Climbs from the label to the row that is a direct child of the list and clicks that row.
        while (chess.getParent() != apps) {
            chess = (View) chess.getParent();
        }
        chess.performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Clicking the row enqueues exactly one download request.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // The request's id is not known, so ids 0 to 9 are tried in turn until one is found.
        for (long id = 0; request == null && id < 10; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        // The download URL is the base URL plus /appstore/files/ and the app's download_url,
        // chess.apk.
        assertEquals(server.getBaseUrl() + "/appstore/files/chess.apk", shadowOf(request).getUri().toString());

        // A second click on the downloading row opens a dialog; confirming it removes the request,
        // which leaves zero.
        chess.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    private void startServer() throws Exception {
        // A fresh temporary directory per server keeps one test's files away from another's.
        File data = Files.createTempDirectory("tv-stub").toFile();
        server = new StubServer(0, data).start();
    }

    private static void write(File file, String text) throws Exception {
        // Parent directories are created first; the text is written as UTF-8 and replaces any
        // existing file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Clicks the nearest view that listens for clicks, as a tap on the label does. */
    static void click(View view) {
        // Walks up the parent chain until a view with a click listener is found.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
