/*
 * Drives the essential-apps screen: it loads banner and app lists from the repository into the
 * view, turns a click into an action based on the app's current state, and runs APK downloads
 * through the system DownloadManager. In-flight downloads are tracked in two concurrent maps keyed
 * by app_id, one holding a query and one the download id. A ContentObserver on the downloads
 * provider posts QUERY messages to a Handler, which polls each tracked query and pushes progress
 * or status to the view. On success it drops the tracking and starts the install. Downloaded files
 * are named by their expected MD5, and install only proceeds when the file's digest matches.
 * Progress only flows between registerContentObserver and unRegisterContentObserver.
 */
package com.melsavio.television.essapp;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.melsavio.appupdate.AppUpdateHelper;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.television.download.DownloadCancelDialog;
import com.melsavio.television.essapp.EssAppModel.EssApp;
import com.melsavio.television.essapp.EssContract.EssAppView;
import com.melsavio.television.exception.LoadException;
import com.melsavio.television.util.AppStatusUtil;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EssPresenterImpl implements DownloadCancelDialog.OnCancelDownloadListener, EssContract.EssPresenter {

    private Context mContext;

    private DownloadManager mDownloadManager;

    private EssAppRepository mEssAppRepository;

    private EssAppView mEssAppView;

    private static final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";

    /**
     * Presence of an app_id here is what getPackageStatus reads as downloading; the handler
     * removes it once the download succeeds or fails.
     */
    private Map<String, DownloadManager.Query> mQueryContainer;

    /**
     * Holds the same keys as mQueryContainer but stores the raw download ids, which pauseAll uses.
     */
    private Map<String, Long> mDownloadIdContainer;

    static final int QUERY = 10001;

    public EssPresenterImpl(Context context, EssAppRepository essAppRepository, EssAppView essAppView) {
        mContext = context;
        mEssAppRepository = essAppRepository;
        mEssAppView = essAppView;
        mQueryContainer = new ConcurrentHashMap<>();
        mDownloadIdContainer = new ConcurrentHashMap<>();
        // The system service is taken from the application instance, not the passed context.
        mDownloadManager = (DownloadManager) FileManagerApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // mkdir creates only the last directory level, so the parent must already exist.
        if (!AppStatusUtil.DOWNLOAD_DIR.exists())
            AppStatusUtil.DOWNLOAD_DIR.mkdir();
        mEssAppView.setPresenter(this);
    }

    @Override
    public void loadApps() {
        if (NetworkUtils.isNetworkConnected(FileManagerApplication.getInstance())) {
            // State 1 is shown while loading, 2 when there is no network, 3 for a LoadException
            // and 4 for any other error.
            mEssAppView.showStateView(1);
            // Both streams deliver lists into one subscriber, and the arrival order is not fixed.
            // Each list is routed by the is_banner flag of its first element, and an empty list is
            // ignored. An error from either stream ends the whole merge.
            Observable.merge(mEssAppRepository.loadBanners(), mEssAppRepository.loadApps())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<EssApp>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof LoadException) {
                                mEssAppView.showStateView(3);
                            } else {
                                mEssAppView.showStateView(4);
                            }
                        }

                        @Override
                        public void onNext(List<EssApp> essApps) {
                            if (essApps.size() > 0) {
                                if (essApps.get(0).is_banner == 1) {
                                    mEssAppView.showBannersView(essApps);
                                } else {
                                    mEssAppView.showContentView(essApps);
                                }
                            }
                        }
                    });
        } else {
            mEssAppView.showStateView(2);
        }

    }

    @Override
    public void clickItem(EssApp app) {
        // status codes as returned by getPackageStatus
        switch (getPackageStatus(app)) {
            case 2:
                // The app_id is used directly as the package name to launch.
                launchApp(app.app_id);
                break;
            case 4:
                showCancelDownload(app);
                break;
            case 3:
                downloadApp(app);
                break;
            case 1:
                installApp(app);
                break;
            default:
        }
    }

    private void showCancelDownload(EssApp app) {
        DownloadCancelDialog dialog = new DownloadCancelDialog(mContext, app, this);
        dialog.show();
    }

    private void downloadApp(EssApp app) {
        // If the download manager is disabled, a dialog is shown and nothing is enqueued, so the
        // app stays in the not-downloaded state.
        if (checkDownManagerEnabled()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(app.download_url));
            // The file is named after the expected MD5, which is how getPackageStatus finds it and
            // how the install step checks it.
            request.setDestinationUri(Uri.fromFile(new File(AppStatusUtil.DOWNLOAD_DIR, app.apk_md5 + ".apk")));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            long downloadId = mDownloadManager.enqueue(request);
            // Stored on the app object so that cancelDownload can later remove this exact
            // download.
            app.download_id = downloadId;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            mQueryContainer.put(app.app_id, query);
            mDownloadIdContainer.put(app.app_id, downloadId);
        }
    }


    private void launchApp(String pkg) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity. Any
            // failure here is swallowed, so the click simply does nothing.
            Intent intent = FileManagerApplication.getInstance().getPackageManager().getLaunchIntentForPackage(pkg);
            FileManagerApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void installApp(EssApp app) {
        File file = new File(AppStatusUtil.DOWNLOAD_DIR, app.apk_md5 + ".apk");
        // A mismatched or missing file is deleted, so the next getPackageStatus reports 3 and a
        // click downloads it again.
        if (!matchesMd5(file, app.apk_md5)) {
            file.delete();
            return;
        }
        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Uri uri = Uri.fromFile(file);
        intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        FileManagerApplication.getInstance().startActivity(intentInstall);
    }

    private void installApp(File file) {
        String name = file.getName();
        // The expected MD5 comes from the file name: "abc123.apk" yields "abc123". A name without
        // ".apk" yields null, which fails the check and causes the file to be deleted.
        String expectedMd5 = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : null;
        if (!matchesMd5(file, expectedMd5)) {
            file.delete();
            return;
        }
        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Uri uri = Uri.fromFile(file);
        intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        FileManagerApplication.getInstance().startActivity(intentInstall);
    }

    /**
     * Returns false rather than throwing on any problem: a null or empty hash, a non-file path, or
     * an error while reading or hashing.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        if (expectedMd5 == null || expectedMd5.length() == 0 || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is hashed in 8 KB chunks, so large APKs never have to fit in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes from printing as sign-extended values.
                // Each byte becomes exactly two lowercase hex digits, 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            // The comparison ignores case, so an uppercase expected hash still matches.
            return hex.toString().equalsIgnoreCase(expectedMd5);
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    @Override
    public void registerContentObserver(Context context) {
        // Descendants are included so that a change to any single download row under this URI
        // triggers onChange.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                true, downloadObserver);
    }

    @Override
    public void unRegisterContentObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    public void pauseAll() {
        if (mDownloadIdContainer != null && mDownloadIdContainer.size() > 0) {
            Iterator<Map.Entry<String, Long>> iterator = mDownloadIdContainer.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                long downloadId = entry.getValue();
                // Each tracked download is passed to DownloadManager.remove; this method does not
                // touch the two maps.
                mDownloadManager.remove(downloadId);
            }
        }
    }


    // 4: downloading, 2: installed, 1: apk downloaded, 3: not downloaded
    public int getPackageStatus(EssApp essApp) {
        // Order matters: an in-progress download outranks an installed app, and an installed app
        // outranks a leftover APK file.
        if (mQueryContainer.containsKey(essApp.app_id)) {
            return 4;
        } else if (AppStatusUtil.isInstalled(essApp.app_id)) {
            return 2;
        } else if (new File(AppStatusUtil.DOWNLOAD_DIR, essApp.apk_md5 + ".apk").exists()) {
            return 1;
        }
        return 3;
    }

    /**
     * Built with no explicit Looper, so it runs on the thread that constructs the presenter. That
     * thread must have a Looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY:
                    Cursor cursor = null;
                    try {
                        // The map is a ConcurrentHashMap, whose iterator tolerates the removals
                        // made inside this loop without throwing.
                        Iterator<Map.Entry<String, DownloadManager.Query>> iterator = mQueryContainer.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, DownloadManager.Query> entry = iterator.next();
                            //从下载管理器中查询出已下载的数据
                            if (cursor != null) {
                                // The previous entry's cursor is closed before the next query, so
                                // at most one cursor is open; the finally block closes the last
                                // one.
                                cursor.close();
                            }
                            cursor = mDownloadManager.query(entry.getValue());
                            // Skips entries whose download row is gone or empty, for example one
                            // already removed.
                            if (cursor == null || !cursor.moveToFirst()) continue;
                            // 已下载的字节大小
                            long bytesCurrent = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // 下载文件的总字节大小
                            long bytesTotal = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            //当前状态
                            long status = cursor.getLong(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                EventStatistics.recordTvSecondaryClick(entry.getKey());
                                mQueryContainer.remove(entry.getKey());
                                mDownloadIdContainer.remove(entry.getKey());
                                //刷新item
                                mEssAppView.refreshProgress(entry.getKey(), 100);
                                // Status 1 matches getPackageStatus's "apk downloaded" before the
                                // install intent is launched.
                                mEssAppView.setStaus(entry.getKey(), 1);
                                // The path comes from the provider's local filename column, so
                                // installApp(File) derives the MD5 from that name.
                                installApp(new File(fileName));
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                mQueryContainer.remove(entry.getKey());
                                mDownloadIdContainer.remove(entry.getKey());
                                // Status 3 matches getPackageStatus's "not downloaded".
                                mEssAppView.setStaus(entry.getKey(), 3);
                            } else {
                                // The float cast avoids integer division; 512 of 2048 bytes gives
                                // 0.25 * 100 = 25.
                                mEssAppView.refreshProgress(entry.getKey(), (int) ((float) bytesCurrent / bytesTotal * 100));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
            }
            return true;
        }
    });


    /**
     * Declared after mHandler, so that field is already set when this initializer runs. Passing
     * the handler to the observer makes onChange run on the handler's thread.
     */
    private ContentObserver downloadObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Message message = new Message();
            message.what = QUERY;
            mHandler.sendMessage(message);
        }
    };

    @Override
    public void cancelDownload(EssApp app) {
        // Tracking is dropped before the download is removed, so any later handler pass no longer
        // polls this app.
        mQueryContainer.remove(app.app_id);
        mDownloadIdContainer.remove(app.app_id);
        mDownloadManager.remove(app.download_id);
        mEssAppView.hideDownloadView(app);
    }


    private boolean checkDownManagerEnabled() {
        boolean download_enabled = AppUpdateHelper.isDownloadManagerEnabled(mContext);
        if (!download_enabled) {
            new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setMessage(R.string.app_update_warn_download_manager_disabled)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE_NAME));
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() { // 对话框框外或取消按钮
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Returns right away; the dialog does not block, so a download is not retried after the
        // user enables the manager.
        return download_enabled;
    }

}
