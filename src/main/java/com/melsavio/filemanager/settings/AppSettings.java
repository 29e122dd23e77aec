/*
 * Holds app-wide static settings. These include well-known storage paths built from Environment
 * when the class loads, and parallel side-panel tables of paths, labels, icons and sort orders. It
 * also holds permission lists, media categories and a set of flag and name pairs. Fields
 * initialise in declaration order, so each list or map copies the string values of the path fields
 * above it. Two preference-backed switches, for showing hidden files and for the mode switch view,
 * use fixed keys, and initDefaultFolders creates the desktop, documents and recycle folders once,
 * recording that in a preference.
 */
package com.melsavio.filemanager.settings;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AppSettings {

    public static boolean isCopyDrag;
    public static boolean forceCopy;
    public static String dragSourcePath;
    // Width of the navigation column, set by DeviceUtils.isNarrowScreen
    public static int navigationDefaultWidth;
    // Width kept free beside the list columns when they are sized to the screen
    public static final int RESERVED_WIDTH = 100;

    /**
     * Ends with a separator, so names appended to it, such as PersonalSpace, need none of their
     * own; every path here is fixed when the class first loads.
     */
    public static final String storageRoot =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator;
    public static final String czPersonalSpacePath = storageRoot + "CZPersonalSpace";
    public static final String personalSpacePath = storageRoot + "PersonalSpace";
    public static final String downloadPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
            getAbsolutePath();
    public static final String receivePath = downloadPath + File.separator + "ReceiveFiles";
    /**
     * Built as a sibling of the Downloads folder rather than from Environment's documents
     * directory, as are recyclePath and desktopPath below.
     */
    public static final String documentsPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
            getParent() + File.separator + "Documents";
    public static final String picturesPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
            getAbsolutePath();
    public static final String recyclePath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
            getParent() + File.separator +	 ".recycle";
    public static final String desktopPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
            getParent() + File.separator + ".desktop";
    /**
     * Calls FileManagerApplication.getInstance() during class loading.
     */
    public static final String appPrivatePath = FileUtils.getCacheDirPath(
            FileManagerApplication.getInstance());

    public static final int[] defaultLabelIds = {
            R.string.download,
            R.string.documents,
            R.string.photo
    };

    /**
     * Points at DCIM itself when hasSmartBar is true, and at DCIM/Camera otherwise. It is not
     * final, but excludedPaths, allKnownPaths, cameraPaths, defaultSidePaths and sideIconsDefault
     * copy its value at load time, so a later change does not reach them.
     */
    public static String cameraPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
            + (DeviceUtils.hasSmartBar() ? "" : File.separator + "Camera");

    /**
     * Maps each of the five full side paths to an icon name; as a HashMap, it does not keep the
     * order of the put calls.
     */
    public static final HashMap<String, String> sideIconsFull = new
            HashMap<String, String>() {
        {
            put(desktopPath, "sideicon_desktop");
            put(downloadPath, "sideicon_download");
            put(documentsPath, "sideicon_document");
            put(picturesPath, "sideicon_picture");
            put(recyclePath, "sideicon_recycle");
        }
    };

    /**
     * Each entry ends with a separator, so a prefix match on it covers the folder's contents but
     * not a sibling whose name merely starts the same way.
     */
    public static List<String> excludedPaths = new ArrayList<String>() {
        {
            add(cameraPath + File.separator);
            add(documentsPath + File.separator);
            add(downloadPath+ File.separator);
            add(personalSpacePath + File.separator);
            add(storageRoot + "tencent" + File.separator
                    + "MicroMsg" + File.separator + "WeChat" +
                File.separator);
            add(storageRoot + "tencent" + File.separator
                    + "MicroMsg" + File.separator +
                    "WeiXin" + File.separator);
        }
    };

    /**
     * These use a literal forward slash instead of File.separator; the second is a non-ASCII
     * folder directly under the storage root.
     */
    public static final List<String> screenshotPaths =  new ArrayList<String>(){
        {
            add(storageRoot+"Pictures/Screenshots/");
            add(storageRoot+ "\u622a\u5c4f/");
        }
    };

    /**
     * allSidePaths, sideLabelIds and sideSortOrders are parallel arrays of five. Index 0 pairs
     * desktopPath with R.string.desktop and order 1, and index 4 pairs recyclePath with
     * R.string.recyclebin and order 6. Reordering one means reordering the others.
     */
    public static final String[] allSidePaths = new String[] {
            desktopPath,
            downloadPath,
            documentsPath,
            picturesPath,
            recyclePath
    };

    /**
     * Only these three folders are created by initDefaultFolders; Downloads and Pictures are not
     * created here.
     */
    public static final String[] initDirs = new String[] {
            desktopPath,
            documentsPath,
            recyclePath
    };

    public static final int[] sideLabelIds = new int[] {
            R.string.desktop,
            R.string.download,
            R.string.documents,
            R.string.picture,
            R.string.recyclebin
    };

    public static final int[] sideSortOrders  = new int[] {
            1, 3, 2, 5, 6
    };

    /**
     * Defaults to false and reads the same key that toggleShowHidden flips.
     */
    public static boolean isShowHidden() {
        return PreferenceUtils.getBooleanOrDefault(FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:HIDDEN", false);
    }
    /**
     * Defaults to true when nothing has been stored.
     */
    public static boolean isSwitchView() {
        return PreferenceUtils.getBooleanOrDefault(FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:MODE:SWITCHVIEW", true);
    }
    /**
     * Only turning the view off is recorded as a statistic, and that happens before the new value
     * is stored.
     */
    public static void setSwitchView(boolean isShowSwitchView) {
        if (!isShowSwitchView) {
            EventStatistics.recordCloseModeSwitch();
        }
        PreferenceUtils.setBoolean(FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:MODE:SWITCHVIEW", isShowSwitchView);
    }

    /**
     * The toast describes the new state. If files are shown now, hide_files_tips appears and false
     * is stored; if they are hidden, show_files_tips appears and true is stored.
     */
    public static void toggleShowHidden(Context context) {
        boolean isShowHidden = PreferenceUtils.getBooleanOrDefault(FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:HIDDEN", false);

        if (isShowHidden) {
            Toast.makeText(context, R.string.hide_files_tips, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.show_files_tips, Toast.LENGTH_SHORT).show();
        }

        PreferenceUtils.setBoolean(FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:HIDDEN", !isShowHidden);
    }

    public static final int[] defaultSortOrder  = new int[] {
            2
    };

    public static final List<String> storagePermissions = new ArrayList<String>(
            Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            )
    );

    /**
     * Each Enabled flag pairs with the Name string beside it, and every flag starts false.
     */
    public static boolean viewCallBackEnabled = false;
    public static String viewCallBackName = "viewCallBack";

    public static boolean keyEventEnabled = false;
    public static String keyEventName = "keyEvent";

    public static boolean touchEventEnabled = false;
    public static String touchEventName = "touchEvent";

    public static boolean cloudEnabled = false;
    public static String cloudName = "cloud";

    public static boolean menuEnabled = false;
    public static String menuName = "menu";

    public static boolean screenEnabled = false;
    public static String screenName = "screen";

    public static boolean focusEnabled = false;
    public static String focusName = "focus";

    public static boolean focusForEditTextEnabled = false;
    public static String focusForEditTextName = "focusForEditText";

    public static boolean dbExceptionEnabled = false;
    public static String dbExceptionName = "dbException";

    public static boolean enabledByDefault = true;

    public static int sideMode = 0;

    /**
     * Declared as HashMap but created as LinkedHashMap, so iteration follows insertion order; it
     * starts empty.
     */
    public static HashMap<String, String> pathIcons = new LinkedHashMap<String, String>();

    /**
     * Nine paths, including the app cache path and the receive folder under Downloads.
     */
    public static final List<String> allKnownPaths = new ArrayList<String>(
            Arrays.asList(
                    downloadPath,
                    documentsPath,
                    cameraPath,
                    picturesPath,
                    desktopPath,
                    appPrivatePath,
                    recyclePath,
                    personalSpacePath,
                    receivePath
            )
    );

    /**
     * Together with sideIconsDefault, describes a three-entry side panel of downloads, documents
     * and camera, against the five-entry full set above.
     */
    public static final String[] defaultSidePaths = new String[] {
            downloadPath,
            documentsPath,
            cameraPath
    };

    public static final List<String> cameraPaths = new ArrayList<String>(
            Arrays.asList(
                    cameraPath
            )
    );

    public static HashMap<String, String> sideIconsDefault = new
            HashMap<String, String>() {
            {
                put(downloadPath, "sideicon_download");
                put(documentsPath, "sideicon_document");
                put(cameraPath, "sideicon_picture");
            }
        };

    /**
     * Chosen once at class load, so a later change in isPluginEnabled has no effect. It refers to
     * one of the two maps itself, so edits to that map show through sideIcons.
     */
    public static final HashMap<String, String> sideIcons = DeviceUtils.isPluginEnabled() ?
            sideIconsFull : sideIconsDefault;

    /**
     * Unlike storagePermissions, this list leaves out the read-storage and location permissions
     * and adds INTERNET.
     */
    public static final List<String> requiredPermissions = new ArrayList<String>(
            Arrays.asList(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET
            )
    );

    public static final List<MimeTypeHelper.MimeCategory> mediaTypes = new ArrayList<MimeTypeHelper.MimeCategory>(
            Arrays.asList(
                    MimeTypeHelper.MimeCategory.VIDEO,
                    MimeTypeHelper.MimeCategory.EXTRAVIDEO,
                    MimeTypeHelper.MimeCategory.IMAGE
            )
    );

    // Creates the default folders once, on devices that use them
    public static void initDefaultFolders(Context context) {
        // The KEY:IS_INITED flag is set only after the folders and special folders are set up. An
        // exception before that point leaves the flag unset, so the work runs again on the next
        // call; a failed mkdirs alone does not stop the flag being set.
        if (DeviceUtils.supportsDesktopFolders()
                && !PreferenceUtils.getBooleanOrDefault(context, "KEY:IS_INITED", false)) {
            for (String path : initDirs) {
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // Runs after the three folders above have been checked or created.
            SpecialFolderFile.initSpecialFolders();
            PreferenceUtils.setBoolean(context, "KEY:IS_INITED", true);
        }
    }
}
