/*
 * Static helpers that answer device and display questions for the UI: pixel conversions, cached
 * screen and frame sizes, soft input, locale and channel checks, TV-like detection, and small
 * text, geometry and formatting routines. Display sizes are kept in static Point fields. While the
 * plugin engine is enabled, getScreenSize and getVisibleFrameSize defer to getFullScreenSize,
 * which refills both orientation points from one reading, and resetDisplayCache clears the caches
 * only when the engine is off. Checks such as isSpecialDevice, isTvLikeDevice and
 * needsStatusBarPadding combine the plugin state, the channel string resource, the model blacklist
 * and device list, and system features.
 */
package com.melsavio.filemanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.errors.WifiException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filepreview.utils.FilePreviewChecker;
import com.melsavio.phone.fragment.BaseFragment;
import com.melsavio.television.util.DeviceBlacklistLoader;
import com.melsavio.television.util.DeviceListLoader;
import com.plugin.engine.PluginEngine;
import com.melsavio.filemanager.util.ReflectUtils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtils {

	static public final String CLASS_NAME = DeviceUtils.class.getName();

	/**
	 * The returned float already includes a 0.5 offset, so it rounds to nearest only once cast to
	 * int; 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5 rather than 4.
	 */
	public static float dpToPx(Resources resources, float dp) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * ( metrics.density) + 0.5f;

		return px;
	}

	/**
	 * Unlike dpToPx, no rounding offset is added, and scaledDensity includes the user's font
	 * scale.
	 */
	public static float spToPx(Resources resources, float sp) {
		return sp * resources.getDisplayMetrics().scaledDensity;
	}

	/**
	 * Cached window size in pixels; it stays set until resetDisplayCache clears it or
	 * getFullScreenSize replaces it.
	 */
	private static Point screenSize = null;

	/**
	 * With the plugin engine off, the first call measures the default display and later calls
	 * return that same Point object, so a caller that mutates it changes the cache. With the
	 * engine on, it returns the orientation-based size from getFullScreenSize instead.
	 */
	public static Point getScreenSize(Activity activity){
		if(!isPluginEnabled()){
			if(screenSize == null){
				screenSize = new Point();
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				if(metrics != null){
					screenSize.x = metrics.widthPixels;
					screenSize.y = metrics.heightPixels;
				}
			}
			return screenSize;
		}else{
			return getFullScreenSize(activity);
		}
	}

	private static Point visibleFrameSize = null;

	/**
	 * Measures the decor view's visible display frame once and returns the cached size until
	 * resetDisplayCache clears it, so a later change to the visible area is not picked up.
	 */
	public static Point getVisibleFrameSize(Activity activity){
		if(!isPluginEnabled()){
			if(visibleFrameSize == null){
				visibleFrameSize = new Point();
				Rect visibleRect = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
				visibleFrameSize.x = visibleRect.width();
				visibleFrameSize.y = visibleRect.height();
			}
			return visibleFrameSize;
		}else{
			return getFullScreenSize(activity);
		}
	}

	/**
	 * Landscape-side full-screen size, paired with screenSize, which getFullScreenSize fills with
	 * the portrait side from the same reading.
	 */
	private static Point fullScreenSize = null ;
	/**
	 * Orientation comes from the current fragment of a MainActivity; any other activity, or a
	 * fragment that is not a BaseFragment, counts as landscape. A point already cached for that
	 * orientation is returned without measuring again.
	 */
	public static Point getFullScreenSize(Activity activity){
		boolean isPortrait = false ;
		if(activity instanceof MainActivity){
			Object fragment = ((MainActivity)activity).getCurrentFragment();
			if(fragment instanceof BaseFragment){
				isPortrait = ((BaseFragment) fragment).isPortrait ;
			}
		}

		if(isPortrait){
			if(screenSize != null){
				return screenSize ;
			}
		}else{
			if(fullScreenSize != null ){
				return fullScreenSize ;
			}
		}
		// The resources' getFullScreenDisplayMetrics method is tried by reflection; if it is
		// missing or throws, the default display's metrics are used.
		DisplayMetrics metrics = new DisplayMetrics();
		try{
			Resources resources = activity.getResources();
			Method resetMethod = resources.getClass().getMethod("getFullScreenDisplayMetrics");
			metrics = (DisplayMetrics)resetMethod.invoke(resources);
		}catch(Exception e){
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		// Both cached points come from one reading: the measured size goes to the current
		// orientation, and the other is built by swapping width and height and moving the
		// navigation bar height across. Landscape 1920x1080 with a 96px bar gives fullScreenSize
		// 1920x1080 and screenSize 1176x1824.
		if(metrics != null){
			int navigationBarHeight = getNavigationBarHeight(activity);
			if(isPortrait){
				screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
				fullScreenSize = new Point(metrics.heightPixels + navigationBarHeight, metrics.widthPixels - navigationBarHeight);
			}else{
				fullScreenSize = new Point(metrics.widthPixels, metrics.heightPixels);
				screenSize = new Point(metrics.heightPixels + navigationBarHeight, metrics.widthPixels - navigationBarHeight);
			}
		}


		return isPortrait ? screenSize : fullScreenSize;
	}

	/**
	 * Reads the resource id of the framework's navigation_bar_height dimension by reflection and
	 * converts it to pixels; any failure is logged and yields 0.
	 */
	public static int getNavigationBarHeight(Context context){
		int navigationBarHeight = 0 ;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("navigation_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			navigationBarHeight = context.getResources().getDimensionPixelSize(x);
		}catch (Exception e){
			ErrorHandler.logException(e);
		}


		return navigationBarHeight ;
	}

	/**
	 * True only when the channel string resource equals the fixed yeti channel value;
	 * hasPluginOrYeti and isSpecialDevice compare the same string.
	 */
	public static boolean isYetiChannel(){
		Resources resources = FileManagerApplication.getInstance().getResources();
		String umengChannel = resources.getString(R.string.umeng_channel);
		if(umengChannel.equals("lenovo_yeti")){
			return true ;
		}else{
			return false ;
		}
	}

	/**
	 * Only the two lazily filled caches are cleared, and only while the plugin engine is off;
	 * fullScreenSize is not touched here, so getFullScreenSize keeps serving its cached points.
	 */
	public static void resetDisplayCache(){
		if(!isPluginEnabled()){
			screenSize = null;
			visibleFrameSize = null;
		}
	}

	/**
	 * Sets AppSettings.navigationDefaultWidth as a side effect: one sixth of the display width, raised
	 * to navigation_min_width when smaller. For example, 1200px gives 200. The screen is narrow
	 * exactly when that raise happens.
	 */
	public static boolean isNarrowScreen(Activity activity) {
		boolean result = false;
		Point screenSize = DisplayUtils.getDisplaySize(activity);
		int calculatedValue = screenSize.x / 6 ;
		int defaultValue = activity.getResources().getDimensionPixelSize(R.dimen.navigation_min_width);
		AppSettings.navigationDefaultWidth = calculatedValue ;
		if(calculatedValue < defaultValue){
			AppSettings.navigationDefaultWidth = defaultValue ;
			result = true;
		}

		return result;
	}

	/**
	 * Fetched from the first view passed to either method and reused for every later call,
	 * whatever view that call passes.
	 */
	private static InputMethodManager inputMethodManager;

	public static void showSoftInput(View view) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.showSoftInput(view, 0);
	}

	public static void hideSoftInput(View view) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// The view's window token selects which window's keyboard is hidden.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Cuts to len characters and appends three dots, so the result can be len + 3 long; with len
	 * 5, "documents" becomes "docum...". Null, empty and short text come back as given.
	 */
	public static String truncateText(String text, int len) {
		if (!TextUtils.isEmpty(text) && text.length() > len) {
			text = text.substring(0, len) + "...";
		}

		return text;
	}

	/**
	 * Compares screen coordinates with the view's on-screen position and measured size, both edges
	 * inclusive; a null view gives false. For a view at (100,200) measuring 50x40, the point
	 * (150,240) is inside.
	 */
	public static boolean isPointInView(int x, int y, View view) {
		boolean result = false;

		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);

			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();

			result = x >= location[0] && x <= location[0] + w
				&& y >= location[1] && y <= location[1] + h;
		}

		return result;
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 1);

		return list.size() > 0;
	}

	static public boolean hasSmartBar() {
		try {
			// Check whether Build.hasSmartBar() exists
			final Method method = Build.class.getMethod("hasSmartBar");
			return method != null;
		} catch (Exception e) {
			// getMethod throws when Build has no such public method, so this branch is the false
			// case.
			return false;
		}
	}

	/**
	 * Unlike getScreenSize, this reads the default display on every call, with no cache and no
	 * plugin-engine branch.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Null is ignored and an IOException from close is swallowed; runtime exceptions still
	 * propagate.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * The whole string must match one or more whitespace characters, so an empty string gives
	 * false.
	 */
	public static boolean isBlankText(String text) {
		return Pattern.compile("\\s+").matcher(text).matches();
	}

	/**
	 * Returns the string resource id of the first failed check, or -1 when the name passes; the
	 * do-while(false) lets each check leave with break.
	 */
	public static int validateFileNameError(String text) {
		int resId = -1;

		do {
			if (TextUtils.isEmpty(text)) {
				resId = R.string.error_empty_name;
				break;
			}

			if (text.length() > 255) {
				resId = R.string.error_too_long_name;
				break;
			}
		} while (false);

		return resId;
	}

	/**
	 * False only for paths that FileItem.fromPath resolves to a SafFile; every other item type
	 * counts as not special.
	 */
	public static boolean isNotSpecialFileType(String path) {
		FileItem fileItem = FileItem.fromPath(path);
		return !(fileItem instanceof SafFile);
	}
	/**
	 * Splits a long name into two lines: the part that fits the grid item width,
	 * then the rest ellipsized in the middle.
	 * */
	public static String ellipsizeFileName(Context cx, TextPaint tpaint, String txt){
		int MAX_WIDTH = cx.getResources().getDimensionPixelSize(R.dimen.grid_item_text_max_len);
		String frStr = (String) TextUtils.ellipsize(txt, tpaint, MAX_WIDTH, TextUtils.TruncateAt.END);
		int totalLen = txt.length();
		// A second line is built only when more than five characters overflow; if frStr is 30
		// characters long, a 40-character name is split, while a 34-character name comes back
		// unchanged.
		if (totalLen > frStr.length() + 5){
			String endStr = txt.substring(frStr.length());
			String mdStr = (String) TextUtils.ellipsize(endStr, tpaint, MAX_WIDTH, TextUtils.TruncateAt.MIDDLE);
			// The cut uses frStr's length, which counts the ellipsis character TextUtils adds, so
			// the first line takes that many raw characters of the name.
			return txt.substring(0, frStr.length()) + "\n" + mdStr;
		}else{
			return txt;
		}
	}

	/**
	 * Plain holder filled by collectDeviceInfo; the string fields start empty rather than null.
	 */
	public static class DeviceInfo{
		public Point screenSize;
		public float density;
		public String densityDpi = "";
		public String resolution = "";
		public String cpuInfo = "";
		public String storageInfo = "";
		public String osInfo = "";
	}

	/**
	 * Above 7 inches is large; above 5.5 up to 7 is large only without telephony; 5.5 or less is
	 * not large. A 6-inch device with no phone radio counts as large.
	 */
	public static boolean isLargeScreen(Activity activity){
		boolean large;
		float screenInch = EventStatistics.getScreenInch(activity);
		if(screenInch > 7){
			large = true;
		}else if(screenInch > 5.5){
			large = !isPhoneDevice(activity);
		}else{
			large = false;
		}

		return large;
	}

	/**
	 * Any phone type other than PHONE_TYPE_NONE counts as a phone, whatever the screen size.
	 */
	public static boolean isPhoneDevice(Context context){
		boolean isPhone = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			isPhone = false;
		} else {
			isPhone = true;
		}
		return isPhone;
	}

	/**
	 * The density line puts densityDpi and density, formatted with two decimals, into the
	 * density_value string; the remaining text fields come from the processor and memory helpers.
	 */
	public static DeviceInfo collectDeviceInfo(Context context){
		DeviceInfo info = new DeviceInfo();
		info.screenSize = DisplayUtils.getScreenSize(context);
		info.resolution = info.screenSize.x + " * " + info.screenSize.y;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		DecimalFormat df = new DecimalFormat(FileUtils.buildDecimalPattern(2));
		info.densityDpi = context.getResources()
			.getString(R.string.density_value, metrics.densityDpi, df.format(metrics.density));

		info.cpuInfo = ProcessorInfoUtils.getProcessorName();
		info.storageInfo = MemoryUtils.getMemorySummary(context);
		info.osInfo = ProcessorInfoUtils.getMaxCpuFreq();
		return info;
	}

    /**
     * 检测蜕变引擎是否加载
     */
    public static boolean isPluginLoaded() {
        return PluginEngine.getInstance() != null;
    }

    /**
     * 检测蜕变引擎是否已加载并启用
     */
    public static boolean isPluginEnabled() {
        // With no engine instance this returns false instead of calling isEnabled.
        return PluginEngine.getInstance() == null ? false : PluginEngine.getInstance().isEnabled();
    }

    /**
     * Needs the engine only loaded, not enabled, unlike isSpecialDevice, which needs it enabled.
     */
    public static boolean hasPluginOrYeti() {
		return isPluginLoaded() || FileManagerApplication.getInstance().getString(R.string.umeng_channel).equals("lenovo_yeti");
	}

	public static boolean isSpecialDevice(){
		return isPluginEnabled() || FileManagerApplication.getInstance().getString(R.string.umeng_channel).equals("lenovo_yeti") || isYetiChannel();
	}

    /**
     * Desktop mode: the plugin engine is loaded and enabled, so the app runs in a desktop window.
     */
    public static boolean isDesktopMode() {
        return isPluginEnabled();
    }

    /**
     * The default folders (desktop, documents...) are made only where the plugin engine is
     * loaded.
     */
    public static boolean supportsDesktopFolders() {
        return isPluginLoaded();
    }

    /**
     * Screens may turn where the plugin engine is loaded and on TV-like devices; elsewhere they
     * stay in portrait.
     */
    public static boolean supportsRotation() {
        return isPluginLoaded() || isTvLikeDevice(FileManagerApplication.getInstance());
    }

    /**
     * Compares loopers, so a background thread that has its own Looper still counts as not main.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The focus request is queued with post and runs later on the view's UI thread, after the
     * current call returns.
     */
    public static void postFocusFromTouch(final View view) {
        view.post(
                new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocusFromTouch();
                    }
                }
        );
    }

	/**
	 * Same deferral as postFocusFromTouch, but with a plain requestFocus.
	 */
	public static void postFocus(final View view) {
		view.post(
				new Runnable() {
					@Override
					public void run() {
						view.requestFocus();
					}
				}
		);
	}

	/**
	 * The first result is saved as Y or N under KEY_ORING_LANG, so later calls return what the
	 * locale was on the first call even after the language changes. Only language zh with country
	 * CN counts, so zh_TW gives false.
	 */
	public static boolean isChineseLocale()
	{
		boolean isChinese;
		Application app = FileManagerApplication.getInstance();
		final String oring_lang = "KEY_ORING_LANG";
		String lang = PreferenceUtils.getStringMigrated(app,oring_lang,null);
        if(TextUtils.isEmpty(lang))
		{
			Locale locale = Locale.getDefault();
			final String language = locale.getLanguage();
			final String country = locale.getCountry();
			if ("zh".equalsIgnoreCase(language.trim()) && "cn".equalsIgnoreCase(country.trim())) {
				isChinese = true;
				PreferenceUtils.setString(app,oring_lang,"Y");
			}
			else{
				isChinese = false;
				PreferenceUtils.setString(app,oring_lang,"N");
			}
		}
		else
		{
			isChinese = lang.equals("Y");
		}
        return isChinese;
	}

	/**
	 * Joins language and country with an underscore, such as zh_CN; with no country the result
	 * ends in the underscore, such as en_.
	 */
	public static String getLocaleString()
	{
		Locale locale = Locale.getDefault();
		final String language = locale.getLanguage();
		final String country = locale.getCountry();
		return language + "_" + country;
	}

	/**
	 * Case-insensitive match of Build.DEVICE against yeti, independent of the channel test in
	 * isYetiChannel.
	 */
	public static boolean isYetiDevice()
	{
		boolean result = false;
		String device = Build.DEVICE;
		if("yeti".equalsIgnoreCase(device)){
			result = true;
		}
		return result;
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for an absent package, which leaves
	 * installed false; a null or empty name skips the lookup.
	 */
	public static boolean isPackageInstalled(String packageName)
	{
		boolean installed = false;
		if(!TextUtils.isEmpty(packageName))
		{
			try {
				FileManagerApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
				installed = true;
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}
		return installed;
	}

	/**
	 * Takes the widest title measured with the menu item's text paint, adds the list and
	 * background paddings on both sides, and never returns less than drop_down_list_width. Titles
	 * of 180 and 240px with 16px and 12px paddings give 240 + 32 + 24 = 296 unless the base width
	 * is larger; a null list measures only the paddings.
	 */
	@SuppressLint("InflateParams")
	public static int measureMenuWidth(Context context,List<ListEntry> entries){
		int result = 0;
		if(entries!=null) {
			TextView title = (TextView) (LayoutInflater.from(context).inflate(R.layout.menu_list_item,null).findViewById(R.id.item_title));
			TextPaint tp = title.getPaint();
			for (ListEntry entry : entries) {
				int width = (int) tp.measureText(entry.title);
				result = result < width ? width : result;
			}
		}
		result += context.getResources().getDimensionPixelSize(R.dimen.menu_padding_lr) * 2 //listview左右padding
				+ context.getResources().getDimensionPixelSize(R.dimen.menu_bg_padding_lr) * 2; //9path图文字段左右padding
		int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.drop_down_list_width);
		if(result<=baseWidth)
		{
			result = baseWidth;
		}
		return result;
	}

	/**
	 * Matches the trimmed, upper-cased model against the blacklist, while isTvLikeDevice matches
	 * the device list lower-cased.
	 */
	public static boolean isTelevisionModel() {
		return DeviceBlacklistLoader.blacklist.contains(Build.MODEL.trim().toUpperCase());
	}

	// smallest positive number divisible by every entry
	public static int lcm(int[] numbers) {
		// Tries candidates from 1 upward, so the work grows with the answer; for {4, 6}, 4 and 8
		// fail on 6 and 12 is the first accepted. An empty array returns 1, and an entry of 0
		// makes the modulo throw ArithmeticException.
		for (int candidate = 1; candidate < Integer.MAX_VALUE; candidate++) {
			for (int pass = numbers.length; pass > 0; pass--) {
				int divisible = 0;
				// Counts leading entries that divide the candidate and stops at the first that
				// does not, so only a full count accepts it.
				for (int i = 0; i < numbers.length && candidate % numbers[i] == 0; i++) {
					divisible++;
				}
				if (divisible == numbers.length && candidate > 0) {
					return candidate;
				}
			}
		}
		return 1;
	}

	/**
	 * Returns true when no network is connected and the error has been shown; the WifiException
	 * carries the path and the code 3 as passed.
	 */
	public static boolean checkWifiAndReport(Context context, String path) {
		boolean reported = false;
		if (!NetworkUtils.isNetworkConnected(context)) {
			reported = true;
			WifiException error = new WifiException(context.getString(R.string.error_no_wifi_connected),
					path, 3);
			ErrorHandler.showError(context, error);
		}
		return reported;
	}

	/**
	 * Takes milliseconds, drops anything under one second, and shows at most two units, the
	 * smaller only when nonzero. 3,725,000 ms gives 1 hour 2 minutes with the 5 seconds dropped,
	 * 59,999 ms gives 59 seconds, and under one second gives 0 seconds.
	 */
	public static String formatDuration(Context context, Long duration){
		duration /= 1000;
		long hours = 0, minutes = 0, seconds = duration;
		if(duration >= 60){
			minutes = duration / 60;
			seconds = duration % 60;
		}
		if(minutes >= 60){
			hours = minutes / 60;
			minutes %= 60;
		}

		String durationStr = "" ;
		if(hours > 0){
			durationStr = hours + context.getString(R.string.unit_hour);
			if(minutes > 0){
				durationStr += minutes + context.getString(R.string.unit_minute);
			}
		}else if(minutes > 0){
			durationStr = minutes + context.getString(R.string.unit_minute);
			if(seconds > 0){
				durationStr += seconds + context.getString(R.string.unit_sec);
			}
		}else{
			durationStr = seconds + context.getString(R.string.unit_sec);
		}
		return durationStr;
	}

	/**
	 * Checks run in order and the first match decides: a blacklisted model is never TV-like; TV UI
	 * mode or no touchscreen makes it TV-like; a model on the device list counts only when it has
	 * no telephony.
	 */
	public static boolean isTvLikeDevice(Context context) {
		boolean result;

		if (DeviceBlacklistLoader.blacklist.contains(Build.MODEL.trim().toUpperCase())) {
			result = false;
		} else if (isTvUiMode(context)) {
			result = true;
		} else if (!hasTouchscreen(context)) {
			result = true;
		} else if (DeviceListLoader.deviceList.contains(Build.MODEL.trim().toLowerCase())) {
			result = !isPhoneDevice(context);
		} else {
			result = false;
		}

		return result;
	}

	public static boolean isTvUiMode(Context context) {
		// Masks uiMode to its type bits first, since the same field also carries the night-mode
		// bits.
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean hasTouchscreen(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	/**
	 * 4.4以上，且不是特殊设备、类TV设备或列表中的电视型号时，顶部需要给状态栏留空
	 * @param context
	 * @return
	 */
	public static boolean needsStatusBarPadding(Context context) {
		return Build.VERSION.SDK_INT >= 19 && !DeviceUtils.isSpecialDevice() && !isTvLikeDevice(context) && !isTelevisionModel();
	}

	/**
	 * Falls back to the string 0 when the lookup of the app's own package fails.
	 */
	public static String getAppVersionName() {
		String versionName;
		try {
			versionName = FileManagerApplication.getInstance().getPackageManager().
					getPackageInfo(FileManagerApplication.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0";
		}
		return versionName;
	}


	/**
	 * Euclidean distance; (0,0) and (3,4) give 5.0.
	 */
	public static double distance(double x_1, double y_1, double x_2, double y_2) {
		double dis = Math.sqrt((x_1 - x_2) * (x_1 - x_2) + (y_1 - y_2) * (y_1 - y_2));
		return dis;
	}

    /**
     * Direction from the first point to the second in degrees within [0, 360): 0 points along +y
     * and the angle grows toward -x, so offsets (0,1), (-1,0), (0,-1) and (1,0) give 0, 90, 180
     * and 270, and (1,1) gives 315. A dify of 0 works through atan of a signed infinity; identical
     * points give NaN.
     */
    public static double angleDegrees(double x1, double y1, double x2, double y2) {
		double angle = 0;
		double difx = x2 - x1;
		double dify = y2 - y1;
		if (difx > 0) {
			if (dify >= 0) {
				angle = 2 * Math.PI - Math.atan(difx / dify);
			} else {
				angle = Math.PI - Math.atan(difx / dify);
			}
		} else {
			if (dify >= 0) {
				angle = Math.abs(Math.atan(difx / dify));
			} else {
				angle = Math.PI - Math.atan(difx / dify);
			}
		}
		return Math.toDegrees(angle);
	}

	public static void showDamagedImageToast(FileItem  file, Context context) {

		// The damage check runs last, only for image-category files that are not NetworkFile
		// instances.
		if(file.getAccessType()==MimeTypeHelper.MimeCategory.IMAGE && !(file instanceof NetworkFile)
				&& FilePreviewChecker.isDamagedImage(file.getFullPath()))
			Toast.makeText(context, R.string.image_damaged, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Calls a getGhostIcon(Drawable, int) method on the PackageManager by reflection through
	 * ReflectUtils and casts whatever that helper returns to Drawable.
	 */
	public static Drawable getGhostDrawable(Context context,Drawable src, int alpha) {
		return (Drawable) ReflectUtils.invoke(context.getPackageManager(), "getGhostIcon", new Class[]{Drawable.class, int.class}, new Object[]{src, alpha});
	}
}
