/*
 * Finds SMB file servers on the local network and keeps a list of them for a listener and for
 * local broadcasts. A scan starts in scanServers: saved servers are loaded from preferences on a
 * background task and existing entries are rechecked. Then 32 threads probe every address of one
 * or two 256-address segments of the device's subnet, each taking its next index from a shared
 * counter. Worker threads never call the listener themselves; they post messages to a main-looper
 * handler, which edits the server list, notifies the listener, and saves and broadcasts results
 * with a 100 ms debounce. The scan is marked finished when the last of the 32 workers ends, and
 * later calls to scanServers only report the stored list until resetFinished or rescan clears that
 * flag.
 */
package com.melsavio.filemanager.cache;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.undo.SmbHostChecker;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.filemanager.lenovo.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jcifs.netbios.NbtAddress;
import jcifs.smb.SmbFile;

/**
 * Only one shared instance exists; the ListCallback and CancellableTask methods let other code
 * hand it a loaded list or a finished task, and its cancel methods always report false.
 */
public class SmbServerFinder implements ListCallback, Cancelable, CancellableTask {

    /**
     * Added, removed, loaded and stopped events from a scan come from the main-looper handler;
     * onScanStarted, the onScanStopped in detachListener and onServersCleared run on whichever
     * thread calls the public entry method.
     */
    public interface ScanListener {
        void onScanStarted();

        void onScanStopped();

        void onServerAdded(FileItem server);

        void onServerRemoved(FileItem server);

        void onServersLoaded(List<FileItem> servers);

        void onServersCleared(List<FileItem> servers);

        void onServersReplaced(List<FileItem> servers);
    }

    public interface ScanCallback {
    }

    private static SmbServerFinder instance = null;

    private SmbServerFinder() {

    }

    /**
     * Creates the instance on first use, with a second null check inside the class lock so that
     * two threads racing on first use still get one object.
     */
    public static SmbServerFinder getInstance() {
        if (instance == null) {
            synchronized (SmbServerFinder.class) {
                if (instance == null)
                    instance = new SmbServerFinder();
            }
        }

        return instance;
    }

    private Context context;
    /**
     * Null when detached; every call site checks for null before notifying.
     */
    ScanListener listener;
    private NetworkRootItem settings;
    /**
     * Next address index handed to worker threads; it is also the lock object used when reading
     * and writing scanning and paused during the finish check.
     */
    private AtomicInteger ipCounter = new AtomicInteger(0);
    /**
     * Counts workers that ran out of addresses; the 32nd one to arrive triggers the finish check.
     */
    private AtomicInteger finishedThreads = new AtomicInteger(0);
    private List<FileItem> servers = null;
    /**
     * Maps an IP address to its display name; saveServers persists this map, and workers use it to
     * detect a host that has gone away.
     */
    private ConcurrentHashMap<String, String> serverNames = null;
    private boolean scanning = false;
    private boolean paused = false;
    /**
     * Once true, workers stop taking addresses and scanServers only reports the stored list
     * instead of scanning again.
     */
    private volatile boolean finished = false;
    private boolean stopped = false;
    /**
     * Chooses how MSG_NOTIFY_SCAN_STATE reports: through the listener when true, through a local
     * broadcast when false.
     */
    private boolean refreshing = false;

    /**
     * Tells the current listener the scan stopped before dropping it; the scan itself keeps
     * running.
     */
    public synchronized void detachListener() {
        if (listener != null)
            listener.onScanStopped();
        listener = null;
    }

    /**
     * A set currentFlag on the root item forces a fresh scan by clearing finished, and it is
     * cleared here so it applies only once. This path always scans in refresh mode, so scan-state
     * updates go to the listener.
     */
    public synchronized void attachAndStart(Context context, NetworkRootItem settings, ScanListener listener) {
        if (settings.currentFlag) {
            resetFinished();
            settings.currentFlag = false;
        }
        this.listener = listener;
        if (listener != null)
            listener.onScanStarted();

        scanServers(context, settings, true);
    }

    /**
     * Scans in non-refresh mode, so scan-state updates go out as local broadcasts rather than
     * listener calls.
     */
    public synchronized void startScan(Context context, NetworkRootItem settings) {
        scanServers(context, settings, false);
    }

    /**
     * There are three outcomes: a running scan just republishes its state, a finished scan hands
     * back the stored list and sends the stop message, and otherwise a new scan starts. Nothing
     * happens when checkWifiAndReport returns true.
     */
    public synchronized void scanServers(final Context context, NetworkRootItem settings, final boolean refresh) {

        if (DeviceUtils.checkWifiAndReport(context, context.getString(R.string.error_cannot_list))) {
            return;
        }

        // Only the first context and root item are kept, the context as the application context
        // rather than the caller's, so that rescan can reuse them.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        if (this.settings == null) {
            this.settings = settings;
        }

        // Created once and reused across scans; the synchronized list and the concurrent map are
        // written from background threads as well as from the main thread.
        if (servers == null) {
            servers = Collections.synchronizedList(new ArrayList<FileItem>());
            serverNames = new ConcurrentHashMap<>();
        }

        this.refreshing = refresh;

        if (scanning) {
            // Scan is running
            uiHandler.sendEmptyMessage(MSG_NOTIFY_SCAN_STATE);
        } else {
            if (finished) {
                // Scan is finished
                if (listener != null)
                    listener.onServersCleared(servers);
                uiHandler.sendEmptyMessage(MSG_STOP_NOTIFY_CALLBACK);
            } else {
                // Set before any work starts, so a second call during loading is treated as a
                // running scan.
                scanning = true;

                clearResults();
                // When saved servers exist, they are loaded on a background task first, and the
                // network scan follows on the main thread once they are in the list.
                if (hasSavedServers(context)) {
                    loadSavedServersAsync(context);
                } else {
                    scanNetwork(context);
                }
            }
        }
    }

    /**
     * Starts a new scan with the context and root item of the first scan; nothing happens before
     * a first scan.
     */
    public synchronized void rescan() {
        if (context != null && settings != null) {
            resetFinished();
            startScan(context, settings);
        }
    }

    /**
     * Resets the list and both counters so that scanRange starts again from index 0. serverNames
     * is kept, so hosts found earlier can still be detected as gone and removed.
     */
    public void clearResults() {
        servers.clear();
        ipCounter.set(0);
        finishedThreads.set(0);
    }

    public void resetFinished() {
        finished = false;
    }

    public void setCallback(ScanCallback callback) {
    }

    private void scanNetwork(Context context) {
        uiHandler.sendEmptyMessage(MSG_NOTIFY_SCAN_STATE);
        scanWifiSubnet(context);
    }

    /**
     * Returns the name recorded for an address by a scan or from saved preferences. It returns
     * null before the first scan or for an unknown address.
     */
    public String getServerName(String ipAddress) {
        return serverNames == null ? null : serverNames.get(ipAddress);
    }

    /**
     * Scans wifi (local) servers through IP addresses
     *
     * @param context context
     */
    private void scanWifiSubnet(final Context context) {
        // On a slow network no address is probed, and the scan ends at once through the stop
        // message.
        if (!NetworkUtils.isFastNetwork(context)) {
            uiHandler.sendEmptyMessage(MSG_STOP_NOTIFY_CALLBACK);
            return;
        }

        final String ip = SmbServerStore.getScanAddress(context);
        if (!NetworkUtils.isValidIpv4(ip)) {
            uiHandler.sendEmptyMessage(MSG_STOP_NOTIFY_CALLBACK);
            return;
        }

        // Each server already in the list is rechecked on its own thread, iterating over a
        // snapshot copy so that removals by the handler cannot disturb the loop. Entries that fail
        // the check or throw are removed.
        List<FileItem> servers2 = new ArrayList<>();
        servers2.addAll(servers);
        for (final FileItem item : servers2) {
            new Thread() {
                public void run() {
                    boolean smbExists = false;
                    try {
                        smbExists = isSmbAvailable(((NetworkFile) item).getSmbFile());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!smbExists) {
                        Message.obtain(uiHandler, MSG_REMOVE_SERVER, item).sendToTarget();
                    }
                }
            }.start();
        }


        final String[] addrSegments = ip.split("\\.");

        if (addrSegments.length != 4)
            return;

        // Only the first two octets are kept; each Point holds a third octet in x and the fourth
        // octet where probing starts in y.
        final String prefix = addrSegments[0] + "." + addrSegments[1];
        final List<Point> points = new ArrayList<>();
        // div mod 100 behaviour : 12345 is mapped to 12300, 154 is mapped to 100
        final int step = 100;
        points.add(new Point(Integer.parseInt(addrSegments[2]), Integer.parseInt(addrSegments[3]) / step * step));
        // When the third octet is already 1, the x.x.1 segment is in points, so no probe is
        // needed.
        if (addrSegments[2].equals("1")) {
            // already on the x.x.1.xxx segment
            scanRange(prefix, points, ip);
        } else {
            // probe x.x.1.1 and also scan the x.x.1.xxx segment if it responds
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The probe runs off the main thread; scanRange is then started from
                    // onPostExecute on the main thread.
                    return SmbHostChecker.isReachable(prefix + ".1.1");
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // add first segment
                        points.add(0, new Point(1, 100));
                    }
                    scanRange(prefix, points, ip);
                }
            }.execute();
        }
    }


    private static final int MSG_ADD_SERVER = 3;
    private static final int MSG_REMOVE_SERVER = 4;
    private static final int MSG_START_NOTIFY_CALLBACK = 5;
    private static final int MSG_NOTIFY_SCAN_STATE = 1;
    private static final int MSG_STOP_NOTIFY_CALLBACK = 2;

    /**
     * Runs on the main looper, so list edits and listener calls happen on one thread even though
     * 32 workers report results.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_NOTIFY_SCAN_STATE:
                    if (refreshing) {
                        if (listener != null)
                            listener.onServersLoaded(servers);
                    } else {
                        LocalBroadcasts.sendScanRefresh(false, 2);
                    }
                    break;

                // Ends a scan: it notifies the listener, saves the names, broadcasts the final
                // state and clears scanning so that the next scanServers call can start a scan or
                // report results.
                case MSG_STOP_NOTIFY_CALLBACK:
                    if (listener != null)
                        listener.onScanStopped();
                    saveServers(context);

                    LocalBroadcasts.sendScanRefresh(true, 2);
                    scanning = false;
                    break;
                case MSG_ADD_SERVER:
                    // Each change cancels any pending MSG_START_NOTIFY_CALLBACK and reposts it 100
                    // ms later, so a burst of found hosts yields one save and one broadcast, 100
                    // ms after the last of them.
                    if (addServer((NetworkFile) msg.obj)) {
                        uiHandler.removeMessages(MSG_START_NOTIFY_CALLBACK);
                        uiHandler.sendEmptyMessageDelayed(MSG_START_NOTIFY_CALLBACK, NOTIFY_REFRESH_MILLIS);
                    }
                    break;
                case MSG_REMOVE_SERVER:
                    if (removeServer(msg.obj)) {
                        uiHandler.removeMessages(MSG_START_NOTIFY_CALLBACK);
                        uiHandler.sendEmptyMessageDelayed(MSG_START_NOTIFY_CALLBACK, NOTIFY_REFRESH_MILLIS);
                    }
                    break;
                // The debounced result of add, remove and loaded-list changes; it saves the name
                // map and broadcasts an in-progress refresh.
                case MSG_START_NOTIFY_CALLBACK:
                    DebugLog.logError(TAG, "MSG_START_NOTIFY_CALLBACK");
                    saveServers(context);

                    LocalBroadcasts.sendScanRefresh(false, 2);
                    break;
            }
        }
    };

    private static final int NOTIFY_REFRESH_MILLIS = 100;

    /**
     * Must equal the number of workers started, because finishing waits until this many have
     * incremented finishedThreads.
     */
    private static final int THREADS_COUNT = 32;
    private static final int MAX_THREADS = 32;

    private void scanRange(final String prefix, final List<Point> points, final String ip) {
        if (TextUtils.isEmpty(prefix) || points == null || points.isEmpty()) {
            return;
        }

        // Each Point covers 256 addresses, so two points give indexes 0 to 511.
        final int total = points.size() * 256;

        for (int i = 0; i < MAX_THREADS; ++i) {

            new Thread() {
                public void run() {

                    // getAndIncrement gives each index to exactly one worker, so no address is
                    // probed twice within one pass.
                    int ipSuffix = ipCounter.getAndIncrement();
                    while (!finished && ipSuffix < total && !stopped) {

                        int segmentOffset = ipSuffix / 256;
                        if (segmentOffset < 0 || segmentOffset >= points.size())
                            return;

                        String segment = prefix + "." + points.get(segmentOffset).x + ".";
                        String possibleAddress;
                        int suffix = ipSuffix % 256;
                        // Worked example: with Point(5, 100), index 160 gives suffix 160, then
                        // 260, which wraps to 4, so the address is 192.168.5.4. Indexes 0 to 155
                        // cover .100 to .255, and 156 to 255 cover .0 to .99.
                        int suffix2 = suffix + points.get(segmentOffset).y;
                        if (suffix2 > 255)
                            suffix2 -= 256;
                        possibleAddress = segment + suffix2;

                        boolean available = false;
                        // skip myself
                        if (!possibleAddress.equals(ip)) {
                            try {
                                SmbFile file = new SmbFile("smb://" + possibleAddress);
                                if (isSmbAvailable(file)) {
                                    available = true;
                                    try {
                                        // If the NetBIOS lookup yields no name, the IP address
                                        // becomes the display name.
                                        String resolvedHost = resolveHostName(possibleAddress);
                                        String hostName = TextUtils.isEmpty(resolvedHost) ? possibleAddress
                                                : resolvedHost;

                                        AuthSmbFile server = new AuthSmbFile(hostName, file.getPath());
                                        // The name is recorded here on the worker thread, while
                                        // the list entry is added on the main thread through the
                                        // handler.
                                        serverNames.put(possibleAddress, hostName);
                                        Message.obtain(uiHandler, MSG_ADD_SERVER, new NetworkFile(server)).sendToTarget();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                // treated as SMB not available on this host
                            }
                        }

                        // SMB is not available on this host
                        if (!available && serverNames.containsKey(possibleAddress)) {
                            // Removing the key first means a vanished host is reported once, not
                            // again on later probes of the same address.
                            serverNames.remove(possibleAddress);
                            Message.obtain(uiHandler, MSG_REMOVE_SERVER, possibleAddress).sendToTarget();
                        }
                        ipSuffix = ipCounter.getAndIncrement();
                    }

                    // A stopped worker ends the scan with its own message; otherwise only the 32nd
                    // worker to finish runs the finish check.
                    if (stopped) {
                        uiHandler.sendEmptyMessage(MSG_STOP_NOTIFY_CALLBACK);
                    } else {
                        if (finishedThreads.incrementAndGet() >= THREADS_COUNT) {
                            // Holding ipCounter keeps the scanning update and the canFinish read
                            // consistent with onTaskFinished, which uses the same lock.
                            synchronized (ipCounter) {
                                scanning = false;
                                tryFinish();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    private static final String TAG = "SmbServerFinder";

    /**
     * A host counts as an SMB server when it exists, is readable and lists at least one share. An
     * authentication error while listing also counts, through a one-element placeholder array.
     * Other listing errors propagate to the caller, which treats them as unavailable. Each probe
     * uses a 5000 ms connect timeout.
     */
    private boolean isSmbAvailable(SmbFile file) throws Exception {
        file.setConnectTimeout(5000);
        String[] children = null;
        boolean r = file.exists() && file.canRead();
        if (!r) {
            return false;
        }
        try {
            children = file.list();
        } catch (Exception e) {
            if (NetworkFile.isAuthError(e)) {
                children = new String[1];
            } else {
                throw e;
            }
        }
        return children != null && children.length > 0;
    }

    /**
     * Matches entries by full path with separators trimmed. The same path and name leaves the list
     * untouched and returns false; the same path with another name replaces the old entry; a new
     * path is appended. It returns true when the list changed, which triggers the debounced
     * notify.
     */
    private boolean addServer(NetworkFile server) {
        boolean result = false;
        List<FileItem> servers = this.servers;
        if (servers != null) {
            String path = FileUtils.trimSeparators(server.getFullPath());

            int i = 0;
            for (; i < servers.size(); i++) {
                FileItem item = servers.get(i);
                if (path.equals(FileUtils.trimSeparators(item.getFullPath()))) {
                    if (server.getName().equals(item.getName())) {
                        return result;
                    }
                    servers.remove(i);
                    if (listener != null)
                        listener.onServerRemoved(item);
                    break;
                }
            }
            servers.add(server);
            if (listener != null)
                listener.onServerAdded(server);
            result = true;
        }

        return result;
    }

    private <T> boolean removeServer(T server) {
        boolean result = false;
        if (server instanceof FileItem) {
            FileItem item = (FileItem) server;
            if (servers != null && servers.contains(item)) {
                servers.remove(item);
                if (listener != null)
                    listener.onServerRemoved(item);
                result = true;
            }
        } else {
            String ip = (String) server;
            List<FileItem> servers = this.servers;
            if (servers != null) {
                ip = "smb://" + ip;
                for (int i = 0; i < servers.size(); i++) {
                    FileItem item = servers.get(i);
                    if (ip.equals(FileUtils.trimSeparators(item.getFullPath()))) {
                        servers.remove(i);
                        if (listener != null)
                            listener.onServerRemoved(item);
                        result = true;
                        break;
                    }
                }
            }
        }


        return result;
    }

    /**
     * Takes the first non-empty NetBIOS name for the address, skipping __MSBROWSE__ and WORKGROUP.
     * It returns null for an unknown address or when every name is skipped, and an empty string
     * when the last name is empty.
     */
    private String resolveHostName(final String ipAddress) {
        String name = null;
        try {
            NbtAddress[] addrs = NbtAddress.getAllByAddress(ipAddress);
            if (addrs != null && addrs.length > 0) {
                for (NbtAddress addr : addrs) {
                    name = addr.getHostName();
                    if (TextUtils.isEmpty(name))
                        continue;
                    if (name.contains("__MSBROWSE__") || name.equalsIgnoreCase("WORKGROUP")) {
                        name = null;
                        continue;
                    }
                    break;
                }
            }
        } catch (UnknownHostException e) {
        }

        return name;
    }

    /**
     * Sends the stop message and marks the scan finished only when neither scanning nor paused is
     * set.
     */
    private boolean tryFinish() {
        boolean canFinish = canFinish();
        if (canFinish) {
            uiHandler.sendEmptyMessage(MSG_STOP_NOTIFY_CALLBACK);
            finished = true;
        }
        return canFinish;
    }

    private boolean canFinish() {
        synchronized (ipCounter) {
            return !scanning && !paused;
        }
    }

    @Override
    public void onAuthRequired(String message) {
    }

    @Override
    public void onRefreshDone(boolean result) {
    }

    /**
     * Puts the given servers ahead of those already found and tells the listener, then schedules
     * the same debounced save and broadcast as an add.
     */
    @Override
    public void onListLoaded(FileItem item, String message, List<FileItem> servers,
                                FileItem oldItem) {
        this.servers.addAll(0, servers);
        if (listener != null)
            listener.onServersReplaced(servers);
        uiHandler.removeMessages(MSG_START_NOTIFY_CALLBACK);
        uiHandler.sendEmptyMessageDelayed(MSG_START_NOTIFY_CALLBACK, NOTIFY_REFRESH_MILLIS);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.in_finding_smb;
    }

    @Override
    public void onTaskStarted(CancellableTask task) {
    }

    /**
     * Clears paused and retries finishing under the ipCounter lock; the scan finishes only if the
     * workers have already cleared scanning.
     */
    @Override
    public void onTaskFinished(CancellableTask task) {
        synchronized (ipCounter) {
            paused = false;
            tryFinish();
        }
    }

    private boolean hasSavedServers(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getString(context,
                "pref_key_saved_smb_servers"));
    }

    /**
     * The load result is ignored: scanNetwork runs on the main thread after loading whether or not
     * any entry was added.
     */
    private void loadSavedServersAsync(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return loadSavedServers(context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                scanNetwork(context);
            }
        }.execute();
    }

    private boolean loadSavedServers(Context context) {
        boolean added = false;
        String locations = PreferenceUtils.getString(context,
                "pref_key_saved_smb_servers");
        if (!TextUtils.isEmpty(locations)) {
            String[] outerParts = locations.split("#SSS-OUTER_SEP#");
            if (outerParts != null && outerParts.length > 0) {
                for (String part : outerParts) {
                    if (TextUtils.isEmpty(part))
                        continue;

                    String[] innerParts = part.split("#SSS-INNER_SEP#");
                    // Entries without exactly one inner separator are skipped, as are entries
                    // whose server object cannot be built.
                    if (innerParts == null || innerParts.length != 2)
                        continue;

                    try {
                        AuthSmbFile server = new AuthSmbFile(innerParts[1], "smb://" + innerParts[0]);
                        servers.add(new NetworkFile(server));
                        serverNames.put(innerParts[0], innerParts[1]);
                        if (!added)
                            added = true;
                    } catch (Throwable tr) {

                    }
                }
            }
        }

        return added;
    }

    /**
     * A missing or empty name map leaves the stored preference as it was, so a scan that finds
     * nothing never erases saved servers. Entries are written in the map's iteration order, in the
     * format loadSavedServers reads.
     */
    private void saveServers(Context context) {
        if (serverNames == null || serverNames.size() <= 0)
            return;

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : serverNames.entrySet()) {
            if (!TextUtils.isEmpty(builder))
                builder.append("#SSS-OUTER_SEP#");
            builder.append(entry.getKey() + "#SSS-INNER_SEP#" + entry.getValue());
        }
        PreferenceUtils.setString(context, "pref_key_saved_smb_servers",
                builder.toString());
    }

    /**
     * Returns the live shared list, which is null before the first scan and is changed from the
     * main thread and from the loading task.
     */
    public List<FileItem> getServers() {
        return servers;
    }

    public NetworkRootItem getSettings() {
        return settings;
    }

}
