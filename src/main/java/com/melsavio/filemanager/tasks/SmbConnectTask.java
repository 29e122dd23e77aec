/*
 * Opens an SMB share in the background with jcifs and reports the result to a FileOpListener.
 * execute takes the URL, account and password as three strings. connectSmb lists the remote
 * directory to force a connection and wraps it in a NetworkFile. handleResult, on the UI thread,
 * then either passes the file on or reports a message that tells no network apart from a failed
 * connection. The Cancelable listener is told when the task starts and when it finishes or is
 * cancelled.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.callback.FileOpListener;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.NetworkUtils;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class SmbConnectTask extends AsyncTask implements CancellableTask {
    NetworkFile result;
    Context context;
    Cancelable connectionListener;
    FileOpListener resultListener;
    boolean saveCredentials;
    String url;
    String cachePath;
    /**
     * Set only when both account and password are non-empty; otherwise the connection is anonymous
     * and null is passed to the store.
     */
    String[] credentials = null;


    public SmbConnectTask(Context context, Cancelable connectionListener,
                          FileOpListener resultListener, boolean saveCredentials) {
        this.context = context;
        this.connectionListener = connectionListener;
        this.resultListener = resultListener;
        this.saveCredentials = saveCredentials;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments arrive as Object[]; copying them into String[] lets doWork take them as
        // strings, and any non-String argument throws ArrayStoreException.
        return doWork(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Throwable) o);
    }

    @Override
    protected void onPreExecute() {
        if (connectionListener != null) {
            connectionListener.onTaskStarted(this);
        }
    }

    private NetworkFile connectSmb(String url, String account, String password) throws Exception {
        credentials = null;
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            credentials = new String[]{account, password};
        }
        this.url = url;
        // Credentials are stored against the host with a trailing separator, not against the full
        // URL.
        cachePath = FileUtils.ensureTrailingSeparator(FileUtils.getSmbHost(url));
        NtlmPasswordAuthentication auth = credentials != null ?
                new NtlmPasswordAuthentication(null, account, password) : null;
        SmbFile file = new SmbFile(url, auth);
        // Listing forces the connection and authentication; the listing itself is discarded.
        file.listFiles();//connect
        NetworkFile f = new NetworkFile(file);
        return f;
    }

    protected Throwable doWork(String... parms) {
        Throwable err = null;
        try {
            // A task cancelled before this point returns no error and leaves result null;
            // onCancelled then runs instead of handleResult.
            if (isCancelled()) {
                return err;
            }
            result = connectSmb(parms[0], parms[1], parms[2]);
        } catch (Throwable e) {
            err = e;
        }
        return err;
    }

    protected void handleResult(Throwable err) {
        if (connectionListener != null) {
            connectionListener.onTaskFinished(this);
        }
        if (err != null) {
            String msg = !NetworkUtils.isNetworkConnected(context) ?
                    context.getString(R.string.error_no_wifi_connected) : context.getString(R.string.error_connection_fail);
            // Failures are reported through onPathDeleted with only a message; the throwable is
            // not passed on.
            resultListener.onPathDeleted(msg);
        } else {
            // Credentials are saved only after a successful connection.
            if (saveCredentials) {
                SmbServerStore.saveCredentials(context, cachePath, credentials);
            }

            resultListener.onFileAction(result, false, this.url);
        }

    }

    @Override
    protected void onCancelled() {
        if (connectionListener != null) {
            connectionListener.onTaskFinished(this);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.in_connecting_smb;
    }
}
