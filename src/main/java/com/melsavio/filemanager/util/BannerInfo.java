/*
 * Loads a banner configuration from a JSON file and keeps its image cached as banner_img in the
 * app's files directory. loadConfig parses the config and takes a version from the file name. It
 * then decodes the cached image, starts a background download, or deletes the cache when the
 * banner is disabled. Downloads go through one static DownloadTask shared by all instances. That
 * task writes a temp file and renames it over banner_img only on success.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melsavio.common.io.FileIOUtils;
import com.melsavio.filemanager.FileManagerApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {
    /**
     * Static, so at most one download runs across all instances; startDownload sets it and
     * onPostExecute clears it.
     */
    private static DownloadTask downloadTask;
    private final String packageName;
    private final File dir;
    /**
     * Set only when loadConfig decodes an existing banner_img. A download started by loadConfig
     * does not fill it, so the image appears only after a later call.
     */
    private Bitmap bitmap;
    private boolean enabled;
    private String link;
    private String imgUrl;
    private String tvImgUrl;
    private int version;
    private boolean isTv;

    /**
     * Parses into a throwaway instance with isFresh true, so an enabled config starts a download
     * unless one is already running.
     */
    public static void loadFromFile(Context context, String filePath) {
        File file = new File(filePath);
        BannerInfo bannerInfo = new BannerInfo(context);
        bannerInfo.loadConfig(file, true);
    }

    public BannerInfo(Context context) {
        dir = context.getFilesDir();
        packageName = context.getPackageName();

        // Decided once here; any exception from the device check counts as not TV, so the img URL
        // is used instead of tvimg.
        try {
            if (DeviceUtils.isTvLikeDevice(FileManagerApplication.getInstance())) {
                isTv = true;
            } else {
                isTv = false;
            }
        } catch (Exception e) {
            isTv = false;
        }
    }

    /**
     * Adds a ref query parameter holding the package name, e.g. a link ending ?a=1 becomes
     * ?a=1&ref= followed by the package name. On any parse or build failure the link is returned
     * unchanged.
     */
    public String getLinkWithRef() {
        String realLink = link;
        try {
            Uri uri = Uri.parse(link);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("ref", packageName);
            realLink = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BannerInfo", "", e);
        }
        return realLink;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns true only when the config is enabled, isFresh is false and the cached banner_img
     * decodes. A missing file, bad JSON or a started download all return false. Parse errors
     * arrive as a RuntimeException from parseConfig and are caught below.
     */
    public synchronized boolean loadConfig(File configFile, boolean isFresh) {
        Log.d("BannerInfo", "loadConfig forceDownload = " + isFresh + " file = " + configFile);
        if (configFile != null && configFile.exists() && configFile.isFile()) {
            try {
                String configString = FileIOUtils.readAsString(configFile);
                parseConfig(configString);
                version = parseVersion(configFile);

                if (enabled) {
                    if (isFresh) {
                        //更新图片
                        startDownload();
                    } else {
                        //使用之前的图片，没有图片才下载
                        File bannerImgFile = new File(dir, "banner_img");
                        if (bannerImgFile.exists() && bannerImgFile.isFile()) {
                            Log.d("TEST", " = = bannerImageFile: " + bannerImgFile.getAbsolutePath());
                            Bitmap bmp = BitmapFactory.decodeFile(bannerImgFile.getAbsolutePath());
                            // A file that does not decode, such as a partial one, is downloaded
                            // again.
                            if (bmp != null) {
                                this.bitmap = bmp;
                                return true;
                            } else {
                                startDownload();
                            }
                        } else {
                            startDownload();
                        }
                    }
                } else {
                    // A disabled banner deletes the cached image and any leftover temp file, so a
                    // later enabled config with isFresh false cannot show a stale image.
                    File bannerImgFile = new File(dir, "banner_img");
                    File tempFile = new File(dir, "banner_img.tmp");
                    bannerImgFile.delete();
                    tempFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BannerInfo", "", e);
            }
        }
        return false;
    }

    public File getPromoteInfoFile() {
        return findFileWithPrefix(dir, "promote_info");
    }

    /**
     * All four keys are required. The fields are assigned only after the last getString that can
     * throw, so on a missing key or bad JSON none of them changes.
     */
    private void parseConfig(String configString) {
        try {
            JSONObject json = new JSONObject(configString);
            boolean isEnable = json.getBoolean("enable");
            String linkUrl = json.getString("link");
            String imageUrl = json.getString("img");
            tvImgUrl = json.getString("tvimg");
            enabled = isEnable;
            link = linkUrl;
            imgUrl = imageUrl;

            Log.d("BannerInfo", "enable = " + isEnable + " link = " + linkUrl + " img = " + imageUrl);
        } catch (JSONException e) {
            Log.e("BannerInfo", "", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing while an earlier task is pending, even if that task fetches another URL. The
     * temp-then-rename step keeps a failed download from replacing the cached image.
     */
    private void startDownload() {
        File imgFile = new File(dir, "banner_img");
        File tempFile = new File(dir, "banner_img.tmp");
        if (downloadTask == null) {
            if (isTv) {
               downloadTask = new DownloadTask(tvImgUrl, tempFile, imgFile);
            } else {
               downloadTask = new DownloadTask(imgUrl, tempFile, imgFile);
            }
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns true only for a 200 response whose body FileIOUtils.writeToFile stores; other codes
     * and any exception give false. An opened connection is disconnected in every case. Because
     * the URL is built with new URL(base, spec), an absolute image URL ignores the configured
     * base.
     */
    private boolean downloadImage(String imagePath, File targetPath) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            // A relative img/tvimg is a path on the banner server, whose address is a setting.
            URL url = new URL(new URL(android.preference.PreferenceManager.getDefaultSharedPreferences(FileManagerApplication.getInstance())
                    .getString("banner_server_url", "http://127.0.0.1:8765")), imagePath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                return FileIOUtils.writeToFile(inputStream, targetPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BannerInfo", "Error connecting server..", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Uses the text after the last _#_ in the name, minus .config. For example, banner_#_12.config
     * gives 12 and 7.config gives 7. A non-numeric tail or another suffix gives 0.
     */
    private int parseVersion(File configFile) {
        int version = 0;
        String fileName = configFile.getName();
        if (fileName.endsWith(".config")) {
            String prefix = ".config";
            int end = fileName.length() - prefix.length();
            fileName = fileName.substring(0, end);

            String[] split = fileName.split("_#_");
            String verStr = "";
            if (split != null && split.length > 0) {
                verStr = split[split.length - 1];
            }

            try {
                version = Integer.parseInt(verStr);
            } catch (Exception e) {
            }
        }

        return version;
    }

    private File findFileWithPrefix(File dir, final String prefix) {
        if (dir.exists()) {
            String[] list = dir.list(new PrefixFilter(prefix));
            if (list != null) {
                for (String fileName : list) {
                    File file = new File(dir, fileName);
                    if (file.exists() && file.isFile()) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private File tempFile;
        private File targetFile;

        private DownloadTask(String url, File tempFile, File targetFile) {
            this.url = url;
            this.tempFile = tempFile;
            this.targetFile = targetFile;
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean result = downloadImage(url, tempFile);
            Log.d("BannerInfo", "downloadImage result = " + result);
            if (result) {
                tempFile.renameTo(targetFile);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Until this runs on the main thread, startDownload from any instance starts nothing.
            downloadTask = null;
        }
    }

    ;

    private static class PrefixFilter implements FilenameFilter {
        String prefix;

        public PrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(prefix);
        }
    }
}
