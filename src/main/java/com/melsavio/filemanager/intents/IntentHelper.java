package com.melsavio.filemanager.intents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.filemanager.FileTypeConfig;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.activities.TaskActivity;
import com.melsavio.filemanager.activities.TaskProgressDialog;
import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.cloud.SmbHttpServer;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.dialogs.DialogPromptReadOnly;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.params.PasteTaskParams;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.MimeTypeHelper.MimeCategory;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.RefreshEvent;
import com.common.reflect.ReflectHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class IntentHelper {
    public static String mxPlayerPackage = "com.mxtech.videoplayer.ad";

    /**
     * Opens a non-directory item; null or directory items return at once. Items with the loading
     * flag set take the cached-copy path, unless they are a video that is not a CloudFile; those
     * are opened through a view intent instead. Example: a loading video NetworkFile reaches the
     * else branch with useUrl true, so createViewIntent serves it over an SMB HTTP URL, while a
     * loading CloudFile video goes through the cache path. Every exception, including the
     * PreviewException for unsupported extensions, is wrapped in a ShareException and shown by
     * ErrorHandler rather than thrown to the caller.
     */
    public static void openFile(final Activity activity, final FileItem item, final PathCallback pathCallback, final TaskCallback taskCallback) {
        try {
            if (item == null || item.isDirectory()) {
                return;
            }

            final boolean isVideo = MimeCategory.VIDEO == item.getAccessType()
                    || MimeCategory.EXTRAVIDEO == item.getAccessType();

            if (item.loading && (!isVideo || item instanceof CloudFile)) {
                // The extension is upper-cased before both set lookups, so the FileTypeConfig sets
                // are checked with the upper-case form.
                String ext = FileUtils.getItemExtension(item).toUpperCase();
                // An extension found in neither set is rejected before any caching starts; the
                // catch block below turns this into an open-file error.
                if (!FileTypeConfig.supportedExtensions.contains(ext) && !FileTypeConfig.readOnlyExtensions.contains(ext)) {
                    throw new PreviewException(ResourceUtils.getStringRes(R.string.error_cannot_open_smbfile));
                }

                // The read-only prompt appears only for extensions outside readOnlyExtensions,
                // which after the check above means they are in supportedExtensions, and only
                // while the stored preference flag is false. Otherwise the cached copy opens at
                // once.
                if (!FileTypeConfig.readOnlyExtensions.contains(ext) && !PreferenceUtils.getBoolean(activity, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT")) {
                    DialogPromptReadOnly dialog = new DialogPromptReadOnly(activity, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirming opens the cached copy and then posts a RefreshEvent on
                            // the RxBus; the direct branch below posts no event.
                            FileTaskLauncher.openCachedFile(activity, item, pathCallback, taskCallback);
                            RxBus.getInstance().post(new RefreshEvent());
                        }
                    });
                    dialog.show();
                } else {
                    FileTaskLauncher.openCachedFile(activity, item, pathCallback, taskCallback);
                }
            } else {
                // useUrl follows the video check, so only videos get a streaming URL. Video and
                // audio both get newTask true, which leaves FLAG_ACTIVITY_MULTIPLE_TASK off in
                // createViewIntent.
                boolean useUrl = isVideo;
                boolean newTask = useUrl || MimeCategory.AUDIO == item.getAccessType();
                activity.startActivity(createViewIntent(activity, item, useUrl, newTask));
            }
        } catch (Exception e) {
            ErrorHandler.showError(activity, ShareException.fromThrowable(e, activity.getString(R.string.error_in_open_file), 3));
        }
    }

    /**
     * Builds a view intent with the type forced to text/plain; openFileWithChooser uses it when
     * the typed intent resolves to no app. It always carries NEW_TASK plus MULTIPLE_TASK, and on
     * API 24+ grants read access to the FileProvider URI that getFileUri returns.
     */
    public static Intent createTextViewIntent(final Context context, FileItem item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = getFileUri(context, new File(item.getFullPath()));
        intent.setDataAndType(uri, "text/plain");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static Intent createViewIntent(final Context context, FileItem item, boolean useUrl, boolean newTask) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(newTask ? Intent.FLAG_ACTIVITY_NEW_TASK : (Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        String mime = MimeTypeHelper.getMimeIcon(context, item);
        // The File is built from the full path even for network items, but it becomes a URI only
        // on the branches that do not use the HTTP URL.
        File file = new File(item.getFullPath());
        if (mime != null) {
            if (useUrl && item instanceof NetworkFile) {
                String url = SmbHttpServer.createUrl((NetworkFile) item);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, mime);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match the FileProvider declared in the manifest;
                    // getUriForFile throws IllegalArgumentException when the path lies outside the
                    // provider's configured roots.
                    Uri uri = FileProvider.getUriForFile(context, "com.melsavio.filemanager.FileProvider", file);
                    intent.setDataAndType(uri, mime);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, mime);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "com.melsavio.filemanager.FileProvider", file);
                intent.setDataAndType(uri, "text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "text/plain");
            }

        }
        return intent;
    }


    public static Uri getFileUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "com.melsavio.filemanager.FileProvider", file) : Uri.fromFile(file);
    }

    public static Uri getImageMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri uri = null;
        String[] projection = {MediaStore.MediaColumns._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is read. The cursor is closed before the URI is built
            // here, and in the else branch on the no-match path.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // The base is written as a literal here, while the video and audio variants append to
            // the MediaStore EXTERNAL_CONTENT_URI constant.
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return uri;
    }

    /**
     * Runs the same lookup-or-insert as getImageMediaUri against the video table and appends the
     * matched _ID to MediaStore.Video.Media.EXTERNAL_CONTENT_URI. It returns null when nothing
     * matches and the file is missing.
     */
    public static Uri getVideoMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri uri = null;
        String[] projection = {MediaStore.MediaColumns._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return uri;
    }

    /**
     * Runs the same lookup-or-insert against the audio table and appends the matched _ID to
     * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI. It returns null when no row matches and the
     * file does not exist.
     */
    public static Uri getAudioMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri uri = null;
        String[] projection = {MediaStore.MediaColumns._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return uri;
    }

    /**
     * Opens the system details page for a package by putting a package-scheme URI built with
     * Uri.fromParts on ACTION_APPLICATION_DETAILS_SETTINGS. NEW_TASK lets it start from a
     * non-activity context. Any failure, such as no handling activity, shows a toast instead of
     * throwing.
     */
    public static final void openAppSettings(final Context context, final String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like openAppSettings but for the display settings screen, and reports failures with
     * the same toast.
     */
    public static final void openDisplaySettings(final Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the device information settings screen in a new task; any exception is swallowed and
     * shown as the open-settings failure toast.
     */
    public static final void openDeviceInfoSettings(final Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Always wraps the intent in a system chooser, even when only one app matches. It builds a
     * typed view intent with newTask true and switches to the text/plain intent if DeviceUtils
     * reports no resolver. Directories are skipped without any message.
     */
    public static void openFileWithChooser(Context context, FileItem item) {
        if (!item.isDirectory()) {
            Intent intent = createViewIntent(context, item, false, true);
            if (!DeviceUtils.isIntentResolvable(context, intent)) {
                intent = createTextViewIntent(context, item);
            }

            Intent chooser = Intent.createChooser(intent, context.getString(R.string.choose_open_mode));
            // setFlags replaces the chooser's own flags so it can launch from a non-activity
            // Context; the wrapped intent keeps the flags it was built with.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    /**
     * First asks PackageManager whether the package set on the intent has an ACTION_SET_WALLPAPER
     * activity and starts it directly if so. Otherwise it starts an ACTION_SET_WALLPAPER intent
     * with no package, so the system resolves it or lets the user pick among handlers.
     */
    public static void setWallpaper(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent wallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
        wallpaperIntent.setPackage("com.android.gallery3d");
        List<ResolveInfo> list = packageManager.queryIntentActivities(wallpaperIntent, 0);
        if (list.size() > 0) {
            wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wallpaperIntent);
        } else {
            Intent chooserIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    /**
     * Unlike createViewIntent, this has no network URL or text/plain fallback. The URI always
     * comes from getFileUri, the type is set only when the MIME is known, and no read-grant flag
     * is added here.
     */
    public static Intent createUriViewIntent(final Context context, FileItem item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mime = MimeTypeHelper.getMimeIcon(context, item);
        File file = new File(item.getFullPath());
        if (mime != null) {
            Uri uri = getFileUri(context, file);
            intent.setDataAndType(uri, mime);
        } else {
            Uri uri = getFileUri(context, file);
            intent.setData(uri);
        }

        return intent;
    }

    /**
     * Starts DirSelectionActivity for a result under requestCode, with network folders hidden and
     * only-open-dir mode on. The result arrives in the caller's onActivityResult.
     */
    public static void startDirSelection(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DirSelectionActivity.class);
        intent.putExtra("show_network_dir", false);
        intent.putExtra("is_only_open_dir", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the same picker with only-open-dir off and multi-select on, still hiding network
     * folders.
     */
    public static void startMultiDirSelection(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DirSelectionActivity.class);
        intent.putExtra("is_only_open_dir", false);
        intent.putExtra("show_network_dir", false);
        intent.putExtra("is_multi_select_mode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Most task starters begin here. The intent targets TaskActivity with NEW_TASK and
     * MULTIPLE_TASK. When the caller is a MainActivity, its instance id is stored under
     * SOURCE_ID_KEY; other activities send none.
     */
    private static Intent createTaskIntent(Activity activity) {
        Intent intent = new Intent(activity, TaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            intent.putExtra("SOURCE_ID_KEY", mainActivity.getInstanceId());
        }
        return intent;
    }

    /**
     * Sends task type 0 with one source, one destination and a password under the compress
     * password key. The password string goes in as given, null included.
     */
    public static void startSingleFileTask(Activity activity, String srcPath, String dstPath, String passWord) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 0);
        bundle.putString("KEY:SINGLE:SRC", srcPath);
        bundle.putString("KEY:SINGLE:DST", dstPath);
        bundle.putString("KEY:COMPRESS:PASS", passWord);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }


    /**
     * Sends task type 1. It turns the source items into full paths in list order and adds the
     * destination path, the password and the two integer compress settings. srcList and dst must
     * be non-null; an empty list sends an empty array.
     */
    public static void startCompressTask(Activity activity, List<FileItem> srcList, FileItem dst, String passWord, int compressType, int compressWay) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 1);
        String[] sourcePaths = new String[srcList.size()];
        for (int i = 0; i < srcList.size(); i++) {
            sourcePaths[i] = srcList.get(i).getFullPath();
        }
        bundle.putStringArray("KEY:MULTI:SRC", sourcePaths);
        bundle.putString("KEY:SINGLE:DST", dst.getFullPath());
        bundle.putString("KEY:COMPRESS:PASS", passWord);
        bundle.putInt("KEY:COMPRESS:TYPE", compressType);
        bundle.putInt("KEY:COMPRESS:WAY", compressWay);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }


    /**
     * Pastes whatever Clipboard currently holds into targetDir, using the operation type the
     * clipboard stores.
     */
    public static void startClipboardOperation(Activity activity, FileItem targetDir) {
        startClipboardOperation(activity, Clipboard.getFiles(), targetDir, Clipboard.getOperationType());
    }

    /**
     * Returns false for any operation other than a move. For a move, a null or empty selection or
     * a null target counts as true, which makes startClipboardOperation do nothing. Otherwise only
     * the first selected item is checked: if its title is non-empty, it is compared by string
     * equality with the target's full path. Example: a move whose first item has an empty title
     * returns false, and the paste goes ahead.
     */
    public static Boolean isMoveToSameDirectory(List<FileItem> selectedFiles, FileItem targetDir, Clipboard.OperationType operationType){
        Boolean isSameDir;
        if (operationType != Clipboard.OperationType.OP_MOVE){
            isSameDir = false;
        }else {
            if (null == selectedFiles || 0 == selectedFiles.size() || null == targetDir){
                isSameDir = true;
            }else {
                FileItem selectedFile = selectedFiles.get(0);
                String selectedFilePath = selectedFile.getTitle();
                if (TextUtils.isEmpty(selectedFilePath)){
                    isSameDir = false;
                }else {
                    String targetPath = targetDir.getFullPath();
                    isSameDir = selectedFilePath.equals(targetPath);
                }
            }
        }
        return isSameDir;
    }


    /**
     * Proceeds only when isMoveToSameDirectory returns false. It fills PasteTaskParams with the
     * files, the target, task type 2 and the operation type, and copies the instance id when the
     * caller is a PermissionActivity. It then constructs a TaskProgressDialog straight from those
     * params instead of going through createTaskIntent and launchTask.
     */
    public static void startClipboardOperation(Activity activity, List<FileItem> selectedFiles, FileItem targetDir, Clipboard.OperationType operationType) {
        if (!isMoveToSameDirectory(selectedFiles,targetDir,operationType)){
            PasteTaskParams params = new PasteTaskParams();
            params.sourceFiles = selectedFiles;
            params.targetDir = targetDir;
            params.taskType = 2;
            params.operationType = operationType;
            if (activity instanceof PermissionActivity) {
                params.sourceId = ((PermissionActivity) activity).getInstanceId();
            }
            TaskProgressDialog dialog = new TaskProgressDialog(activity, params);
        }

    }

    /**
     * Sends task type 2 by the TaskActivity route, with raw source paths, the target directory
     * path, the paste operation as an int and a flag telling whether the call comes from the
     * command stack. Because the parameter is a MainActivity, createTaskIntent always attaches its
     * instance id.
     */
    public static void startPasteFilesTask(MainActivity activity, String[] srcs, String targetDir, int operationType, boolean isFromCmdStack) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 2);
        bundle.putStringArray("KEY:MULTI:SRC", srcs);
        bundle.putString("KEY:SINGLE:DST", targetDir);
        bundle.putInt("KEY:PASTE:TYPE", operationType);
        bundle.putBoolean("KEY:IS:FROM:CMD:STACK", isFromCmdStack);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }


    /**
     * Sends a delete task (type 3) in delete mode 0 for a path array the caller supplies.
     * startDeleteListTask and startDeletePathsTask send mode 1, and startDeleteAllTask sends mode
     * 2.
     */
    public static void startDeleteFilesTask(Activity activity, String[] srcs) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putStringArray("KEY:MULTI:SRC", srcs);
        bundle.putInt("KEY:DELETE:TYPE", 0);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }

    /**
     * Turns the items into full paths and sends them in delete mode 1, the same payload
     * startDeletePathsTask sends for paths already in hand.
     */
    public static void startDeleteListTask(Activity activity, List<FileItem> itemList) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        String[] sourcePaths = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {

            sourcePaths[i] = itemList.get(i).getFullPath();

        }
        bundle.putStringArray("KEY:MULTI:SRC", sourcePaths);
        bundle.putInt("KEY:DELETE:TYPE", 1);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }

    /**
     * Sends delete mode 1 for paths the caller already has, giving the same Bundle that
     * startDeleteListTask builds from items.
     */
    public static void startDeletePathsTask(Activity activity, String[] fullPaths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putStringArray("KEY:MULTI:SRC", fullPaths);
        bundle.putInt("KEY:DELETE:TYPE", 1);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }


    /**
     * Sends delete mode 2 with no KEY:MULTI:SRC entry; the bundle holds only the task type and the
     * mode.
     */
    public static void startDeleteAllTask(Activity activity) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putInt("KEY:DELETE:TYPE", 2);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }

    /**
     * Sends task type 4 with the items' full paths in list order; no destination or password is
     * added.
     */
    public static void startArchiveTask(Activity activity, List<FileItem> itemList) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 4);
        String[] sourcePaths = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            sourcePaths[i] = itemList.get(i).getFullPath();
        }
        bundle.putStringArray("KEY:MULTI:SRC", sourcePaths);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }

    /**
     * Sends task type 4 for a path array the caller supplies, the same Bundle startArchiveTask
     * builds from items.
     */
    public static void startArchivePathsTask(Activity activity, String[] sourcePaths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 4);
        bundle.putStringArray("KEY:MULTI:SRC", sourcePaths);
        intent.putExtras(bundle);
        launchTask(activity, intent);
    }

    /**
     * Every TaskActivity intent built here is dispatched from this point. With the plugin enabled,
     * the intent starts TaskActivity directly; otherwise the same intent goes to a new
     * TaskProgressDialog instead of being started.
     */
    public static void launchTask(Activity activity, Intent intent) {
        if (DeviceUtils.isPluginEnabled()) {
            activity.startActivity(intent);
        } else {
            TaskProgressDialog dialog = new TaskProgressDialog(activity, intent);
        }
    }

    public static void shareFiles(final Activity activity, List<FileItem> taskList) {
        String mime = null;
        String subTitle = null;

        if (taskList == null || taskList.size() == 0) {
            Toast.makeText(activity, R.string.error_please_select_file_to_share, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<Uri> fileList = new ArrayList<Uri>();
        for (FileItem file : taskList) {
            if (file.isDirectory()) {
                Toast.makeText(activity, R.string.error_can_not_share_dir, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(file instanceof ProxyLocalFile)) {
                Toast.makeText(activity, R.string.error_files_can_not_share, Toast.LENGTH_SHORT).show();
                return;
            }
            if (subTitle == null) {
                mime = MimeTypeHelper.getMimeIcon(activity, file);
                subTitle = file.getSubtitle();
            } else if (!file.getSubtitle().equals(subTitle)) {
                mime = "*/*";
            }
            // accessType is compared by identity with MimeCategory constants; EXTRAVIDEO and every
            // other category take the plain getFileUri branch.
            if (file.accessType == MimeCategory.IMAGE) {
                Uri uri = getImageMediaUri(activity, ((ProxyLocalFile) file).getFile());
                if (uri != null) {
                    fileList.add(uri);
                } else {
                    fileList.add(getFileUri(activity, ((ProxyLocalFile) file).getFile()));
                }
            } else if (file.accessType == MimeCategory.VIDEO) {
                Uri uri = getVideoMediaUri(activity, ((ProxyLocalFile) file).getFile());
                if (uri != null) {
                    fileList.add(uri);
                } else {
                    fileList.add(getFileUri(activity, ((ProxyLocalFile) file).getFile()));
                }
            } else if (file.accessType == MimeCategory.AUDIO) {
                Uri uri = getAudioMediaUri(activity, ((ProxyLocalFile) file).getFile());
                if (uri != null) {
                    fileList.add(uri);
                } else {
                    fileList.add(getFileUri(activity, ((ProxyLocalFile) file).getFile()));
                }
            } else {
                fileList.add(getFileUri(activity, ((ProxyLocalFile) file).getFile()));
            }


        }

        // TextUtils.isEmpty also catches a null MIME from getMimeIcon, so the share never goes out
        // without a type.
        if (TextUtils.isEmpty(mime) || fileList.size() > 1) {
            mime = "*/*";
        }
        Intent send = new Intent();
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.setType(mime);
        // One URI goes out as ACTION_SEND with a single EXTRA_STREAM. More than one goes out as
        // ACTION_SEND_MULTIPLE with an ArrayList extra, which receivers read with
        // getParcelableArrayListExtra.
        if (fileList.size() == 1) {
            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
        } else {
            send.setAction(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
        }

        activity.startActivity(send);
    }

    /**
     * Broadcasts the app-defined refresh action limited to this app's own package, so only
     * receivers inside the app get it. A null context is ignored.
     */
    public static void sendRefreshBroadcast(Context context) {
        if (context != null) {
            Intent intent = new Intent("INTENT:ACTION:REFRESH");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }


    /**
     * Opens MainActivity by explicit component, with the URI as ACTION_VIEW data, in a new task;
     * MULTIPLE_TASK lets that task run alongside existing ones.
     */
    public static void openMainActivityWithUri(Context context, Uri uri) {
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.melsavio.filemanager.activities.MainActivity");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the URI with the resource/folder type, resolved only within this app's package.
     * CLEAR_TOP plus SINGLE_TOP reuse a matching instance already in the task, clear the
     * activities above it and deliver the intent to its onNewIntent. No NEW_TASK flag is set, so
     * the context should be an Activity.
     */
    public static void openFolderUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        intent.setDataAndType(uri, "resource/folder");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Targets an editor activity by explicit component. It uses the first package when the check
     * below finds it installed and the second package otherwise; both share the same activity
     * class name. Nothing checks that the intent resolves, so a missing package makes
     * startActivity throw ActivityNotFoundException to the caller.
     */
    public static void openTextEditor(Context context, Uri uri) {
        ComponentName componentName = null;
        if (isPhoenixOsEditorInstalled(context)) {
            componentName = new ComponentName("com.melsavio.texteditor.phoenixos",
                    "com.melsavio.texteditor.activity.TextEditorMainActivity");
        } else {
            componentName = new ComponentName("com.melsavio.texteditor",
                    "com.melsavio.texteditor.activity.TextEditorMainActivity");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent);
    }

    /**
     * Scans the installed-package list for an exact package-name match and stops at the first hit.
     * GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so such a package
     * still counts as installed here.
     */
    private static boolean isPhoenixOsEditorInstalled(Context context) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if ("com.melsavio.texteditor.phoenixos".equals(packageInfo.packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }


    /**
     * Launches an explicit component as another user by reflection. It first tries to mark the
     * intent through a static method on a system class looked up by name, logging and going on if
     * the class is absent. It then builds a UserHandle from userId and invokes the context's
     * startActivityAsUser with the intent and that handle.
     */
    public static void startActivityAsUser(Context context, String packageName, String activity, int userId) {
        ComponentName componentName = new ComponentName(packageName, activity);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);

        try {
            Class c = Class.forName("com.melsavio.system.CZGhostProfileManager");
            // ReflectHelper calls the static method by name with the intent and true; only the
            // ClassNotFoundException from the lookup is caught here.
            ReflectHelper.invokeStaticMethod(c.getName(), "setSkipGhostProfileFlagToIntent", new Class[]{Intent.class, boolean.class}, new Object[]{intent, true});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        UserHandle userHandle = null;
        try {
            // UserHandle's int constructor is reached by reflection. Each reflective failure is
            // logged and leaves userHandle null, and it is passed on as null.
            userHandle = (UserHandle) UserHandle.class.getConstructor(int.class).newInstance(userId);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        ReflectHelper.invokeMethod(context, "startActivityAsUser", new Class[]{Intent.class, UserHandle.class}, new Object[]{intent, userHandle});
    }

    /**
     * Starts the named component as a MAIN/LAUNCHER entry only if PackageManager resolves it;
     * otherwise it returns without starting anything.
     */
    public static void startLauncherActivity(final Context context, final String packageName, final String activity) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        ComponentName cn = new ComponentName(packageName, activity);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolves != null && resolves.size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * Finds the package's launcher activity and starts it. The query is limited to that package
     * with MAIN and LAUNCHER, and only the first result is used; with no result nothing starts.
     * The final intent is rebuilt with an explicit component taken from that result and started in
     * a new task.
     */
    public static void launchAppByPackage(final Context context, final String packageName) {
        try {
            // Check if package exists or not. If not then code
            // in catch block will be called
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);


            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String packageNameTemp = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);


                ComponentName componentName = new ComponentName(packageNameTemp, className);


                intent.setComponent(componentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the app's preview activity by explicit class name, with no data, extras or flags.
     */
    public static void openPreviewActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.melsavio.filemanager.activities.PreviewActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    /**
     * Returns early when DeviceUtils.checkWifiAndReport returns true, passing it the login-failure
     * message. Otherwise it starts the cloud login activity by explicit class name with the cloud
     * type under CLOUD_TYPE_KEY.
     */
    public static void openCloudLogin(Context context, int cloudType) {
        if (DeviceUtils.checkWifiAndReport(context, context.getString(R.string.error_login_fial))) {
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.melsavio.filemanager.activities.CloudLoginActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("CLOUD_TYPE_KEY", cloudType);
        context.startActivity(intent);
    }
}
