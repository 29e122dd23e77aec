/*
 * Starts the app in its desktop, phone or tv form and sends it system broadcasts, checking how its
 * receivers update the UI and stored state. Mounting and removing storage changes the sidebar,
 * phone home and tv home. A package removal deletes the app's desktop shortcut, a media scanner
 * finish re-lists the shown folder, and a scan started without storage access must still let the
 * next scan run. Robolectric shadows supply the storage manager, package manager and media scanner
 * connection, and the local waitFor polls conditions while idling the main looper. Helpers read
 * the sidebar's adapter, the fragment's nodes, the grid's cells and, by reflection, MediaScanner's
 * private scanning flag.
 */
package com.melsavio.filemanager.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.Preferences;
import com.melsavio.testing.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** The app's receivers from its start: storage, packages and refresh broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Gives each fake USB disk its own new directory.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void mountedStorageShowsInTheSidebar() throws Exception {
        MainActivity main = AppStart.startFromLauncher("desktop");
        File usb = temp.newFolder("usb1");
        // The sidebar must lack the path before the mount, so the later non-null result shows the
        // broadcast added it.
        assertNull(sidebarRow(main, usb.getPath()));

        // The system mounts a USB disk and tells the apps.
        shadowOf(storage()).addStorageVolume(new StorageVolumeBuilder("usb1", usb, "USB disk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // The shadow storage manager holds the volume before the broadcast is sent, so a receiver
        // reading the volume list finds it.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        // Idling runs the receiver and the UI work it posts on the main looper.
        AppStart.idle();

        assertNotNull(sidebarRow(main, usb.getPath()));
    }

    @Test
    public void removedStorageLeavesThePhoneHome() throws Exception {
        File usb = temp.newFolder("usb2");
        StorageManager storage = storage();
        // The volume is added before the phone form starts, so it is listed from the start.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb2", usb, "USB disk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        MainActivity main = AppStart.startFromLauncher("phone");
        View dirs = main.findViewById(R.id.home_page_recycler_dirs);
        // The home's directory list fills later, so it is polled before the assert.
        waitFor(() -> AppStart.texts(dirs).contains("USB disk"));
        assertTrue(AppStart.texts(dirs).toString(), AppStart.texts(dirs).contains("USB disk"));

        // The disk is pulled out.
        shadowOf(storage).resetStorageVolumeList();
        // The shadow volume list was reset first, so the volume is already gone when the removal
        // broadcast arrives.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb)));
        // Advancing the looper clock by one second runs work posted with a delay, then idle runs
        // what that work posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.idle();

        assertFalse(AppStart.texts(dirs).toString(), AppStart.texts(dirs).contains("USB disk"));
    }

    @Test
    public void mountedStorageShowsOnTheTvHome() throws Exception {
        MainActivity main = AppStart.startFromLauncher("tv");
        View metro = main.findViewById(R.id.tv_home_metrolayout);
        // The tv home starts without the disk's label.
        assertFalse(AppStart.texts(metro).contains("USB disk"));

        File usb = temp.newFolder("usb3");
        shadowOf(storage()).addStorageVolume(new StorageVolumeBuilder("usb3", usb, "USB disk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        AppStart.idle();

        assertTrue(AppStart.texts(metro).toString(), AppStart.texts(metro).contains("USB disk"));
    }

    @Test
    public void removedAppLosesItsDesktopShortcut() throws Exception {
        // The desktop folder is made before the HOME entry starts.
        new File(AppSettings.desktopPath).mkdirs();
        AppStart.installApp("com.example.calc", "Calculator");
        Context app = RuntimeEnvironment.getApplication();
        // The stored entry names the package and its activity class; the grid shows it under the
        // installed app's label "Calculator".
        Preferences.putStringSet(app, "SHORT_LIST",
                Collections.singleton("com.example.calc:-:com.example.calc.Main:!:0"));
        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);
        assertNotNull(cellOf(grid, "Calculator"));

        // The system uninstalls the app and tells the apps.
        shadowOf(app.getPackageManager()).removePackage("com.example.calc");
        // The package is removed from the shadow package manager first, so it is gone when the
        // receiver runs; the broadcast names it in a package: uri with the app's own uid.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.calc"))
                .putExtra(Intent.EXTRA_UID, Process.myUid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.idle();

        // The stored shortcut set is emptied, not just the grid cell.
        assertTrue(Preferences.getStringSet(app, "SHORT_LIST").isEmpty());
        assertNull(cellOf(grid, "Calculator"));
    }

    @Test
    public void refreshBroadcastListsTheShownFolderAgain() throws Exception {
        File root = new File(AppSettings.storageRoot);
        File folder = new File(root, "inbox");
        folder.mkdirs();
        new File(folder, "a.txt").createNewFile();
        MainActivity main = AppStart.startFromLauncher("desktop");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();
        // Opens the folder in the classical view; the listing is polled because it loads
        // afterwards.
        classical.openItem(FileItem.fromPath(folder.getPath()), false);
        waitFor(() -> names(classical).contains("a.txt"));

        // A file appears; the system's media scanner finishes and tells the apps, MediaReceiver
        // sends the app's refresh broadcast (as "add to desktop" does), which re-lists the view.
        new File(folder, "b.txt").createNewFile();
        // The broadcast names the storage root rather than inbox, yet the shown folder is
        // re-listed.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(root)));
        waitFor(() -> names(classical).contains("b.txt"));

        // names sorts its result, so the expected text "[a.txt, b.txt]" does not depend on listing
        // order.
        assertEquals("[a.txt, b.txt]", names(classical).toString());
    }

    @Test
    public void aScanWithoutStorageAccessLetsTheNextScanRun() throws Exception {
        File root = new File(AppSettings.storageRoot);
        MainActivity main = AppStart.startFromLauncher("desktop");
        // Waits for any scan started at launch to end before sending a scan start.
        waitFor(() -> !scanning());
        // Denying read access makes the next scan start one without storage access.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(root)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The test relies on the scanning flag being clear here, so that the later scan can start.
        waitFor(() -> !scanning());

        // storage access is granted; the next scan submits a new package file to the media store
        File apk = new File(root, "Download/game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(root)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ShadowMediaScannerConnection keeps the paths passed to scanFile, so the new apk showing
        // up there shows the second scan ran.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(apk.getPath()));

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString(),
                ShadowMediaScannerConnection.getSavedPaths().contains(apk.getPath()));
    }

    /**
     * Reads the private scanning field of MediaScanner's instance by reflection; any reflection
     * failure fails the test as an AssertionError.
     */
    private static boolean scanning() {
        try {
            Field scanning = MediaScanner.class.getDeclaredField("scanning");
            scanning.setAccessible(true);
            return scanning.getBoolean(MediaScanner.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static java.util.List<String> names(ClassicalFragment classical) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // The inner fragment or its node list may be null before loading, which gives an empty
        // list.
        if (classical.currentFragment != null && classical.currentFragment.getAllNodes() != null) {
            for (FileItem item : classical.currentFragment.getAllNodes()) {
                names.add(item.getName());
            }
        }
        // Sorting makes the result independent of listing order.
        Collections.sort(names);
        return names;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart, about 4 seconds, idling the main looper between
        // checks; on timeout it returns without failing, so any failure comes from the caller's
        // later assert.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
    }

    private static StorageManager storage() {
        // The cast lets shadowOf reach Robolectric's storage manager.
        return (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
    }

    /** The sidebar row of the path, or null. */
    private static NavigationAdapter2.NavItem sidebarRow(MainActivity main, String path) {
        // Finds the first ListView backed by NavigationAdapter2 in the window, then matches an
        // item's path exactly; assertNotNull fails the test when no such list exists.
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        assertNotNull("no sidebar", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NavigationAdapter2.NavItem && path.equals(((NavigationAdapter2.NavItem) item).path)) {
                return (NavigationAdapter2.NavItem) item;
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        // A ListView with any other adapter is not returned but its children are still searched,
        // so the first match depth-first is returned; asked for a ListView, this yields the
        // sidebar.
        if (type.isInstance(view) && !(view instanceof ListView && !(((ListView) view).getAdapter() instanceof NavigationAdapter2))) {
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

    private static View cellOf(ViewGroup grid, String name) {
        // Compares each grid child's name_text exactly with the name and returns that cell, or
        // null when none matches, which the shortcut test asserts after the removal.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View text = grid.getChildAt(i).findViewById(R.id.name_text);
            if (text instanceof TextView && name.equals(((TextView) text).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
