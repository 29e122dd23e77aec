/*
 * Checks a server for a newer build of the installed app and reports the outcome. checkUpdate
 * starts a daemon thread that runs runCheck, which reads the installed versionCode and
 * versionName, sends them in a GET request, parses the JSON reply into an UpdateInfo and compares
 * version codes. The outcome goes through deliverUpdate, deliverNoUpdate or deliverError. Each of
 * these posts to the main thread and reads the current listener there, and a found update also
 * posts a notification. getInstance keeps one shared manager per application context.
 */
package com.melsavio.appupdate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the update server for the newest version of this app and compares it with the installed
 * versionCode. The server address is the setting "update_server_url" in the app's default
 * SharedPreferences; the check is a GET of {@code <address>/update/check?package=..&versionCode=..
 * &versionName=..}, answered with {@code {"versionCode":int,"versionName":"..","downloadUrl":".."}}.
 * <p>
 * Results reach the listener on the main thread. A found update is also posted as a notification
 * that opens its download address, so a silent check still tells the user.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private static final String KEY_SERVER_URL = "update_server_url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";
    private static final String CHECK_PATH = "/update/check";

    /** onError code when the server cannot be reached or read. */
    private static final int ERROR_NETWORK = -1;
    /** onError code when the server's answer is not a version description. */
    private static final int ERROR_BAD_RESPONSE = -2;

    /**
     * Used for both the connect and the read timeout; when either expires, the IOException path
     * reports ERROR_NETWORK.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final String CHANNEL_ID = "app_update";
    /**
     * A fixed id, so a later found update replaces the earlier notification instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 0x75706474;

    public interface UpdateListener {
        void onUpdateFound(UpdateInfo info);

        void onNoUpdate(String message);

        void onError(int code, String message);
    }

    private static UpdateManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by setUpdateListener and read inside the runnables posted to the main thread;
     * volatile makes a change made on another thread visible there. Each runnable copies it into a
     * local, so the null check and the call see the same object.
     */
    private volatile UpdateListener listener;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UpdateManager getInstance(Context context) {
        // Normalises the argument the same way as the constructor, so the identity check below
        // compares like with like. A new manager, which starts without a listener, is made only
        // when the application context differs.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One manager per application object.
        if (instance == null || instance.context != app) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Starts one check in the background. A manual check reports every outcome to the listener; a
     * silent one (manual false) reports only a found update, so its "no update" or error does not
     * end a manual check that is still waiting.
     */
    public void checkUpdate(final boolean manual) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, so two calls can run checks at the same time
                // and both deliver results.
                runCheck(manual);
            }
        }, "update-check");
        thread.setDaemon(true);
        thread.start();
    }

    private void runCheck(boolean manual) {
        int currentCode;
        String currentName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentCode = packageInfo.versionCode;
            currentName = packageInfo.versionName != null ? packageInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to read the installed version also uses ERROR_BAD_RESPONSE; on a silent
            // check it is dropped like any other error.
            deliverError(manual, ERROR_BAD_RESPONSE, "Cannot read the installed version");
            return;
        }

        HttpURLConnection conn = null;
        try {
            // The stored address is used as given, with path and query appended; URLEncoder turns
            // a version name such as "1.2 beta" into "1.2+beta". A malformed stored address throws
            // MalformedURLException, which is an IOException, so it ends as ERROR_NETWORK.
            URL url = new URL(getServerUrl() + CHECK_PATH
                    + "?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&versionCode=" + currentCode
                    + "&versionName=" + URLEncoder.encode(currentName, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the answer. Any status other than
            // 200, such as 404 or 500, is passed on as the error code itself, so it cannot clash
            // with the negative codes.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                deliverError(manual, status, "The update server answered " + status);
                return;
            }
            // A body that is not a JSON object, or lacks an integer versionCode, throws
            // JSONException. A missing versionName or downloadUrl becomes an empty string.
            JSONObject json = new JSONObject(readAll(conn.getInputStream()));
            UpdateInfo info = new UpdateInfo(json.getInt("versionCode"),
                    json.optString("versionName", ""), json.optString("downloadUrl", ""));
            // Only a strictly higher code counts. Installed 12 with offered 13 gives an update,
            // while an offered 12 or 11 gives "no update", which only a manual check reports.
            if (info.versionCode > currentCode) {
                deliverUpdate(info);
            } else if (manual) {
                deliverNoUpdate("You have the latest version (" + currentName + ")");
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad update answer", e);
            deliverError(manual, ERROR_BAD_RESPONSE, "The update server's answer cannot be read");
        } catch (IOException e) {
            Log.w(TAG, "update check failed", e);
            deliverError(manual, ERROR_NETWORK, "Cannot reach the update server");
        } finally {
            // Runs on every path, including the early return after a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String getServerUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * Reads to the end of the stream and decodes the bytes as UTF-8. The stream is closed even
     * when a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The notification is posted on the main thread before the listener is called, and it is
     * posted even when no listener is set.
     */
    private void deliverUpdate(final UpdateInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showUpdateNotification(info);
                UpdateListener l = listener;
                if (l != null) {
                    l.onUpdateFound(info);
                }
            }
        });
    }

    private void deliverNoUpdate(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UpdateListener l = listener;
                if (l != null) {
                    l.onNoUpdate(message);
                }
            }
        });
    }

    /**
     * For a silent check, errors are dropped here before anything is posted.
     */
    private void deliverError(boolean manual, final int code, final String message) {
        if (!manual) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UpdateListener l = listener;
                if (l != null) {
                    l.onError(code, message);
                }
            }
        });
    }

    private void showUpdateNotification(UpdateInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        // Android 8.0 and later need a channel; creating it again on each found update reuses the
        // existing channel with that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "App updates",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system download icon when the application info has no icon resource (0).
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("New version " + info.versionName + " is available")
                .setAutoCancel(true);
        // Without a download address the notification has no tap action and only shows the new
        // version name.
        if (!TextUtils.isEmpty(info.downloadUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every post uses request code 0; FLAG_UPDATE_CURRENT makes a matching existing
            // PendingIntent take the new intent's extras. FLAG_IMMUTABLE exists from Android 6.0,
            // and apps targeting Android 12 or later must state mutability.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
        }
        // notify can throw SecurityException. Catching it here lets the runnable go on to call the
        // listener.
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            Log.w(TAG, "cannot post the update notification", e);
        }
    }
}
