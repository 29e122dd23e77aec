package com.melsavio.filemanager.cloud;

import static com.melsavio.filemanager.cloud.CloudUi.exists;
import static com.melsavio.filemanager.cloud.CloudUi.findText;
import static com.melsavio.filemanager.cloud.CloudUi.menu;
import static com.melsavio.filemanager.cloud.CloudUi.openAccount;
import static com.melsavio.filemanager.cloud.CloudUi.shown;
import static com.melsavio.filemanager.cloud.CloudUi.typeName;
import static com.melsavio.filemanager.cloud.CloudUi.need;
import static com.melsavio.filemanager.cloud.CloudUi.signIn;
import static com.melsavio.filemanager.cloud.CloudUi.startWithPath;
import static com.melsavio.filemanager.cloud.CloudUi.tap;
import static com.melsavio.filemanager.cloud.CloudUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The cloud jobs, from the sidebar's cloud row (or a VIEW of the cloud root) against the replacement cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    private File files;

    @Before
    public void setUp() throws Exception {
        server = CloudUi.startServer(temp.getRoot());
        files = new File(temp.getRoot(), "cloud/alice/files");
    }

    /** Signs out what a test left signed in: the accounts outlive the test in this process. */
    @After
    public void tearDown() {
        for (Session session : CloudAccountManager.getSessions()) {
            CloudAccountManager.removeSession(session.id);
            SmbServerStore.removeCloudEntry(session.id);
        }
        server.stop();
    }

    @Test
    public void signInAddsTheAccountToTheSidebarAndTheCloudRoot() throws Exception {
        MainActivity main = CloudUi.startOnCloudRow();
        signIn(main, "alice");

        assertNotNull(CloudAccountManager.getSession("alice"));
        View sidebar = main.findViewById(R.id.navigation);
        assertNotNull(AppStart.findText(sidebar, main.getString(R.string.cloud360)));
        waitFor("the account under its nickname", shown("Alice"));
        assertEquals(main.getString(R.string.cloud_logined, 1),
                ((TextView) main.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void accountBarShowsNameAndQuotaAndTheFolderIsListed() throws Exception {
        MainActivity main = openAccount();

        assertNotNull(findText("docs"));
        assertNotNull(findText("photos"));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.cloud_id)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.cloud_size)).getText().toString().endsWith("/1.00MB"));
    }

    @Test
    public void phoneCloudPageShowsTheAccountAndOpensItsFiles() throws Exception {
        MainActivity main = startWithPath("phone", "#2");
        signIn(main, "alice");
        waitFor("the account on the cloud page", shown("Alice"));

        tap(need("Alice"));
        waitFor("the account's folders", shown("docs"));
        View bar = main.findViewById(R.id.cloud_operation_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Alice", ((TextView) bar.findViewById(R.id.cloud_id)).getText().toString());
    }

    @Test
    public void signOutFromTheAccountMenuDropsTheAccount() throws Exception {
        MainActivity main = openAccount();

        tap(main.findViewById(R.id.cloud_menu));
        tap(need(main.getString(R.string.exit_cloud)));

        assertNull(CloudAccountManager.getSession("alice"));
        assertNull(AppStart.findText(main.findViewById(R.id.navigation), main.getString(R.string.cloud360)));
        assertTrue(((ClassicalFragment) main.getCurrentFragment()).getCurrentNode() instanceof ComputerRootFile);
    }

    @Test
    public void renameInPlaceRenamesTheEntryOnTheServer() throws Exception {
        MainActivity main = openAccount();

        menu("notes.txt", main.getString(R.string.rename));
        typeName(main, "memo.txt");

        waitFor("memo.txt on the server", exists(new File(files, "memo.txt"), true));
        assertTrue(!new File(files, "notes.txt").exists());
        waitFor("the new name in the list", shown("memo.txt"));
    }

    @Test
    public void newFolderIsCreatedOnTheServerUnderTheNameTyped() throws Exception {
        MainActivity main = openAccount();

        menu("docs", main.getString(R.string.new_folder));
        waitFor("the new folder on the server", exists(new File(files, main.getString(R.string.new_folder_name)), true));
        typeName(main, "plans");

        waitFor("plans on the server", exists(new File(files, "plans"), true));
        assertTrue(new File(files, "plans").isDirectory());
        waitFor("plans in the list", shown("plans"));
    }

    @Test
    public void cutAndPasteMovesTheEntryIntoAFolder() throws Exception {
        MainActivity main = openAccount();

        menu("notes.txt", main.getString(R.string.menu_cut));
        tap(need("docs"));
        waitFor("the folder's files", shown("readme.txt"));
        menu("readme.txt", main.getString(R.string.menu_paste));
        CloudUi.confirm(); // a transfer on a metered network asks first

        waitFor("docs/notes.txt on the server", exists(new File(files, "docs/notes.txt"), true));
        assertTrue(!new File(files, "notes.txt").exists());
        waitFor("the moved file in the folder", shown("notes.txt"));
    }

    @Test
    public void deleteSendsTheEntryToTheCloudRecycleBin() throws Exception {
        MainActivity main = openAccount();

        menu("notes.txt", main.getString(R.string.menu_delete));
        assertNotNull(findText(main.getString(R.string.menu_delete)));
        CloudUi.confirm();

        waitFor("notes.txt in the recycle bin", exists(new File(temp.getRoot(), "cloud/alice/recycle/notes.txt"), true));
        assertTrue(!new File(files, "notes.txt").exists());
    }

    @Test
    public void downloadCopiesTheSelectedFileIntoTheFolderPicked() throws Exception {
        MainActivity main = openAccount();

        CloudUi.click(need("song.mp3"), MotionEvent.BUTTON_PRIMARY);
        tap(main.findViewById(R.id.cloud_download_text));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        Activity pick = Robolectric.buildActivity(DirSelectionActivity.class, picker.intent).setup().get();
        CloudUi.settle();
        tap(AppStart.findText(pick.getWindow().getDecorView(), pick.getString(R.string.download)));
        pick.findViewById(R.id.btn_select).performClick();
        shadowOf(main).receiveResult(picker.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        CloudUi.settle();
        CloudUi.confirm(); // a transfer on a metered network asks first

        File copy = new File(AppSettings.downloadPath, "song.mp3");
        waitFor("the downloaded file", exists(copy, true));
        assertArrayEquals(CloudUi.SONG, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void openingAFileViewsItsCachedCopy() throws Exception {
        MainActivity main = openAccount();

        tap(need("song.mp3"));

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        // the FileProvider serves the whole storage under "root"
        File cached = new File(view.getData().getPath().substring("/root".length()));
        assertArrayEquals(CloudUi.SONG, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void refusedSignInAndRefusedRenameLeaveEverythingAsItWas() throws Exception {
        MainActivity main = startWithPath("desktop", "#2");
        signIn(main, "mallory");
        assertTrue(CloudAccountManager.getSessions().isEmpty());
        assertEquals(main.getString(R.string.error_auth_failed), ShadowToast.getTextOfLatestToast());

        signIn(main, "alice");
        waitFor("the account", shown("Alice"));
        tap(need("Alice"));
        waitFor("the account's files", shown("notes.txt"));
        menu("photos", main.getString(R.string.rename));
        typeName(main, "docs");
        final String error = main.getString(R.string.error_rename_fail);
        waitFor("the rename error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudUi.dialogText().contains(error);
            }
        });
        assertTrue(new File(files, "photos").isDirectory());
        assertTrue(new File(files, "docs/readme.txt").isFile());
    }
}
