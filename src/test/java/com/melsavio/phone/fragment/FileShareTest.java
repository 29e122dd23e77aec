package com.melsavio.phone.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.params.ShareConfig;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.transfer.ConnectCheckTask;
import com.melsavio.filemanager.transfer.FileShareServer;
import com.melsavio.filemanager.transfer.SendFileTask;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.WifiApManager;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Wi-Fi file sharing from the app's start: the share pages are the entries the fileshare:// root
 * lists. Robolectric's Wi-Fi plays the radio: the receiver's network name shows up in the
 * sender's scan, and the joined network's DHCP server is this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    /**
     * Controllers of every share page built by openSharePage, in opening order; closePages
     * destroys each so no page outlives its test.
     */
    private final List<ActivityController<FileShareActivity>> opened = new ArrayList<>();

    @After
    public void closePages() {
        for (ActivityController<FileShareActivity> controller : opened) {
            // A controller must go through pause and stop before destroy; the idle afterwards runs
            // anything the teardown posted.
            controller.pause().stop().destroy();
        }
        AppStart.idle();
    }

    @Test
    public void receiverGetsTwoFilesSentOverLoopbackUnderTheProfileName() throws Exception {
        MainActivity main = AppStart.startFromLauncher("phone");
        Application app = RuntimeEnvironment.getApplication();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Each file is filled with random bytes seeded by its size, so each content can be
        // repeated: 300 * 1024 = 307,200 bytes and 5 * 1024 * 1024 = 5,242,880 bytes.
        File photo = makeFile(downloads, "photo.jpg", 300 * 1024);
        File notes = makeFile(downloads, "notes.txt", 5 * 1024 * 1024);

        // receiver: its page, Wi-Fi switched off when asked, then the profile set on its settings page
        FileShareActivity receiver = openSharePage(main, 1);
        // The fragment reference is kept here because the visible fragment changes later to the
        // settings and schedule pages.
        FragmentReceiveFile receivePage = (FragmentReceiveFile) receiver.getVisibleFragment();
        // Opening the receive page shows a dialog about switching Wi-Fi off; its positive button
        // accepts it.
        Dialog wifiOff = ShadowDialog.getLatestDialog();
        wifiOff.findViewById(R.id.positive).performClick();
        AppStart.idle();
        receiver.findViewById(R.id.setting).performClick();
        AppStart.idle();
        View settings = receiver.getVisibleFragment().getView();
        ((EditText) settings.findViewById(R.id.nickname_value)).setText("Alice");
        GridView avatars = settings.findViewById(R.id.avatar_group);
        // Picks the avatar at position 5 with id 5; together with the nickname "Alice", the
        // expected network name carries that same 5 and the nickname.
        avatars.performItemClick(null, 5, 5);
        settings.findViewById(R.id.positive).performClick();
        AppStart.idle();
        assertEquals("CZ_FS_5_Alice", receivePage.ssid);
        // this device has no hidden hotspot API: the page's server is started as it is once the hotspot is up
        startServer(receivePage);

        // sender: the receiver's network shows up in the scan, a tap joins it, the picker returns two files
        FileShareActivity sender = openSharePage(main, 0);
        // The shadow must belong to the WifiManager that WifiApManager holds, so the app's own
        // scan and connection reads return the values set here.
        ShadowWifiManager wifi = shadowOf(WifiApManager.getInstance(app).wifiManager);
        wifi.setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(receivePage.ssid, "02:00:00:00:00:01", "[ESS]", -40, 2437)));
        // The scan-results broadcast makes the send page read the list, which holds only the
        // receiver's network name.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppStart.idle();
        ViewGroup radar = sender.findViewById(R.id.random_view);
        // The single scan result must become exactly one child of the radar view; clicking it asks
        // to join that network.
        assertEquals(1, radar.getChildCount());
        radar.getChildAt(0).performClick();
        AppStart.idle();

        // Robolectric does not join networks, so the test sets the connection info to the
        // receiver's network name and the DHCP info whose server address the sender connects to.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(receivePage.ssid);
        wifi.setConnectionInfo(joined);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1
        wifi.setDhcpInfo(dhcp);
        // The network-state broadcast with a connected Wi-Fi NetworkInfo tells the send page the
        // join is done; after it, the page starts the file picker for a result, which pickFiles
        // takes up.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        AppStart.idle();
        pickFiles(sender, "photo.jpg", "notes.txt");

        // Both pages must show their finished buttons; the transfer runs on other threads, so this
        // pumps and sleeps for up to 60 seconds.
        waitFor(() -> finished(sender) && finished(receiver));

        // the received files stand in the folder the receive page names and its "open folder" opens
        String shownFolder = app.getString(R.string.download) + File.separator + "ReceiveFiles";
        // shownFolder is the Download string and ReceiveFiles joined with the separator; the
        // receive page's message must name it, and the path of the open-folder intent must end
        // with it.
        assertTrue(((TextView) receivePage.getView().findViewById(R.id.msg1)).getText().toString().contains(shownFolder));
        receiver.getVisibleFragment().getView().findViewById(R.id.open_dir).performClick();
        String folder = shadowOf(receiver).getNextStartedActivity().getData().getPath();
        assertTrue(folder.endsWith(File.separator + shownFolder));
        // Each received file must equal its source byte for byte, read from the folder the
        // open-folder intent names.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder, "photo.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(folder, "notes.txt").toPath()));
        for (FileShareActivity side : new FileShareActivity[] {sender, receiver}) {
            // On both sides the visible fragment is now the schedule page; its items must be the
            // two files, and computeStats over them must give 100 percent.
            List<FileNode> shown = ((FragmentFileShareSchedule) side.getVisibleFragment()).items;
            assertEquals(2, shown.size());
            assertEquals(100, FileRecordUtils.computeStats(shown).getPercent());
        }
        // The sender's description formats send_to with the receiver's nickname, which shows the
        // profile set on the receive page reached the sender.
        assertEquals(app.getString(R.string.send_to, "Alice"),
                ((TextView) sender.getVisibleFragment().getView().findViewById(R.id.desc1)).getText().toString());
        assertEquals(app.getString(R.string.send_finish), ((TextView) sender.findViewById(R.id.title_text)).getText().toString());
        assertEquals(app.getString(R.string.receive_finish), ((TextView) receiver.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void invitationPageSendsTheAppItselfOverBluetooth() throws Exception {
        MainActivity main = AppStart.startFromLauncher("phone");
        Application app = RuntimeEnvironment.getApplication();
        FileShareActivity sender = openSharePage(main, 0);

        TextView link = sender.findViewById(R.id.invitation_btn);
        Spanned text = (Spanned) link.getText();
        // The invitation link is a ClickableSpan inside the text, not a view, so the first span's
        // onClick is called with the TextView.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        AppStart.idle();
        assertTrue(sender.getVisibleFragment() instanceof FragmentFileShareInvitation);
        assertEquals(app.getString(R.string.invitation), ((TextView) sender.findViewById(R.id.title_text)).getText().toString());

        sender.findViewById(R.id.share_by_bluetooth).performClick();
        AppStart.idle();
        // The page first asks for Bluetooth to be enabled for a result; receiveResult hands back
        // RESULT_OK so it goes on to send.
        Intent enable = shadowOf(sender).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(sender).receiveResult(enable, Activity.RESULT_OK, null);
        AppStart.idle();

        Intent send = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a FileProvider URI whose path ends with the name of the app's own package
        // file from getPackageResourcePath.
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melsavio.filemanager.FileProvider", apk.getAuthority());
        assertTrue(apk.getPath().endsWith(new File(app.getPackageResourcePath()).getName()));
    }

    @Test
    public void receiverKeepsNamesInsideItsFolderAndStopsOnTheSendersCheck() throws Exception {
        MainActivity main = AppStart.startFromLauncher("phone");
        Application app = RuntimeEnvironment.getApplication();
        FileShareActivity receiver = openSharePage(main, 1);
        // Accepts the Wi-Fi-off dialog that opening the receive page shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        AppStart.idle();
        startServer((FragmentReceiveFile) receiver.getVisibleFragment());
        // A report.txt holding "old" already stands in the receive folder, so the incoming
        // report.txt must be saved as report(1).txt and the old one kept.
        File saved = new File(AppSettings.receivePath);
        saved.mkdirs();
        Files.write(new File(saved, "report.txt").toPath(), "old".getBytes("UTF-8"));

        // another device sends a file whose name is taken, one whose name leaves the folder, then stops
        FileNode report = new FileNode(makeFile(app.getFilesDir(), "report.txt", 1000));
        // The name is changed after the node is built from a real file, so the announced name
        // climbs out of the folder while the content still comes from escape.txt.
        FileNode escape = new FileNode(makeFile(app.getFilesDir(), "escape.txt", 2000));
        escape.name = "../escape.txt";
        FileNode unsent = new FileNode(makeFile(app.getFilesDir(), "unsent.bin", 5 * 1024 * 1024));
        // The full list goes only with the first task; the receiver is expected to switch to the
        // schedule page on receiving it.
        List<FileNode> list = Arrays.asList(report, escape, unsent);
        // The peer profile's nickname "Bob" must reappear in the receive_from text asserted at the
        // end.
        ShareConfig peer = new ShareConfig(2, "Bob");
        new SendFileTask("127.0.0.1", 4457, report, null, list, peer).executeOnExecutor(FragmentSendFile.executor);
        // The later sends start only once the receiver has taken the list and shows its schedule
        // page.
        waitFor(() -> receiver.getVisibleFragment() instanceof FragmentFileShareSchedule);
        new SendFileTask("127.0.0.1", 4457, escape, null, null, peer).executeOnExecutor(FragmentSendFile.executor);
        // the sender cancels after the first chunk of the last file
        SendFileTask[] cancelled = new SendFileTask[1];
        // Overriding updateProgress makes the first progress report cancel this node's own task;
        // the one-slot array lets the anonymous class reach a task that is created after it.
        FileNode cancelling = new FileNode(new File(unsent.path)) {
            @Override
            public void updateProgress(int bytes) {
                // cancel(false) marks the task cancelled without interrupting its running thread.
                cancelled[0].cancel(false);
            }
        };
        cancelled[0] = new SendFileTask("127.0.0.1", 4457, cancelling, null, null, peer);
        cancelled[0].executeOnExecutor(FragmentSendFile.executor);
        // The connection check is the sender's check after which the receive page must reach its
        // finished state.
        new ConnectCheckTask("127.0.0.1", 4457).executeOnExecutor(FragmentSendFile.executor);
        waitFor(() -> finished(receiver));

        // The old file keeps its content, and the second report.txt is saved as report(1).txt.
        assertEquals("old", new String(Files.readAllBytes(new File(saved, "report.txt").toPath()), "UTF-8"));
        assertArrayEquals(Files.readAllBytes(new File(report.path).toPath()), Files.readAllBytes(new File(saved, "report(1).txt").toPath()));
        // "../escape.txt" must be stored as escape.txt inside the folder, with nothing written in
        // the parent folder.
        assertArrayEquals(Files.readAllBytes(new File(escape.path).toPath()), Files.readAllBytes(new File(saved, "escape.txt").toPath()));
        assertFalse(new File(saved.getParentFile(), "escape.txt").exists());
        // The cancelled file must not remain in the receive folder.
        assertFalse(new File(saved, "unsent.bin").exists());
        assertEquals(app.getString(R.string.receive_finish), ((TextView) receiver.findViewById(R.id.title_text)).getText().toString());
        assertEquals(app.getString(R.string.receive_from, "Bob"),
                ((TextView) receiver.getVisibleFragment().getView().findViewById(R.id.desc1)).getText().toString());
    }

    /** Opens entry `index` of the fileshare:// root (0 send, 1 receive) as the app does. */
    private FileShareActivity openSharePage(MainActivity main, int index) throws Exception {
        // Opening an entry only records an intent on MainActivity's shadow; the share page is then
        // built from that intent.
        List<FileItem> entries = FileItem.fromPath("fileshare://").listChildren(false);
        entries.get(index).open(main, null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // MainActivity is paused and stopped only when the first share page opens, because a page
        // opened later finds it already stopped.
        if (opened.isEmpty()) {
            AppStart.controller.pause().stop(); // the page covers the app, as on a device
        }
        ActivityController<FileShareActivity> controller =
                Robolectric.buildActivity(FileShareActivity.class, started).setup();
        opened.add(controller);
        // idleFor moves the main looper's clock 200 ms ahead so that delayed posts from setup run;
        // idle then runs whatever is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppStart.idle();
        return controller.get();
    }

    /** In the picker the sender opened: the sidebar's Download, a tap on each file, then OK. */
    private static void pickFiles(Activity sender, String... names) {
        // The send page started the picker for a result. The picker is built from that intent and
        // driven, then destroyed, and its result code and intent are handed back with
        // receiveResult.
        Intent picker = shadowOf(sender).getNextStartedActivityForResult().intent;
        ActivityController<DirSelectionActivity> controller =
                Robolectric.buildActivity(DirSelectionActivity.class, picker).setup();
        DirSelectionActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.idle();
        // The "Download" entry is clicked through its ListView with its own position and id, as a
        // tap on the sidebar row would do.
        View sideEntry = rowOf(AppStart.findText(page.getWindow().getDecorView(), "Download"));
        ListView sidebar = (ListView) sideEntry.getParent();
        int position = sidebar.getPositionForView(sideEntry);
        sidebar.performItemClick(sideEntry, position, sidebar.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.idle();
        for (String name : names) {
            View row = rowOf(AppStart.findText(page.getWindow().getDecorView(), name));
            // Each file row gets a down and an up touch at its centre, sent to the list that holds
            // it, with 500 ms of looper time after each tap.
            View list = (View) row.getParent();
            float x = row.getLeft() + row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The picker's positive button sets the result that is read from its shadow below.
        page.findViewById(R.id.main_positive).performClick();
        controller.pause().stop().destroy();
        shadowOf(sender).receiveResult(picker, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** The list row holding the view. */
    private static View rowOf(View view) {
        // Climbs the parents until the next one is an AdapterView, so the returned view is a row
        // whose position that list can report.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Starts the receive page's server and waits until it listens. */
    private static void startServer(FragmentReceiveFile page) throws Exception {
        // serverSocket is private to FileShareServer, so reflection reads it on the page's hotspot
        // thread. The loop polls every 20 ms until the field is set, and the assert fails after 10
        // seconds.
        page.startHotspotThread();
        Field socket = FileShareServer.class.getDeclaredField("serverSocket");
        socket.setAccessible(true);
        long deadline = System.currentTimeMillis() + 10000;
        while (socket.get(page.hotspotThread) == null) {
            assertTrue("server did not listen", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main thread while the transfers go on in their threads, as a device's main thread
     * runs beside them, until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper and then sleeps 1 ms so the transfer threads can run;
        // the assert fails once 60 seconds have passed.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }

    /**
     * A page counts as finished when either its send or its receive success buttons exist and are
     * visible; either lookup may return null.
     */
    private static boolean finished(FileShareActivity page) {
        View done = page.findViewById(R.id.send_success_buttons);
        View received = page.findViewById(R.id.receive_success_buttons);
        return (done != null && done.getVisibility() == View.VISIBLE)
                || (received != null && received.getVisibility() == View.VISIBLE);
    }

    private static File makeFile(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] data = new byte[size];
        // Seeding Random with the size gives the same bytes every run for a given size.
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
