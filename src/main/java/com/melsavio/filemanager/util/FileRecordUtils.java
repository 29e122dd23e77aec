/*
 * Helpers for file transfer records. FileNode lists are turned to and from JSON with Gson. A
 * nickname and an avatar index are generated once and then persisted in Preferences. Totals and
 * rates are computed from each node's size and finishedSize. Tags of the form CZ_FS_<type>_<value>
 * are built and taken apart. The receive directory named by AppSettings.receivePath is created and
 * opened.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.settings.AppSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class FileRecordUtils {

    /**
     * 生成文件列表字符串
     */
    public static String serializeFileList(List<FileNode> fileNodes) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<FileNode>>() {
        }.getType();
        return gson.toJson(fileNodes, type);
    }

    /**
     * 解析文件列表字符串
     */
    public static List<FileNode> parseFileList(String fileListValue) {
        // Null or empty input returns null without calling Gson. Malformed JSON is caught below
        // and also yields null, so callers must handle null in both cases.
        if (TextUtils.isEmpty(fileListValue)) {
            return null;
        }
        Gson gson = new GsonBuilder().create();
        List<FileNode> fileNodes;
        try {
            Type type = new TypeToken<List<FileNode>>() {
            }.getType();
            fileNodes = gson.fromJson(fileListValue, type);
        } catch (Exception e) {
            ErrorHandler.logException(e);
            fileNodes = null;
        }
        return fileNodes;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ErrorHandler.logException(e);
            }
        }
    }

    /**
     * 获取昵称
     */
    public static String getNickname(Context context) {
        // The nickname is created lazily. The first call generates and stores one, and later calls
        // return that same stored value.
        String nicknameValue = Preferences.getString(context, "NICKNAME_KEY", (String) null);
        if (TextUtils.isEmpty(nicknameValue)) {
            nicknameValue = generateNickname();
            Preferences.putString(context, "NICKNAME_KEY", nicknameValue);
        }
        return nicknameValue;
    }

    /**
     * 生成昵称
     */
    private static String generateNickname() {
        // Math.random() times 100, truncated, gives 0 to 99, so the result looks like the device
        // brand plus "-42".
        int random = (int) (Math.random() * 100);
        return Build.BRAND + "-" + String.valueOf(random);
    }

    /**
     * 设置昵称
     */
    public static void setNickname(Context context, String nickname) {
        // A null or empty nickname is ignored and the stored one is kept.
        if (!TextUtils.isEmpty(nickname)) {
            Preferences.putString(context, "NICKNAME_KEY", nickname);
        }
    }

    /**
     * 获取头像索引
     */
    public static int getAvatarIndex(Context context) {
        // The default of -1 marks "never stored". It falls into the range check below, just as a
        // stored index does when it no longer fits the avatar list.
        int avatarIndex = Preferences.getInt(context, "AVATAR_KEY", -1);
        int avatarCount = com.melsavio.filemanager.adapters.AvatarAdapter.avatarResIds.length;
        // An invalid index is replaced by a random one in [0, avatarCount). That index is
        // persisted, so later calls return it.
        if (avatarIndex < 0 || avatarIndex >= avatarCount) {
            avatarIndex = (int) (avatarCount * Math.random());
            Preferences.putInt(context, "AVATAR_KEY", avatarIndex);
        }
        return avatarIndex;
    }

    /**
     * 设置头像索引
     */
    public static void setAvatarIndex(Context context, int avatarIndex) {
        int avatarCount = com.melsavio.filemanager.adapters.AvatarAdapter.avatarResIds.length;
        // Out-of-range indexes are dropped silently, leaving the previous value in place.
        if (avatarIndex >= 0 && avatarIndex < avatarCount) {
            Preferences.putInt(context, "AVATAR_KEY", avatarIndex);
        }
    }

    /**
     * 判断发送状态是否全为Finished
     */
    public static boolean isAllFinished(List<FileNode> fileNodes) {
        // A null or empty list counts as all finished.
        if (fileNodes == null || fileNodes.size() == 0) {
            return true;
        }
        for (FileNode fileNode : fileNodes) {
            if (!fileNode.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算发送统计信息
     * 总大小/已传输大小/各类型数量
     */
    public static Stats computeStats(List<FileNode> fileNodes) {
        // Null or empty input returns null rather than zeroed stats, so callers must check for
        // null.
        if (fileNodes == null || fileNodes.size() == 0) {
            return null;
        }
        int typePictureCount = 0;
        int typeVideoCount = 0;
        int typeOtherCount = 0;
        long typePictureSize = 0;
        long typeVideoSize = 0;
        long typeOtherSize = 0;
        long totalSize = 0;
        long progress = 0;
        for (FileNode fileNode : fileNodes) {
            // The total adds each node's full size. The per-type sums add only finishedSize, which
            // is the amount already transferred.
            totalSize += fileNode.size;
            // Types 3 and 4 are counted separately, and every other type falls into the "other"
            // bucket.
            switch (fileNode.getType()) {
                case 3:
                    typePictureCount++;
                    typePictureSize += fileNode.finishedSize;
                    break;
                case 4:
                    typeVideoCount++;
                    typeVideoSize += fileNode.finishedSize;
                    break;
                default:
                    typeOtherCount++;
                    typeOtherSize += fileNode.finishedSize;
                    break;
            }

        }
        // usedSize is the sum of the finished bytes across all three buckets. The per-type byte
        // sums are not kept in Stats.
        progress += typePictureSize;
        progress += typeVideoSize;
        progress += typeOtherSize;

        Stats stats = new Stats();
        stats.totalSize = totalSize;
        stats.usedSize = progress;
        stats.typeThreeCount = typePictureCount;
        stats.typeFourCount = typeVideoCount;
        stats.otherCount = typeOtherCount;

        return stats;
    }

    /**
     * 统计结果
     */
    public static class Stats {
        /**
         * Sum of the full sizes of all nodes.
         */
        public long totalSize;

        /**
         * Sum of finishedSize over all nodes. It feeds the percent, speed and remaining-time
         * helpers.
         */
        public long usedSize;

        /**
         * Node counts for type 3, type 4 and all other types.
         */
        public int typeThreeCount;
        public int typeFourCount;
        public int otherCount;

        public int getPercent() {
            return FileRecordUtils.calcPercent(usedSize, totalSize);
        }

        public long getSpeed(long startTime) {
            return calcSpeed(usedSize, startTime);
        }

        public long getRemainingTime(long startTime) {
            return calcRemainingTime(usedSize, totalSize, startTime);
        }
    }

    public static int calcPercent(long current, long total) {
        int progress = 0;
        if (total == 0) {
            progress = 100;
        } else {
            // Truncates toward zero, so 250 of 1000 gives 25 and 999 of 1000 gives 99. A total of
            // 0 above is reported as 100 percent.
            progress = (int) ((double) current / total * 100);
        }
        return progress;
    }

    public static long calcSpeed(long progress, long startTime) {
        long costTime = (System.currentTimeMillis() - startTime);
        long speed = 0;
        // Speed stays 0 until more than one second has passed.
        if (costTime > 1000) {
            // costTime / 1000 is integer division, so the speed is per whole elapsed second. For
            // example, 5000 units after 2500 ms gives 5000 / 2 = 2500.
            speed = (long) ((double) progress / (costTime / 1000));
        }
        return speed;
    }

    public static long calcRemainingTime(long progress, long total, long startTime) {
        long costTime = (System.currentTimeMillis() - startTime);
        long remainingTime = 0;
        if (costTime > 1000 && progress > 0) {
            // Extrapolates linearly at the average rate so far, and the result is in the same unit
            // as the clock, milliseconds. For example, 10000 ms elapsed with 250 of 1000 done
            // gives 10000 × (4 − 1) = 30000.
            remainingTime = (long) (costTime * ((double) total / (double) progress - 1));
        }
        return remainingTime;
    }

    /**
     * Tag编码
     */
    public static String encodeTag(int type, String value) {
        // For example, type 2 and value "abc" give "CZ_FS_2_abc".
        return "CZ_FS_" + type + "_" + value;
    }

    /**
     * Tag解码
     */
    public static String decodeTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Double quotes are stripped first, so a tag that arrives wrapped in quotes still
            // decodes.
            String tmp = tag.replace("\"", "");
            if (tmp.startsWith("CZ_FS_")) {
                // The result keeps the type part, so "CZ_FS_2_abc" decodes to "2_abc". A missing
                // prefix, or nothing after it, gives null.
                String value = tmp.substring("CZ_FS_".length());
                return TextUtils.isEmpty(value) ? null : value;
            }
        }
        return null;
    }

    /**
     * Tag是否已编码
     */
    public static boolean isTagged(String tag) {
        return !TextUtils.isEmpty(decodeTag(tag));
    }

    public static int parseTagIndex(String tag) {
        String decodeTag = decodeTag(tag);
        if (!TextUtils.isEmpty(decodeTag)) {
            // The type is the text before the first underscore of the decoded tag.
            int pos = decodeTag.indexOf("_");
            if (pos >= 0) {
                String indexStr = decodeTag.substring(0, pos);
                // Only an all-digit type is parsed, so "2_abc" gives 2. An empty or non-numeric
                // type, or no underscore, gives -1.
                return TextUtils.isEmpty(indexStr) || !TextUtils.isDigitsOnly(indexStr) ? -1 : Integer.parseInt(indexStr);
            }
        }
        return -1;
    }

    /**
     * 打开接收目录
     */
    public static void openDownloadDir(Context context) {
        // The directory is created first so that the folder being opened exists.
        ensureDownloadDir();
        IntentHelper.openFolderUri(context, Uri.parse(AppSettings.receivePath));
    }

    /**
     * 确保接收目录存在
     */
    public static void ensureDownloadDir() {
        File receiveFile = new File(AppSettings.receivePath);
        if (!receiveFile.exists()) {
            // mkdirs also creates any missing parent directories.
            receiveFile.mkdirs();
        }
    }

    public static String parseTagValue(String tag) {
        String decodeTag = decodeTag(tag);
        if (!TextUtils.isEmpty(decodeTag)) {
            int pos = decodeTag.indexOf("_");
            if (pos >= 0) {
                // Everything after the first underscore is returned, so "2_a_b" gives "a_b".
                return decodeTag.substring(pos + 1);
            }
        }
        return null;
    }

    public static void finishAll(List<FileNode> fileNodes) {
        if (fileNodes != null) {
            for (FileNode fileNode : fileNodes) {
                // Marks every node finished. A null list is a no-op.
                fileNode.markFinished();
            }
        }
    }

}
