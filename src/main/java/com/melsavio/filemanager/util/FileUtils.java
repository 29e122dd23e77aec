/*
 * Static helpers for a file manager that format sizes, dates and numbers, split and rebuild path
 * strings, and map disk paths to and from sidebar-label display paths. They also build breadcrumb
 * trails, read storage statistics through StatFs and /proc/partitions, classify hidden, boot and
 * recovery files, generate non-clashing names and copy streams with progress callbacks. Most
 * methods are independent and read AppSettings paths at call time, while the static lists and the
 * pathAliases map are shared read-only state. systemPaths copies AppSettings.storageRoot once,
 * when the class is initialised.
 */
package com.melsavio.filemanager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.melsavio.framework.device.SystemPropertyReader;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.MyDevice;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.DirSpaceInfo;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.thumbnail.ImageSizeReader;
import com.melsavio.filemanager.views.Crumb.CrumbItem;
import com.melsavio.filepreview.FilePreviewFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

@SuppressWarnings("unused")
public class FileUtils {
    /**
     * Block device names matched against the name column of /proc/partitions by
     * getInternalStorageSize; the first listed partition that matches gives the internal size.
     */
    public static final List<String> internalDiskNames = new ArrayList<>(Arrays
            .asList("mmcblk0", "rknand_user"));
    /**
     * Parent directories whose '$'-prefixed children count as hidden in isHiddenFile; matching is
     * exact string equality, so a trailing separator would not match.
     */
    public static final List<String> storageDiskPaths = new ArrayList<>(Arrays
            .asList("/storage/disk0", "/storage/disk1", "/storage/disk2",
                    "/storage/disk3", "/storage/disk4",
                    "/storage/disk5", "/storage/disk6", "/storage/disk7"));
    /**
     * Exact, case-sensitive file names that isBootFile reports as boot files.
     */
    public static final List<String> bootFileNames = new ArrayList<>(Arrays.asList("PhoenixOS",
            "phoenixldr", "grldr"));
    /**
     * Exact, case-sensitive file names that isRecoveryFile reports as recovery files.
     */
    public static final List<String> recoveryFileNames = new ArrayList<>(Arrays
            .asList("bootmgr", "Recovery"));
    /**
     * Volumes queried for a MyDevice root in getStorageStats; the storage root entry holds
     * whatever AppSettings.storageRoot was when this class was initialised.
     */
    public static final String[] systemPaths = new String[]{"/system",
            AppSettings.storageRoot};
    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The first failure
     * returns false at once and leaves the remaining entries in place. Cancellation is checked
     * only when each directory call starts, not between files. Progress is reported as 1 per
     * deleted file; directories are not counted.
     */
    public static boolean deleteRecursive(File rootFile,
                                          CancellableTask task, TaskCallback
                                                  taskCallback) {

        boolean result = true;
        if (task == null || !task.isCancelled()) {
            // listFiles returns null for a plain file or an unreadable directory, so a single file
            // passed as rootFile goes straight to the delete below.
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        if (!deleteRecursive(files[i], task, taskCallback)) {
                            return false;
                        }
                    } else {
                        if (!files[i].delete()) {
                            return false;
                        }
                        if (taskCallback != null) {
                            taskCallback.onBytesProgress(1);
                        }
                    }
                }
            }
            // Runs only after every child is gone; an undeletable child has already returned false
            // above.
            result = rootFile.delete();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Compound extensions are checked before the last-dot split in getFileExtension, so "a.tar.gz"
     * yields "tar.gz" instead of "gz".
     */
    private static final String[] compressedExtensions = new String[]{"tar" +
            ".gz", "tar.bz2", "tar.lzma"};

    /**
     * True when the parent path, with trailing separators removed, equals desktopPath; e.g.
     * "/d/Desktop/x/" has parent "/d/Desktop/", which trims to "/d/Desktop".
     */
    public static boolean isRootPath(String path) {
        String parent = trimTrailingSeparators(getParentPath(path));
        return parent != null && parent.equals(AppSettings.desktopPath);
    }

    /**
     * The pattern comes from a string resource, so the layout follows the app's localisation; a
     * new formatter is built per call, so no SimpleDateFormat instance is shared between threads.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(ResourceUtils.getStringRes(R.string.date_format));
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateSlash(long time) {
        // Uses the default time zone; e.g. a timestamp on the fifth of March renders as
        // "yyyy/03/05".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
        return fmt.format(new Date(time));
    }

    /**
     * Same approach as formatDateTime but with the classical property pattern resource.
     */
    public static String formatDateClassical(long time) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat fmt = new
                SimpleDateFormat(ResourceUtils.getStringRes(R.string.date_format_classical_property));
        return fmt.format(new Date(time));
    }

    /**
     * Twenty-four-hour clock with no leading zero on the hour, e.g. 9:05 or 21:05.
     */
    public static String formatTime(long time) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf =
                new
                        SimpleDateFormat("H:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Chooses the number of decimals from the integer part in the unit the value will be shown in.
     * The loop divides val by 1024 while value is at least base, and stops once base passes 1 GiB,
     * so val ends in B, KB, MB, GB or TB units. Example: 5,000 bytes gives val 4, so two decimals
     * are used and the result is 4.88 KB. For 150,000 bytes, val is 146, so no decimals are used
     * and the result is 146 KB.
     */
    public static String formatFileSize(long value) {
        long val = value;
        long base = 1024;
        while (value / base > 0 && base <= (1024 * 1024 * 1024)) {
            base *= 1024;
            val /= 1024;
        }
        String sizeStr;
        sizeStr = val >= 100 ? formatSizeWithPrecision(value, 0) : val >= 10
                ?
                formatSizeWithPrecision(value, 1) :
                formatSizeWithPrecision(value, 2);
        return sizeStr;
    }

    /**
     * Inserts a comma every three digits from the right by working on the reversed digits; the
     * sign is removed first and put back afterwards.
     */
    public static String formatGrouped(long val) {
        String str = String.valueOf(val);
        int symbol = 0;
        if (str.startsWith("-")) {
            str = str.substring(1);
            symbol = 1;
        }
        String dot = null;
        if (str.indexOf('.') != -1) {
            dot = str.substring(str.indexOf('.'));
            str = str.substring(0, str.indexOf('.'));
        }
        StringBuilder strBuffer = new StringBuilder(str);
        strBuffer.reverse();
        // The step is 4 because each inserted comma shifts later digits by one; e.g. "7654321"
        // becomes "765,4321", then "765,432,1", which reverses to "1,234,567".
        for (int i = 3; i < strBuffer.length(); i += 4) {
            strBuffer.insert(i, ',');
        }
        strBuffer.reverse();
        if (symbol == 1) {
            strBuffer.insert(0, '-');
        }
        if (dot != null) {
            strBuffer.append(dot);
        }
        return strBuffer.toString();

    }

    /**
     * Picks the unit by powers of 1024, divides as a double and appends the localised unit suffix.
     * Zero or negative input gives the literal "0 KB". The terabyte threshold is computed in long
     * because 1024^4 overflows int. Example: 3,145,728 bytes falls below 1 GiB, so it becomes 3.0
     * MB, shown as "3" or "3.00" plus the MB suffix, depending on precisionCount.
     */
    public static String formatSizeWithPrecision(long value, int
            precisionCount) {
        String sizeStr = "";
        if (value <= 0) {
            sizeStr = "0 KB";
        } else {
            // Fixes the fraction digits through the pattern, e.g. "##0.00" always prints two.
            DecimalFormat df = new DecimalFormat(buildDecimalPattern(precisionCount));
            if (value < 1024) {
                sizeStr = df.format(roundOneDecimal(value)) + ResourceUtils.
                        getStringRes(R.string.format_file_size_byte);
            } else if (value < 1024 * 1024) {
                sizeStr = df.format(roundOneDecimal(value / 1024.0)) +
                        ResourceUtils.getStringRes(R.string.format_file_size_kb);
            } else if (value < 1024 * 1024 * 1024) {
                sizeStr = df.format(roundOneDecimal(value / (1024.0 * 1024))
                ) + ResourceUtils.getStringRes(R.string.format_file_size_mb);
            } else if (value < (long) 1024 * 1024 * 1024 * 1024) {
                sizeStr = df.format(roundOneDecimal(value / (1024.0 * (1024 *
                        1024)))) + ResourceUtils.getStringRes(R.string.format_file_size_gb);
            } else {
                sizeStr = df.format(roundOneDecimal(value / (1024.0 * (1024 *
                        (1024 * 1024))))) + ResourceUtils.getStringRes(R.string.format_file_size_tb);
            }
        }
        return sizeStr;
    }

    /**
     * Returns "##0" for zero or negative accuracy; otherwise "##0." followed by one zero per
     * digit, e.g. 2 gives "##0.00".
     */
    public static String buildDecimalPattern(int accuracy) {
        String dem = "";
        if (accuracy <= 0) {
            dem = "##0";
        } else {
            dem = "##0.";
            for (int i = 0; i < accuracy; i++) {
                dem += "0";
            }
        }
        return dem;
    }

    /**
     * The value passes through BigDecimal.floatValue, so it comes back with float precision, about
     * seven significant digits, before the caller's DecimalFormat applies the visible rounding.
     */
    public static double roundOneDecimal(double val) {
        BigDecimal bi = new BigDecimal(val);
        bi.setScale(1, RoundingMode.HALF_UP);
        return bi.floatValue();
    }

    /**
     * Counts directories and files in the listing, skipping PlaceholderFile entries, and sums only
     * the file sizes. When parentDir is a root node it also totals free and total space with
     * StatFs. A MyDevice root queries systemPaths, and any other root queries its own path. For a
     * MyDevice root, the internal space comes from /proc/partitions, rounded up to a power-of-two
     * GiB, or falls back to the StatFs total.
     */
    public static DirSpaceInfo getStorageStats(List<FileItem> items, FileItem parentDir) {
        int directoryCount = 0;
        int fileCount = 0;
        long totalSize = 0;
        if (items != null) {
            for (FileItem item : items) {
                if (!(item instanceof PlaceholderFile)) {
                    if (item.isDirectory()) {
                        ++directoryCount;
                    } else {
                        ++fileCount;
                        totalSize += item.getSize();
                    }
                }
            }
        }

        long freeSpace = 0;
        long totalSpace = 0;
        boolean hasInternalStorage = false;
        if (parentDir != null && parentDir.isRootNode()) {
            String[] paths;
            String fullPath = parentDir.getFullPath();
            if (parentDir instanceof MyDevice) {
                hasInternalStorage = true;
                paths = systemPaths;
            } else {
                paths = new String[]{fullPath};
            }

            long preSpace = 0;
            for (String path : paths) {
                try {
                    // StatFs throws for a path it cannot stat; the empty catch lets that path
                    // contribute nothing while the other paths are still counted.
                    StatFs sf = new StatFs(path);
                    long blockSize = sf.getBlockSize();
                    // getAvailableBlocks counts only blocks usable by ordinary apps, so reserved
                    // blocks are not in freeSpace.
                    long available = sf.getAvailableBlocks() * blockSize;
                    long blockCount = sf.getBlockCount();
                    long all = blockSize * blockCount;

                    // For MyDevice, a path whose total equals the previous path's total is treated
                    // as the same volume and skipped, so it is not counted twice; only adjacent
                    // paths are compared.
                    if (!hasInternalStorage || all != preSpace) {
                        freeSpace += available;
                        preSpace = all;
                        totalSpace += all;
                    }
                } catch (Exception e) {
                }
            }
        }

        long internalSpace = 0;
        if (hasInternalStorage) {
            long space = getInternalStorageSize();
            // Example: a partition of about 111.8 GiB rounds up to 128 GiB; when /proc/partitions
            // gives nothing, the StatFs total is used unchanged.
            internalSpace = space > 0 ? roundUpToStorageUnit(space) : totalSpace;
        }

        return new DirSpaceInfo(directoryCount, fileCount, totalSize, internalSpace, freeSpace, totalSpace);
    }


    /**
     * Sums total and available space over the given paths, skipping a path whose total equals the
     * previous one, and returns total minus available. Reserved blocks therefore count as used. An
     * empty array or all-failing paths give 0.
     */
    public static long getUsedSpace(String[] filePaths) {
        long freeSpace = 0;
        long totalSpace = 0;
        long preSpace = 0;
        for (String path : filePaths) {
            try {
                StatFs sf = new StatFs(path);
                long blockSize = sf.getBlockSize();
                long available = sf.getAvailableBlocks() * blockSize;
                long blockCount = sf.getBlockCount();
                long all = blockSize * blockCount;
                if (preSpace != all) {
                    totalSpace += all;
                    freeSpace += available;
                    preSpace = all;
                }
            } catch (Exception e) {
            }
        }
        return totalSpace - freeSpace;
    }

    /**
     * Counts directories and files, ignoring PlaceholderFile entries, and formats them into
     * multi_desc with the directory count first.
     */
    public static String getSelectionDescription(Context context, List<FileItem> items) {
        int directoryCount = 0;
        int fileCount = 0;
        if (items != null) {
            for (FileItem item : items) {
                if (!(item instanceof PlaceholderFile)) {
                    if (item.isDirectory()) {
                        ++directoryCount;
                    } else {
                        ++fileCount;
                    }
                }
            }
        }
        return context.getString(R.string.multi_desc, directoryCount, fileCount);
    }
    /**
     * Reads /proc/partitions, whose columns are major, minor, size in 1 KiB blocks and name. It
     * returns the size in bytes of the first line whose name is in internalDiskNames. A missing or
     * unreadable file, no match, or a parse failure returns 0. The header line has "name" in the
     * fourth column and a blank line leaves infos[3] null, so neither matches.
     */
    static long getInternalStorageSize() {
        long internalSize = 0;
        BufferedReader br = null;
        final File file = new File("/proc/partitions");
        if (file.exists() && file.canRead()) {
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // Splitting on each single whitespace character turns runs of spaces into
                    // empty tokens, which the loop below skips; only the first four non-empty
                    // tokens are kept.
                    String[] results = line.split("\\s");
                    String[] infos = new String[4];
                    int k = 0;
                    for (int i = 0; i < results.length; i++) {
                        if (!TextUtils.isEmpty(results[i])) {
                            if (k < infos.length) {
                                infos[k] = results[i];
                                k++;
                            } else
                                break;
                        }
                    }
                    if (internalDiskNames.contains(infos[3])) {
                        // The reader is closed here before returning; the finally block closes it
                        // again, which has no effect on an already closed BufferedReader.
                        br.close();
                        try {
                            // The blocks column is in KiB, so it is multiplied by 1024; e.g.
                            // 124,059,648 blocks gives 127,037,079,552 bytes. A non-numeric value
                            // leaves 0.
                            internalSize = Long.parseLong(infos[2]) * 1024;
                        } catch (Exception e) {
                        }

                        return internalSize;
                    }
                }
            } catch (Exception e) {

            } finally {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        return 0;
    }

    /**
     * Returns the smallest power-of-two GiB, from 1 GiB up to 512 GiB, that is strictly greater
     * than size; e.g. 120,034,123,776 bytes gives 137,438,953,472 (128 GiB). Exactly 64 GiB rounds
     * to 128 GiB because the test is strict. Sizes at or above 512 GiB come back unchanged.
     */
    public static long roundUpToStorageUnit(long size) {
        for (int i = 0; i < 10; i++) {
            if (size < (Math.pow(2, i) * 1024 * 1024 * 1024)) {
                return (long) (Math.pow(2, i) * 1024 * 1024 * 1024);
            }
        }
        return size;
    }

    /**
     * Turns a disk path into a display path whose first segment is a sidebar label, and stores the
     * matched section index in ret.x and the item index in ret.y. Paths under the media volume
     * prefix become "#/..." without touching ret. Otherwise the first sidebar item whose path
     * prefixes the input wins, so section order and item order decide between nested entries.
     * Example: item path "/s/Download/" with label "Download" maps "/s/Download/a.txt" to
     * "/Download/a.txt".
     */
    public static String resolveRealPathAndPosition(Map<String, List<SideBarItem>>
                                                            itemsMap, String
                                                            path, Point ret) {
        if (itemsMap == null) {
            return path;
        }

        if (path.startsWith("/data/media/0/volume/")) {
            path = path.replaceFirst("^/data/media/0/volume/", "#" + File.separator);
        } else {
            String[] keys = SidebarManager.getInstance().sectionKeys;
            int i = -1;
            for (String section : keys) {
                // i advances for every key in sectionKeys, including keys missing from the map, so
                // ret.x is a position in sectionKeys, not in the map.
                ++i;
                if (itemsMap.containsKey(section)) {
                    int j = -1;
                    for (SideBarItem pairs : itemsMap.get(section)) {
                        ++j;
                        // Items whose path is exactly "/" are skipped because they would prefix
                        // every path; the trailing-separator form stops "/foo" from matching
                        // "/foobar".
                        if (!File.separator.equals(pairs.path) && (
                                path.startsWith(ensureTrailingSeparator(pairs.path)) ||
                                        path.equals(pairs.path))) {
                            if (ret != null) {
                                ret.x = i;
                                ret.y = j;
                            }
                            // Pattern.quote and Matcher.quoteReplacement make regex characters and
                            // '$' in paths and labels match and insert literally.
                            path = path.replaceFirst("^" + Pattern.quote
                                            (trimTrailingSeparators(pairs.path)),
                                    Matcher.quoteReplacement(File.separator + pairs.label));
                            return path;
                        }
                    }
                }
            }

            // Fallback when no sidebar item matched: the storage root prefix is replaced with the
            // localised sdcard name, and ret is left as the caller set it.
            final String sdcard = trimTrailingSeparators(AppSettings
                    .storageRoot);
            if (path.startsWith(sdcard)) {
                String sdcardName = ResourceUtils.getStringRes(R.string.sdcard);
                path = path.replaceFirst("^" + Pattern.quote(sdcard),
                        File.separator + sdcardName);
            }
        }
        return path;
    }

    public static String resolveRealPath(Map<String, List<SideBarItem>>
                                                 itemsMap, String path) {
        if (TextUtils.isEmpty(path) || itemsMap == null) {
            return path;
        }
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        // "/Download/a" splits into "", "Download" and "a", so the label is array[1]; "/" splits
        // into an empty array and is returned unchanged.
        String[] array = path.split("/");
        if (array.length < 2) {
            return path;
        }

        String specialPath = array[1];
        if (!TextUtils.isEmpty(specialPath)) {
            for (List<SideBarItem> itemList : itemsMap.values()) {
                for (SideBarItem item : itemList) {
                    if (specialPath.equals(item.label)) {
                        if (item.path.equals("#")) {
                            // Clamped so a bare "/label" still works; e.g. label "Local" gives 7,
                            // path "/Local" has length 6, the remainder is empty and "#" is
                            // returned.
                            int prefixLen = ("/" + item.label + "/").length();
                            if (prefixLen >= path.length()) {
                                prefixLen = path.length();
                            }
                            String subPath = path.substring(prefixLen);
                            if (TextUtils.isEmpty(subPath)) {
                                return "#";
                            } else {
                                path = subPath;
                                // The first alias whose target is a prefix of the remainder is
                                // replaced by its key; HashMap iteration order is unspecified, so
                                // overlapping targets have no fixed winner.
                                for (String key : pathAliases.keySet()) {
                                    String targetPath = pathAliases.get(key);
                                    if (subPath.startsWith(targetPath)) {
                                        path = subPath.replaceFirst("^" + Pattern.quote(targetPath), key);
                                        break;
                                    }
                                }
                            }
                        } else if (item.path.startsWith("smb://")) {
                            path = path.replaceFirst("^/" + Pattern
                                            .quote(item.label) + "/",
                                    Matcher.quoteReplacement(item.path));
                        } else {
                            path = path.replaceFirst("^/" + Pattern
                                            .quote(item.label),
                                    Matcher.quoteReplacement(item.path));
                        }
                    }
                }
            }
            return path;
        }
        return path;
    }

    /**
     * Maps an alias key to the path prefix it stands for; read only by resolveRealPath.
     */
    private static final Map<String, String> pathAliases = new HashMap<>();

    public static String getItemExtension(FileItem item) {
        return getFileExtension(item.getName());
    }

    /**
     * Returns the text after the last dot, except that a name ending in a known compound extension
     * returns that compound extension. Null, empty, dotless names and names whose only dot is the
     * first character, such as ".bashrc", return null. "a." returns "". Case is kept, and the
     * compound check is case-sensitive, so "x.TAR.GZ" gives "GZ".
     */
    public static String getFileExtension(String fileName) {
        String ext = null;
        if (!TextUtils.isEmpty(fileName)) {
            int i = fileName.lastIndexOf('.');
            if (i != -1 && i != 0) {

                for (int j = 0, l = compressedExtensions.length; j < l; j++) {
                    if (fileName.endsWith("." + compressedExtensions[j])) {
                        return compressedExtensions[j];
                    }
                }
                ext = fileName.substring(i + 1);
            }
        }
        //Works also if no extension - returns null
        return ext;
    }

    private static final String[] imageExtensions = new String[]{"jpg",
            "jpeg", "png"};

    /**
     * Compares the extension case-insensitively with jpg, jpeg and png; null items and
     * extensionless names are not images.
     */
    public static boolean isImageItem(FileItem item) {

        if (item != null) {
            String ext = getItemExtension(item);
            if (!TextUtils.isEmpty(ext)) {
                for (String extension : imageExtensions) {
                    if (ext.equalsIgnoreCase(extension)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ends the path with exactly one separator: "/a" gives "/a/", "/a///" gives "/a/", and "///"
     * gives "/". Null or empty input is returned as is.
     */
    public static String ensureTrailingSeparator(String path) {

        if (!TextUtils.isEmpty(path)) {
            int lastIndex = path.length() - 1;
            char c = path.charAt(lastIndex);
            int nonSeparator = lastIndex;
            // Walks left past the trailing separators; nonSeparator ends at the last non-separator
            // character, or at -1 when every character is a separator.
            while (c == File.separatorChar) {
                nonSeparator--;
                if (nonSeparator >= 0) {
                    c = path.charAt(nonSeparator);
                } else {
                    break;
                }
            }

            if (nonSeparator == lastIndex) {
                return path + File.separator;
            } else if (nonSeparator < 0) {
                return "/";
            } else {
                // nonSeparator + 2 keeps the character plus one separator and drops the extra
                // ones.
                return path.substring(0, nonSeparator + 2);
            }
        }
        return path;
    }

    /**
     * 从传入路径前后截取除"/"符号以外不为空的内容；
     * 如 labelGroundsecurity1/// ->>  labelGroundsecurity1
     * ///labelGroundsecurity  ->>  labelGroundsecurity
     */
    public static String trimSeparators(String path) {
        // Null or empty input is returned unchanged, and a string made only of separators becomes
        // "".
        if (!TextUtils.isEmpty(path)) {
            int start1 = 0;
            int end = path.length() - 1;
            while (start1 <= end
                    && path.charAt(start1) == File.separatorChar) {
                start1++;
            }
            if (start1 > end) {
                return "";
            }
            if (start1 < end) {
                while (end > start1
                        && path.charAt(end) == File.separatorChar) {
                    end--;
                }
            }
            return path.substring(start1, end + 1);
        }
        return path;
    }

    /**
     * @return file name without extension
     */
    public static String removeExtension(String fileName) {
        // Cuts at the last dot, so "a.tar.gz" gives "a.tar" and ".nomedia" gives ""; a name
        // without a dot is returned whole.
        return fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
    }

    public static String getSmbHost(String path) {
        if (path == null) {
            return "";
        }
        final String mSubServer = path.substring(path.length() - 1, path.length());
        if (File.separator.equals(mSubServer)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.contains("@")) {
            path = path.substring(path.indexOf('@') + 1);
        } else if (path.startsWith("smb://")) {
            path = path.substring("smb://".length());
        }
        return path;
    }

    public static boolean isSmbPath(String path) {
        return path.startsWith("smb://");
    }

    /**
     * Needs an existing, non-directory item, and then defers to FilePreviewFactory using its full
     * path.
     */
    public static boolean isPreviewable(FileItem item) {
        return item != null && item.isExisting() && !item.isDirectory()
                && FilePreviewFactory.canPreview(item.getFullPath());
    }

    public static boolean isPreviewableName(String path) {
        return FilePreviewFactory.canPreview(path);
    }

    /**
     * Matches the extension "apk" case-insensitively, so "App.APK" counts.
     */
    public static boolean isApkName(String path) {
        if (!TextUtils.isEmpty(path)) {
            String ext = getFileExtension(path);
            if (!TextUtils.isEmpty(ext) && ext.equalsIgnoreCase("apk")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain string prefix test against AppSettings.appPrivatePath, with no separator check.
     */
    public static boolean isInExternalRoot(String path) {
        return path.startsWith(AppSettings.appPrivatePath);
    }

    /**
     * Writes two lowercase hex digits per byte, mapping signed bytes to 0–255 first; e.g. -1 gives
     * "ff" and 10 gives "0a". An empty array gives "".
     */
    public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, l = b.length; i < l; ++i) {
            int value = b[i];
            if (value < 0) {
                value = 256 + value;
            }
            if (value < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(value));
        }
        return buffer.toString();
    }

    /**
     * Compares the item's title, not its path, with trailing separators removed, against
     * recyclePath.
     */
    public static boolean isStorageRoot(FileItem item) {
        if (item != null) {
            String path = trimTrailingSeparators(item.getTitle());
            return !TextUtils.isEmpty(path) && path.equals(AppSettings
                    .recyclePath);
        }
        return false;
    }

    /**
     * Prefix test on the full path, so recyclePath itself and everything beneath it match.
     */
    public static boolean isUnderStoragePath(FileItem item) {
        if (item != null) {
            String path = item.getFullPath();
            return !TextUtils.isEmpty(path) && path
                    .startsWith(AppSettings.recyclePath);
        }
        return false;
    }

    /**
     * Exact full-path match with recyclePath.
     */
    public static boolean isStorageRootItem(FileItem item) {
        if (item != null) {
            String path = item.getFullPath();
            return !TextUtils.isEmpty(path) && path
                    .equals(AppSettings.recyclePath);
        }
        return false;
    }


    public static List<CrumbItem> buildBreadcrumbs(String storagePath,
                                                   String storageTitle, FileItem storageItem,
                                                   SmbServerFinder smbFinder, NavigationAdapter2
                                                           .NavItem selectedItem) {
        List<CrumbItem> crumbs = new ArrayList<>();
        CrumbItem storageRoot = new CrumbItem(storageTitle, storagePath);
        crumbs.add(storageRoot);
        if (storagePath.equals("fileshare://")) {
            return crumbs;
        }

        List<CrumbItem> subCrumbs = storageItem.getCrumbs(storagePath);
        if ((subCrumbs == null || subCrumbs.size() == 0)
                && storagePath.equals("#")) {
            if (!(storageItem instanceof ComputerRootFile)) {
                List<NavigationAdapter2.NavItem> parents = new ArrayList<>();
                NavigationAdapter2.NavItem parent = selectedItem;
                // Stops at depth 0 or 1, so only nested ancestors are added; inserting at index 0
                // puts them in root-to-leaf order.
                while (parent != null && parent.depth != 1 && parent
                        .depth != 0) {
                    parents.add(0, parent);
                    parent = parent.parent;
                }

                if (parents.size() > 0) {
                    for (NavigationAdapter2.NavItem item : parents) {
                        crumbs.add(new CrumbItem(item.name, item
                                .path, item));
                    }
                    // After the ancestors, the item adds its own crumbs for the selected node;
                    // these are appended after the ancestor crumbs.
                    List<CrumbItem> curCrumbs = storageItem.buildCrumbs
                            (selectedItem);
                    if (curCrumbs != null && curCrumbs.size() > 0) {
                        crumbs.addAll(curCrumbs);
                    }
                    return crumbs;
                }
            }
        }

        if (storageItem instanceof CloudFile) {
            crumbs.addAll(subCrumbs);
            return crumbs;
        }

        if (subCrumbs != null && subCrumbs.size() > 0) {
            // The item's first crumb is dropped when it repeats the storage root path, so the root
            // does not appear twice.
            if (subCrumbs.get(0).path.equals(storagePath)) {
                crumbs.addAll(subCrumbs.subList(1, subCrumbs.size()));
            } else {
                crumbs.addAll(subCrumbs);
            }
            return crumbs;
        } else {
            String parentPath = "";
            String path = storageItem.getFullPath();
            // When the item's display name differs from its last path segment and it is not the
            // root, one crumb with that display name stands for the whole path.
            if (!storageItem.getName().equals(getFileName(path)) &&
                    !path.equals(storagePath)) {
                crumbs.add(new CrumbItem(storageItem.getName(), path));
                return crumbs;
            }
            // An item with a category node gets that node's crumb, unless the node is the storage
            // root itself, and then its own crumb.
            FileItem parent = storageItem.getCategoryNode();
            if (parent != null) {
                if (!parent.getFullPath().equals(storagePath)) {
                    crumbs.add(new CrumbItem(parent.getName(), parent
                            .getFullPath()));
                }
                crumbs.add(new CrumbItem(storageItem.getName(), path));
                return crumbs;
            }

            String rootTitle = null;
            if (storagePath.equals("smb://")
                    && smbFinder != null
                    && storageItem instanceof NetworkFile) {
                String host = ((NetworkFile) storageItem).getSmbFile()
                        .getServer();
                if (!TextUtils.isEmpty(host)) {
                    rootTitle = smbFinder.getServerName(host);
                }
            }

            // Strips the storage root from the path; normalizePath returns null when nothing
            // remains, so a path equal to the root adds no crumbs below.
            if (path.startsWith(ensureTrailingSeparator(storagePath)) ||
                    path.equals(storagePath)) {
                path = normalizePath(path.substring(storagePath.length()));
                parentPath = storagePath;//是storagePath中的节点，跳过根目录
            }

            if (!TextUtils.isEmpty(path)) {
                String[] names = path.split(File.separator);
                for (int i = 0; i < names.length; i++) {
                    parentPath += names[i];
                    // For NetworkFile paths a separator follows every segment except the last
                    // segment of a plain file, matching the SMB form where directory URLs end with
                    // a slash.
                    if ((storageItem instanceof NetworkFile) && (i !=
                            names.length - 1 || storageItem.isDirectory()) &&
                            !parentPath.equals(storagePath)) {
                        parentPath += File.separator;
                    }
                    if (i == 0 && !TextUtils.isEmpty(rootTitle)) {
                        crumbs.add(new CrumbItem(rootTitle, parentPath));
                    } else {
                        crumbs.add(new CrumbItem(names[i], parentPath));
                    }
                }
            }
        }
        return crumbs;
    }

    /**
     * Formats the device model into the model resource. Under one particular channel value the
     * product comes from a system property; otherwise it comes from Build.MODEL. A null context
     * gives "".
     */
    public static String getDeviceModel(Context context) {
        if (context == null) {
            return "";
        }
        if (context.getString(R.string.umeng_channel).equals("lenovo")) {
            final String product = SystemPropertyReader.getProperty("ro.lenovo.series");
            return context.getString(R.string.model, product);
        }
        final String product = Build.MODEL;
        return context.getString(R.string.model, product);
    }

    /**
     * Reads the pixel size from the item's stream and formats it as width*height, e.g.
     * "1920*1080"; any exception or a null size gives the localised unknown string.
     */
    public static String getImageResolution(Context context, FileItem item) {
        Point size = null;
        try {
            size = ImageSizeReader.getImageSize(item.openInputStream());
        } catch (Exception e) {
        }
        return size == null ? context.getString(R.string.unknown) : size.x +
                "*" + size.y;
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable, and
     * otherwise the internal cache. The directory is created if missing. It returns null only when
     * no directory exists and none can be made.
     */
    public static String
    getCacheDirPath(Context context) {
        File mCacheDir = null;
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                || !Environment.isExternalStorageRemovable()) {
            mCacheDir = context.getExternalCacheDir();
        }
        if (mCacheDir == null) {
            mCacheDir = context.getCacheDir();
        }
        if (mCacheDir != null) {
            if (mCacheDir.exists() || mCacheDir.mkdirs()) {
                return mCacheDir.getPath();
            }
        }
        return null;
    }

    /**
     * FileWriter without append replaces the whole file using the default charset; an IOException
     * is only printed, so the caller cannot tell that the write failed.
     */
    public static void writeTextFile(String filename, String str) {
        File file = new File(filename);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line without its terminator, or null for an empty file or an IOException.
     */
    public static String readFirstLine(String filename) {
        File file = new File(filename);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names starting with '.' or '$' count as hidden.
     */
    public static boolean isHiddenName(String name) {
        return name.startsWith(".") || name.startsWith("$");
    }

    /**
     * A '$' prefix counts only inside one of storageDiskPaths while the plugin is loaded; '.'
     * names and files the platform reports as hidden count everywhere.
     */
    public static boolean isHiddenFile(File file) {
        return file.isHidden() || file.getName().startsWith(".") || (isInternalStorageDisk(file.getParent()) && file.getName().startsWith("$"));
    }

    public static boolean isBootFile(File file) {
        if (file != null && file.getName() != null) {
            return bootFileNames.contains(file.getName());
        }
        return false;
    }

    public static boolean isRecoveryFile(File file) {
        if (file != null && file.getName() != null) {
            return recoveryFileNames.contains(file.getName());
        }
        return false;
    }

    /**
     * Always false unless the plugin is loaded; otherwise it tests exact membership in
     * storageDiskPaths.
     */
    public static boolean isInternalStorageDisk(String path) {
        if (DeviceUtils.isPluginLoaded() && path != null) {
            return storageDiskPaths.contains(path);
        }
        return false;
    }

    /**
     * An SmbException while asking the server is treated as not hidden, so the file stays listed.
     */
    public static boolean isHiddenSmbFile(SmbFile file) {
        try {
            return file.isHidden() || isHiddenName(file.getName());
        } catch (SmbException e) {
            return false;
        }
    }

    /**
     * list returns null when recyclePath is missing or not a directory, which gives false here,
     * the same result as an empty directory.
     */
    public static boolean hasFilesInRoot() {
        final File file = new File(AppSettings.recyclePath);
        final String[] fileList = file.list();
        return fileList != null && fileList.length > 0;
    }

    /**
     * Treats two paths as one filesystem when block count, block size, free blocks and available
     * blocks all match; a StatFs failure on either path gives false.
     */
    public static boolean isSameFileSystem(String path1, String path2) {
        StatFs sfs1, sfs2;
        try {
            sfs1 = new StatFs(path1);
            sfs2 = new StatFs(path2);
        } catch (Exception e) {
            return false;
        }
        return sfs1.getBlockCount() == sfs2.getBlockCount()
                && sfs1.getBlockSize() == sfs2.getBlockSize()
                && sfs1.getFreeBlocks() == sfs2.getFreeBlocks()
                && sfs1.getAvailableBlocks() == sfs2.getAvailableBlocks();
    }

    /**
     * A list holding only one PlaceholderFile counts as empty, the same as a null or zero-length
     * list.
     */
    public static boolean isSelectionEmpty(List<FileItem> items) {
        return items == null || (items.size() == 0 ||
                (items.size() == 1 && (items.get(0) instanceof PlaceholderFile
                )));
    }

    /**
     * Copies with a 512 KiB buffer; see copyStreamWithBuffer for the callback and return rules.
     */
    public static long copyStream(InputStream in, OutputStream out,
                                  TaskCallback callback) throws IOException {
        return copyStreamWithBuffer(in, out, callback, 512 * 1024);
    }

    /**
     * Copies until read returns -1 and reports each chunk's byte count to the callback, which must
     * not be null. The total returned is the number of bytes written. Neither stream is flushed or
     * closed here, so the caller owns both.
     */
    public static long copyStreamWithBuffer(InputStream in, OutputStream out,
                                            TaskCallback callback, int bufferSize) throws IOException {
        long size = 0;
        byte[] buffer = new byte[bufferSize];
        int len = 0;// 接受读取数据的长度
        while (-1 != (len = in.read(buffer))) {
            out.write(buffer, 0, len);
            callback.onBytesProgress(len);
            size += len;
        }
        return size;
    }

    /**
     * Same magnitude loop as formatFileSize, but the result has a unit suffix with no space.
     */
    public static String formatSizeCompact(long value) {
        long val = value;
        long base = 1024;
        while (value / base > 0 && base <= (1024 * 1024 * 1024)) {
            base *= 1024;
            val /= 1024;
        }
        String sizeStr;
        sizeStr = val >= 100 ? formatSizeCompactDigits(value, 0) : val >= 10
                ?
                formatSizeCompactDigits(value, 1) :
                formatSizeCompactDigits(value, 2);
        return sizeStr;
    }

    /**
     * Rounds to a whole number half-up and appends an English suffix with no space; e.g. 1,572,864
     * bytes is 1.5 MB and gives "2MB". Zero or negative input gives "0KB".
     */
    public static String formatSizeCompactDigits(long value, int accuracy) {
        String sizeStr = "";
        if (value <= 0) {
            sizeStr = "0KB";
        } else if (value < 1024) {
            sizeStr = formatRoundedNumber(value) + "B";
        } else if (value < 1024 * 1024) {
            sizeStr = formatRoundedNumber(value / 1024.0) + "KB";
        } else if (value < 1024 * 1024 * 1024) {
            sizeStr = formatRoundedNumber(value / (1024.0 * 1024)) + "MB";
        } else if (value < (long) 1024 * 1024 * 1024 * 1024) {
            sizeStr = formatRoundedNumber(value / (1024.0 * (1024 * 1024)))
                    + "GB";
        } else {
            sizeStr = formatRoundedNumber(value / (1024.0 * (1024 *
                    (1024 * 1024)))) + "TB";
        }
        return sizeStr;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before the half-up rounding to zero
     * places, so 2.5 gives "3" and 1023.4 gives "1023".
     */
    public static String formatRoundedNumber(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.toString();
    }

    public static String getNonConflictingPath(String path, String fileName) {
        File file = new File(path + fileName);
        if (file != null && file.exists()) {
            final String uniqueIndicator = "@@";
            String[] splitted = fileName.split(uniqueIndicator);
            String realName = splitted[splitted.length - 1];
            String tmp = fileName.substring(0, fileName.lastIndexOf(realName));
            int dotIndex = realName.lastIndexOf('.');
            dotIndex = dotIndex > 0 ? dotIndex : realName.length();
            String uniqueName = realName;
            for (int count = 1; file.exists(); count++) {
                if (count < 1000) {
                    uniqueName = realName.substring(0, dotIndex) + "(" + count +
                            ")" +
                            realName.substring(dotIndex);
                    file = new File(path + tmp + uniqueName);
                } else {
                    break;
                }
            }
            fileName = tmp + uniqueName;
        }
        return fileName;
    }

    /**
     * Checks against an in-memory collection, not the disk. It returns s when s is free; otherwise
     * it tries "name(1).ext" through "name(998).ext" and falls back to s. A null or empty
     * collection returns s at once.
     */
    public static String getUniqueName(String s, Collection<String> existingNames) {
        if (existingNames == null || existingNames.size() == 0) {
            return s;
        }
        int dotIndex = s.lastIndexOf('.');
        dotIndex = dotIndex > 0 ? dotIndex : s.length();
        String name = s;
        int count = 1;
        while (count < 1000) {
            if (!existingNames.contains(name)) {
                return name;
            }
            name = s.substring(0, dotIndex) + "(" + count +
                    ")" +
                    s.substring(dotIndex);
            count++;
        }
        return s;
    }

    /**
     * Probes existence through FileItem.fromPath and returns only the free name, not a path. A
     * trailing separator on fullPath is kept on every probe, so directories are checked in the
     * same form. A missing or non-existent item returns its last path segment.
     */
    public static String getNonConflictingName(String fullPath) {
        FileItem file = FileItem.fromPath(fullPath);
        if (file == null || !file.isExisting()) {
            return FileUtils.getFileName(fullPath);
        }
        String originalName = file.getName();
        int dotIndex = originalName.lastIndexOf('.');
        dotIndex = dotIndex > 0 ? dotIndex : originalName.length();
        String nonConflictingName = originalName;
        for (int counter = 1; file.isExisting(); counter++) {
            if (counter < 1000) {
                nonConflictingName = originalName.substring(0, dotIndex) + "(" + counter +
                        ")" +
                        originalName.substring(dotIndex);
                // Each probe reuses the parent of the current probe's URI, which stays the same
                // parent, and swaps in the numbered name.
                file = FileItem.fromPath(FileUtils.getParentPath(file.getUri()) + nonConflictingName + (
                        fullPath.endsWith(File.separator) ? File.separator : ""));
            } else {
                break;
            }
        }
        return nonConflictingName;
    }

    /**
     * Removes trailing separators first, so "/a/b/" gives "b"; a path with no separator is
     * returned as is.
     */
    public static String getFileName(String path) {
        path = trimTrailingSeparators(path);
        return path.contains(File.separator) ? path.substring(path
                .lastIndexOf(File.separator) + 1) : path;
    }

    /**
     * Returns the parent with a trailing separator: "/a/b/" gives "/a/", "/a" gives "/", and "a",
     * empty or null give "/".
     */
    public static String getParentPath(String path) {
        path = trimTrailingSeparators(path);
        if (TextUtils.isEmpty(path)) {
            return File.separator;
        } else {
            int lastIndex = path.lastIndexOf(File.separator);
            if (lastIndex <= 0) {
                return File.separator;
            } else {
                return path.substring(0, lastIndex + 1);
            }
        }
    }

    /**
     * The regex removes every trailing separator: "/a//" gives "/a" and "///" gives "". Null or
     * empty input gives null.
     */
    public static String trimTrailingSeparators(String path) {
        return TextUtils.isEmpty(path) ? null : path.replaceFirst("/*$", "");
    }

    /**
     * Removes every leading separator, e.g. "//a/" gives "a/".
     */
    public static String trimLeadingSeparators(String path) {
        return path.replaceFirst("^/*", "");
    }

    /**
     * Removes separators at both ends; an empty or all-separator input gives null because of
     * trimTrailingSeparators.
     */
    public static String normalizePath(String path) {
        return trimTrailingSeparators(trimLeadingSeparators(path));
    }

}
