/*
 * Sends usage events to one shared statistics Tracker as a category, an action, a label and a
 * value that is always 0. Each public record method returns at once while the static disabled flag
 * is true. That flag comes from the CloseStatistics boolean resource: loadDisabledFlag reads it,
 * and every getTracker call reads it again. Some state lasts longer than one call. The measured
 * screen size is kept in preferences, recordModeSwitch stores a flag that recordModeChange needs,
 * and the icon count is sent at most once per process. Dispatch is requested by flush and by
 * recordAppCreate.
 */
package com.melsavio.filemanager.util;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.adapters.NavigationAdapter2.NavItem;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudRootFolder;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.DeviceFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.FileOperator;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.launcher.LauncherActivity;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.statistics.StatisticsManager;
import com.melsavio.statistics.Tracker;
import com.melsavio.television.home.RecentFilesItem;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public class EventStatistics {

	/**
	 * Created when the class loads; getTracker creates it again if it is null.
	 */
	private static Tracker tracker = StatisticsManager
			.getTracker(FileManagerApplication.getInstance(), 1);

	/**
	 * Public and static, so any caller can change it. It stays false until loadDisabledFlag or
	 * getTracker runs.
	 */
	public static boolean disabled = false;

	public static void flush() {
		if (!disabled)
			StatisticsManager.getInstance(FileManagerApplication.getInstance()).dispatch();
	}

	public static void loadDisabledFlag() {
		disabled = FileManagerApplication.getInstance().getResources()
				.getBoolean(R.bool.CloseStatistics);
	}

	private static Tracker getTracker() {
		if (tracker == null) {
			tracker = StatisticsManager.getTracker(FileManagerApplication.getInstance(),
					1);
		}

		// Read again on every call. A change to the resource therefore affects the next record
		// call, not the current one, which has already passed its check.
		disabled = FileManagerApplication.getInstance().getResources()
				.getBoolean(R.bool.CloseStatistics);
		return tracker;
	}

	public static void recordNavigation(FileItem preNavItem, FileItem curNavItem) {
		if (disabled)
			return;
		// A null target counts as closing the personal space only when the previous item is a
		// FileOperator. With any other previous item, a null target sends nothing.
		if (curNavItem == null) {
			// 关闭个人空间
			if (preNavItem instanceof FileOperator) {
				getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION",
						"USERSPACE:CLICK:CLOSE", "", 0);
			}
		} else {
			// One call can send up to three events: this personal-space content event, one from
			// the root, personal-space and category chain, and one from the storage and SMB chain.
			if (preNavItem instanceof FileOperator) {
				if (curNavItem.isDirectory()) {
					getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION",
							"USERSPACE:CLICK:CONTENT:DIRECTORY", "", 0);
				} else {
					getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION",
							"USERSPACE:CLICK:CONTENT:FILE", "", 0);
				}
			}

			// 点击进入安卓文件
			if (preNavItem instanceof ComputerRootFile
					&& curNavItem.getPath().equals("/")) {
				getTracker().sendEvent("CLICKT_EVENT", "CD:ANDROID:ROOT", "", 0);
			}
			// 点击进入个人空间
			else if (curNavItem instanceof FileOperator) {
				getTracker().sendEvent("CLICKT_EVENT", "CD:PERSONAL:SPACE", "", 0);
			} else if (curNavItem instanceof CategoryIndexFolder) {
				// Depths 1, 2, 3, 5 and 6 each pick a category event; any other depth sends
				// nothing.
				switch (curNavItem.getDepth()) {
				case 1:
					getTracker().sendEvent("CLICKT_EVENT", "CD:IMAGE:CATEGORY", "", 0);
					break;
				case 2:
					getTracker().sendEvent("CLICKT_EVENT", "CD:AUDIO:CATEGORY", "", 0);
					break;
				case 3:
					getTracker().sendEvent("CLICKT_EVENT", "CD:VIDEO:CATEGORY", "", 0);
					break;
				case 5:
					getTracker().sendEvent("CLICKT_EVENT", "CD:DOCUMENT:CATEGORY", "",
							0);
					break;
				case 6:
					getTracker()
							.sendEvent("CLICKT_EVENT", "CD:APK:CATEGORY", "", 0);
					break;
				}
			}
			// 点击的条目如果是internal storage
			if (curNavItem instanceof ProxyLocalFile
					&& curNavItem.getPath().equals(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath())) {
				// Matches only the exact external storage root path, not the folders under it. The
				// SMB check runs only when this check fails.
				getTracker()
						.sendEvent("CD:INTERNAL:STORAGE", "CD:INTERNAL:STORAGE", "", 0);
			}

			// 点击的条目是smb
			else if (curNavItem instanceof NetworkFile) {
				getTracker().sendEvent("CD:SMB:DIR", "CD:SMB:DIR", "", 0);
			}

		}

	}

	public static void recordUserSpaceNavigation() {
		if (disabled)
			return;
		getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION",
				"USERSPACE:CLICK:NAVIGATION", "", 0);
	}

	public static void recordCloudLogin(Session session) {
		if (disabled)
			return;
		// The session id becomes the action; a null session throws a NullPointerException here.
		getTracker().sendEvent("LOGIN:CLOUD360", session.id, "", 0);
	}

	public static void recordNavigationChange() {
		if (disabled)
			return;
		getTracker().sendEvent("CHANGE:NAVIGATION", "CHANGE:NAVIGATION", "", 0);
	}

	public static void recordHomeNavigationClick() {
		if (disabled)
			return;
		getTracker().sendEvent("HOME:CLICK:NAVIGATION:ITEM",
				"HOME:CLICK:NAVIGATION:ITEM", "", 0);
	}

	public static void recordPreviewOpen() {
		if (disabled)
			return;
		getTracker().sendEvent("PREVIEW:OPEN", "PREVIEW:OPEN", "", 0);
	}

	public static void recordStatusBarClick(View view) {
		if (disabled)
			return;

		// View ids other than the four listed send nothing.
		switch (view.getId()) {
		case R.id.move:
			getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_MOVE", "", 0);
			break;

		case R.id.exit1:
			getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_CANCEL", "", 0);
			break;

		case R.id.rename:
			getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_RENAME", "", 0);
			break;

		case R.id.choose1:
			getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_CHOOSE", "", 0);
			break;
		}
	}

	public static void recordListWidthChange() {
		if (disabled)
			return;
		getTracker().sendEvent("CHANGE:CONTENT:LIST:WIDTH", "CHANGE:CONTENT:LIST:WIDTH",
				"", 0);
	}

	public static void recordTouchMove(boolean isMouse) {
		if (disabled)
			return;

		if (isMouse) {
			getTracker().sendEvent("TOUCH:MOVE_EVENT", "TOUCH:MOVE_MOUSE", "", 0);
		} else {
			getTracker().sendEvent("TOUCH:MOVE_EVENT", "TOUCH:MOVE_FINGER", "", 0);
		}
	}

	private static String closeModeSwitchKey = "CLOSE_MODE_SWITCH_BAR";

	public static void recordCloseModeSwitch() {
		if (disabled)
			return;

		getTracker().sendEvent(closeModeSwitchKey, closeModeSwitchKey, "", 0);
	}

	/**
	 * Read from preferences when the class loads; 0 means the size has not been measured yet.
	 */
	private static float screenInch = PreferenceUtils.getFloatOrDefault(
			FileManagerApplication.getInstance(), "SCREEN_INC", 0);

	public static void recordModeChange(Activity activity, int oldModeId) {
		if (disabled)
			return;

		// Mode changes are reported only after recordModeSwitch has stored this flag in
		// preferences at least once.
		if (!PreferenceUtils.getBooleanOrDefault(activity, haveChangeModeKey, false)) {
			return;
		}

		// The label is the screen diagonal as text, for example "5.5". Old mode ids other than 1
		// and 3 send nothing.
		if (oldModeId == 1) {
			getTracker().sendEvent("CLASSICAL:MODE:CHANGE",
					"" + getScreenInch(activity), "", 0);
		} else if (oldModeId == 3) {
			getTracker().sendEvent("PHONE:MODE:SCREEN",
					"" + getScreenInch(activity), "", 0);
		}
	}

	public static float getScreenInch(Activity activity) {
		// Any non-zero value is returned as it is, including the -1 set after a failed
		// measurement. So measuring runs at most once per process, and after a success the stored
		// value carries over to later runs through preferences.
		if (screenInch != 0) {
			return screenInch;
		}
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);

			int h_screen;
			int w_screen;
			// The raw pixel size comes from getRealSize on API 17 and later, and from getRawWidth
			// and getRawHeight, found by reflection, on API 14 to 16. Below API 14 it comes from
			// the display metrics.
			if (Build.VERSION.SDK_INT >= 17) {
				Point outPoint = new Point();
				display.getRealSize(outPoint);

				h_screen = outPoint.y;
				w_screen = outPoint.x;
			} else if (Build.VERSION.SDK_INT < 17
					&& Build.VERSION.SDK_INT >= 14) {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				w_screen = (Integer) mGetRawW.invoke(display);
				h_screen = (Integer) mGetRawH.invoke(display);
			} else {
				w_screen = dm.widthPixels;
				h_screen = dm.heightPixels;
			}

			// Each side is divided by its own dpi to get inches; an int divided by a float gives
			// float division. The diagonal is then rounded to one decimal. Example: 1080 by 1920
			// pixels at 401 dpi gives 2.693 and 4.788 inches, a diagonal of 5.494, stored as 5.5.
			screenInch = roundScale(
					Math.sqrt((w_screen / dm.xdpi) * (w_screen / dm.xdpi)
							+ (h_screen / dm.ydpi) * (h_screen / dm.ydpi)), 1);
			PreferenceUtils
					.setFloat(activity, "SCREEN_INC",
							screenInch);

		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a failed measurement and is not written to preferences.
			screenInch = -1.0f;
		}
		return screenInch;
	}

	private static float roundScale(double number, int scale) {

		// HALF_UP is applied to the exact binary value of the double, and the result is then
		// narrowed to a float.
		BigDecimal bigDecimal = new BigDecimal(number);
		BigDecimal setScale = bigDecimal.setScale(scale,
				BigDecimal.ROUND_HALF_UP);
		float result = setScale.floatValue();
		return result;
	}

	private static String clickEventCategory = "PHONE:HOME:CLICK_EVENT_CATEGORY";

	public static String internalStorageEvent = "PHONE:HOME:INTERNAL:STORAGE";
	public static String smbDirEvent = "PHONE:HOME:SMB:DIR";
	public static String cloudEvent = "PHONE:HOME:CLOUD";
	public static String downloadEvent = "PHONE:HOME:DOWNLOAD";
	public static String documentEvent = "PHONE:HOME:DOCMENT";

	public static String categoryDocumentEvent = "PHONE:HOME:CATEGORY:DOCMENT";
	public static String imageVideoEvent = "PHONE:HOME:IMAGEVIDEO";
	public static String audioEvent = "PHONE:HOME:AUDIO";
	public static String apkEvent = "PHONE:HOME:APK";
	public static String recentFilesEvent = "PHONE:HOME:RECENT:FILES";

	public static void recordHomeClick(String event) {
		if (disabled)
			return;

		getTracker().sendEvent(clickEventCategory, event, "", 0);
	}

	public static void recordHomeItemClick(FileItem fileItem) {
		if (disabled || fileItem == null)
			return;

		// Category folders are told apart by depth: 5, 7, 2 and 6 send the document, image-video,
		// audio and APK events. Other depths send nothing.
		if (fileItem instanceof ProxyCategoryFolder
				|| fileItem instanceof CategoryIndexFolder) {
			switch (fileItem.getDepth()) {
			case 5:
				getTracker().sendEvent(clickEventCategory, categoryDocumentEvent, "", 0);
				break;
			case 7:
				getTracker().sendEvent(clickEventCategory, imageVideoEvent, "", 0);
				break;
			case 2:
				getTracker().sendEvent(clickEventCategory, audioEvent, "", 0);
				break;

			case 6:
				getTracker().sendEvent(clickEventCategory, apkEvent, "", 0);
				break;
			}
		} else {
			// internal storage
			if (fileItem.getPath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) {
				// The checks in this branch are separate ifs, not an else-if chain, so one item
				// can send more than one event.
				getTracker().sendEvent(clickEventCategory, internalStorageEvent, "", 0);
			}
			// smb
			if (fileItem instanceof NetworkFile) {
				getTracker().sendEvent(clickEventCategory, smbDirEvent, "", 0);
			}

			if (fileItem instanceof CloudRootFolder) {
				getTracker().sendEvent(clickEventCategory, cloudEvent, "", 0);
			}

			if (fileItem instanceof ProxyLocalFile) {
				// Uses exact path equality with the configured download and documents paths,
				// unlike the prefix match in recordTvHomeItemClick.
				if (fileItem.getPath().equals(AppSettings.downloadPath)) {
					getTracker().sendEvent(clickEventCategory, downloadEvent, "", 0);
				}
				if (fileItem.getPath().equals(AppSettings.documentsPath)) {
					getTracker().sendEvent(clickEventCategory, documentEvent, "", 0);
				}
			}
		}
	}

	public static String modeChangeEventCategory = "MODE_CHANGE_EVENT_CATEGORY";

	public static String phoneModeEvent = "PHONE:MODE";
	public static String classicalModeEvent = "CLASSICAL_MODE";
	private static String haveChangeModeKey = "HAVE_CHANGE_MODE";

	public static void recordModeSwitch(int currentMode) {
		if (disabled)
			return;

		// The flag is stored before any event is sent. Mode ids other than 1 and 3 still set the
		// flag, which turns on later recordModeChange reports, but send no event here.
		PreferenceUtils.setBoolean(FileManagerApplication.getInstance(), haveChangeModeKey,
				true);

		if (currentMode == 1) {
			getTracker().sendEvent(modeChangeEventCategory, classicalModeEvent, "", 0);
		} else if (currentMode == 3) {
			getTracker()
					.sendEvent(modeChangeEventCategory, phoneModeEvent, "", 0);
		}
	}

	public static void recordAppCreate() {
		if (disabled)
			return;
		getTracker().sendEvent("FileManagerOnCreate", "FileManagerOnCreate", "",
				0);
		// Dispatches at once instead of waiting for flush.
		getTracker().dispatch();
	}

	public static void recordFavoriteClick(NavItem favoriteItem) {
		if (disabled)
			return;
		if (favoriteItem.isCollectionFavorite()) {
			getTracker()
					.sendEvent("CLICKT_EVENT", "ClickFavoriteItem", "", 0);
		} else if (favoriteItem.path.startsWith("fileshare://")) {
			getTracker().sendEvent("CLICKT_EVENT", "ClickFileShareEvent", "", 0);
		}

	}

	public static void recordClickEvent(String event) {
		if (disabled)
			return;
		getTracker().sendEvent("CLICKT_EVENT", event, "", 0);
	}

	public static void recordPhoneClick(String event) {
		if (disabled)
			return;
		getTracker().sendEvent("PhoneClickEvent", event, "", 0);
	}

	public static void recordPlClick(Activity activity, int viewId) {
		if (disabled)
			return;
		// Only clicks inside LauncherActivity are reported, and unlisted view ids send nothing.
		if (activity instanceof LauncherActivity) {
			switch (viewId) {
			case R.id.paste:
				getTracker().sendEvent("Click", "PLEvent", "PLPaste", 0);

				break;
			case R.id.new_folder:
				getTracker().sendEvent("Click", "PLEvent", "PLNewFolder", 0);

				break;
			case R.id.refresh:
				getTracker().sendEvent("Click", "PLEvent", "PLRefresh", 0);

				break;
			case R.id.new_file:
				getTracker().sendEvent("Click", "PLEvent", "PLNewFile", 0);

				break;
			case R.id.select_all:
				getTracker().sendEvent("Click", "PLEvent", "PLSelectAll", 0);

				break;
			case R.id.change_wallpaper:
				getTracker().sendEvent("Click", "PLEvent", "PLChangeWallpaper", 0);

				break;
			case R.id.display_set:
				getTracker().sendEvent("Click", "PLEvent", "PlShowSetting", 0);

				break;
			default:
				break;
			}
		}
	}

	public static boolean iconCountReported = false;

	public static void recordIconCount(int count) {
		if (disabled)
			return;
		// The static flag limits reporting to the first call in each process; later counts are
		// dropped.
		if (iconCountReported) {
			return;
		}

		getTracker().sendEvent("Click", "PlIconCount", "" + count, 0);
		iconCountReported = true;
	}

	public static void recordTvHomeClick(String event) {
		if (disabled)
			return;
		getTracker().sendEvent("TVHomeClickEvent", event, "", 0);
	}

	public static void recordTvClick(String event) {
		if (disabled)
			return;
		getTracker().sendEvent("TVClickEvent", event, "", 0);
	}

	public static void recordTvSecondaryClick(String event) {
		if (disabled)
			return;
		getTracker().sendEvent("TVClickEvent", event, "", 0);

	}

	public static void recordTvHomeItemClick(FileItem fileItem) {
		if (disabled)
			return;
		// Every branch tests instanceof, so a null item sends nothing. The first matching type
		// wins, and ProxyCategoryFolder is checked before CategoryIndexFolder.
		if (fileItem instanceof DeviceFile) {
			String path = fileItem.getPath() + File.separator;
			// A separator is added to the path before comparing, so storageRoot must end with a
			// separator to match. Any other DeviceFile counts as external storage.
			if (path.equals(AppSettings.storageRoot)) {
				getTracker().sendEvent("TVHomeClickEvent", "TVInternalStorage", "", 0);

			} else {
				getTracker().sendEvent("TVHomeClickEvent", "TVExternalStorage", "", 0);
			}
		} else if (fileItem instanceof ProxyCategoryFolder) {
			getTracker().sendEvent("TVHomeClickEvent", "TVImageVideo", "", 0);
		} else if (fileItem instanceof CategoryIndexFolder) {
			switch (fileItem.getDepth()) {
			case 2:
				getTracker().sendEvent("TVHomeClickEvent", "TVMusic", "", 0);
				break;
			case 5:
				getTracker().sendEvent("TVHomeClickEvent", "TVDoc", "", 0);
				break;
			case 6:
				getTracker().sendEvent("TVHomeClickEvent", "TVApk", "", 0);
				break;
			}
		} else if (fileItem instanceof NetworkFile) {
			getTracker().sendEvent("TVHomeClickEvent", "TVSmbFile", "", 0);
		} else if (fileItem instanceof ProxyLocalFile) {
			// A prefix match, so files inside the download or documents folder count as well;
			// other local files send nothing.
			if (fileItem.getPath().startsWith(AppSettings.downloadPath)) {
				getTracker().sendEvent("TVHomeClickEvent", "TVDownloadFile", "", 0);
			} else if (fileItem.getPath().startsWith(AppSettings.documentsPath)) {
				getTracker().sendEvent("TVHomeClickEvent", "TVDocumentFile", "", 0);
			}
		} else if (fileItem instanceof RecentFilesItem) {
			getTracker().sendEvent("TVHomeClickEvent", "TVHisFile", "", 0);
		}

	}

}
