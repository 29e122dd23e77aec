/*
 * Sorts file lists by name, size, date or type in ascending or descending order, and keeps the
 * chosen order in preferences, both globally and per media category. Every comparator extends
 * AbstractComparator, which puts directories before files, hands other pairs to compareItems and
 * negates the result for descending mode. Because of that negation, directories end up after files
 * in descending order. A list whose first item is an album is always sorted by child count,
 * largest first, whatever type and mode are requested.
 */
package com.melsavio.filemanager.util;

import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.FileItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sorter {

    public enum SortType { NAME, SIZE, DATE, TYPE }
    public enum SortMode { ASCENDING, DESCENDING }

    private static class TypeComparator extends AbstractComparator {
        public TypeComparator(SortMode mode) {
            super(mode);
        }

        @Override
        protected int compareItems(FileItem item1, FileItem item2) {
            // Orders by subtitle text using a Chinese-locale collator, and breaks ties by icon
            // resource id. Any exception is logged and the pair counts as equal.
            int cp = 0;
            try {
                cp = Collator.getInstance(Locale.CHINA).compare(item1.getSubtitle(), item2.getSubtitle());
                if (cp == 0) {
                    cp = item1.getIconRes() - item2.getIconRes();
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
            return cp;
        }
    }

    /**
     * Compares two items by their modification dates
     */
    private static class DateComparator extends AbstractComparator {
        public DateComparator (SortMode mode) {
            super(mode);
        }

        @Override
        protected int compareItems(FileItem item1, FileItem item2) {
            int cp = 0;
            try {
                // Wrapping the millisecond values in Date gives the same order as comparing the
                // two longs.
                Date date1 = new Date(item1.getModifiedTime());
                Date date2 = new Date(item2.getModifiedTime());

                return date1.compareTo(date2);
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }

            return cp;
        }
    }

    /**
     * Compares two items by using their size values
     */
    private static class SizeComparator extends AbstractComparator {
        public SizeComparator (SortMode mode) {
            super(mode);
        }

        @Override
        protected int compareItems(FileItem item1, FileItem item2) {
            int cp = 0;
            try {
                // Directories are ordered by name instead of size
                if (item1.isDirectory()) {
                    cp = Collator.getInstance(Locale.CHINA).compare(item1.getName(), item2.getName());
                } else if (item1.getSize() != item2.getSize()) {
                    // Returns ±1 instead of the difference, which is a long and could overflow
                    // int.
                    cp = item1.getSize() > item2.getSize()? +1 : -1;
                } else {
                    cp = 0;
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
            return cp;
        }
    }

    /**
     * Compares two items by using their names
     */
    private static class NaturalNameComparator extends AbstractComparator {
        public NaturalNameComparator(SortMode mode) {
            super(mode);
        }

        @Override
        protected int compareItems(FileItem item1, FileItem item2) {
            // Example: file2 against file10 finds each number at index 4 after the same prefix
            // "file". 2 < 10 gives a negative result, whereas plain collation would put file10
            // first. The loop moves on while numbers are equal. It stops once the numbers sit at
            // different positions, the text before them differs, or the second name has no more
            // numbers. It then falls back to collating the whole names.
            String str1 = item1.getName();
            String str2 = item2.getName();

            // this pattern should match all digits in a string
            // surrounded by any number of normal characters
            String pattern = "\\D*(\\d+)\\D*";

            try {
                // create matchers for each string
                Matcher m1 = Pattern.compile(pattern).matcher(str1);
                Matcher m2 = Pattern.compile(pattern).matcher(str2);

                // if each string has a number in it
                int last_index1 = 0;
                int last_index2 = 0;
                while (m1.find()) {
                    String per_num_str1 = m1.group(1);
                    if (m2.find()) {
                        String per_num_str2 = m2.group(1);

                        // The prefix compared is the whole name before this number, so a later
                        // pair is compared only when all earlier text, digits included, matches
                        // exactly.
                        last_index1 = m1.start(1);
                        last_index2 = m2.start(1);

                        if (last_index1 == last_index2) {
                            boolean regionSame = true;
                            String sub1 = str1.substring(0, last_index1);
                            String sub2 = str2.substring(0, last_index2);
                            if (!(sub1.equals(sub2))) {
                                regionSame = false;
                            }

                            if (regionSame) {
                                // the text before both numbers is the same
                                long num1 = Long.parseLong(per_num_str1);
                                long num2 = Long.parseLong(per_num_str2);

                                // compare two extracted integers
                                if (num1 != num2) {
                                    return Long.compare(num1, num2);
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        // first has a number, second doesn't
                        break;
                    }
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
            return Collator.getInstance(Locale.CHINA).compare(str1, str2);
        }
    }

    /**
     * Compares two albums by their child counts
     */
    private static class CountComparator extends AbstractComparator {
        public CountComparator (SortMode mode) {
            super(mode);
        }

        @Override
        protected int compareItems(FileItem item1, FileItem item2) {
            int cp = 0;
            try {
                // Non-album items throw ClassCastException here. That is logged and the pair
                // counts as equal.
                cp = (((AlbumItem) item1).childCount == ((AlbumItem) item2).childCount) ? 0
                        : ((((AlbumItem) item1).childCount > ((AlbumItem) item2).childCount) ? +1 : -1);
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
            return cp;
        }
    }

    /**
     * Abstract Comparator class. This allows us to use the same {@link #compare(Object, Object)}
     * method but call a different method to compare the items
     */
    protected static abstract class AbstractComparator implements Comparator {
        // ascending or descending order
        protected SortMode mode;
        /**
         * Returns the ascending order of two items that are both directories or both files.
         */
        protected abstract int compareItems (FileItem item1, FileItem item2);

        public AbstractComparator(SortMode mode) {
            this.mode = mode;
        }

        /**
         * Descending mode also negates the directory rule, so in that mode files come before
         * directories.
         */
        public int compareWithOrder(FileItem item1, FileItem item2) {
            int cp;
            if (item1.isDirectory() && !item2.isDirectory()) {
                // first item comes first
                cp = -1;
            } else if (item2.isDirectory() && !item1.isDirectory()) {
                // second item comes first
                cp = +1;
            } else {
                cp = compareItems(item1, item2);
            }
            // adjust the order of comparison based on if descending
            // or ascending mode is used
            switch (mode) {
                case ASCENDING:
                    // keep value as is
                    break;
                case DESCENDING:
                    // reverse value so that the order is descending
                    cp = -cp;
                    break;
            }
            return cp;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator casts, so any element that is not a FileItem throws
            // ClassCastException.
            FileItem item1 = (FileItem) o1;
            FileItem item2 = (FileItem) o2;
            return compareWithOrder(item1, item2);
        }
    }

    /**
     * Defaults to NAME when nothing is stored. A stored string that is not a SortType name makes
     * valueOf throw IllegalArgumentException, which is not caught here.
     */
    public static SortType getSortType() {
        return SortType.valueOf(PreferenceUtils.getStringMigrated(FileManagerApplication.getInstance(),
                "SORT_TYPE", SortType.NAME.toString()));
    }

    public static SortMode getSortMode() {
        return SortMode.valueOf(PreferenceUtils.getStringMigrated(FileManagerApplication.getInstance(),
                "SORT_MODE", SortMode.ASCENDING.toString()));
    }

    public static void setSortType(Context context, SortType type) {
        PreferenceUtils.setString(context, "SORT_TYPE", type.toString());
    }

    public static void setSortMode(Context context, SortMode mode) {
        PreferenceUtils.setString(context, "SORT_MODE", mode.toString());
    }

    /**
     * Null lists and lists with fewer than two items are left untouched. Any exception raised
     * during sorting is logged and not rethrown.
     */
    public static void sort(List<FileItem> items, SortType sortType, SortMode sortMode) {
        if (items != null && items.size() >= 2) {
            try {
                // Only the first item is checked, and album lists ignore both sortType and
                // sortMode.
                if (items.get(0) instanceof AlbumItem) {
                    Collections.sort(items, new CountComparator(SortMode.DESCENDING));
                } else {
                    switch (sortType) {
                        case NAME:
                            Collections.sort(items, new NaturalNameComparator(sortMode));
                            break;
                        case SIZE:
                            Collections.sort(items, new SizeComparator(sortMode));
                            break;
                        case DATE:
                            Collections.sort(items, new DateComparator(sortMode));
                            break;
                        case TYPE:
                            Collections.sort(items, new TypeComparator(sortMode));
                            break;
                        default:
                            Collections.sort(items, new NaturalNameComparator(sortMode));
                            break;
                    }
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
        }
    }

    /**
     * Looks up the category's stored type and mode and sorts with them. An unknown category throws
     * before any sorting happens.
     */
    public static void sortByCategory(List<FileItem> items, Context context, int category) {
        SortType sortType = getCategorySortType(context, category);
        SortMode sortMode = getCategorySortMode(context, category);
        sort(items, sortType, sortMode);
    }

    /**
     * Categories 1 to 6 map to image, audio, video (3 and 4 share this), document and apk keys.
     * Any other value throws RuntimeException. DATE is the default when nothing is stored.
     */
    public static SortType getCategorySortType(Context context, int category) {
        String key = "";
        switch (category) {
            case 1:
                key = "SORT_TYPE_IMAGE";
                break;
            case 2:
                key = "SORT_TYPE_AUDIO";
                break;
            case 3:
            case 4:
                key = "SORT_TYPE_VIDEO";
                break;
            case 5:
                key = "SORT_TYPE_DOC";
                break;
            case 6:
                key = "SORT_TYPE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        return SortType.valueOf(PreferenceUtils.getStringMigrated(context,
                key, SortType.DATE.toString()));
    }

    /**
     * Uses the same category mapping as the type getter, with DESCENDING as the default.
     */
    public static SortMode getCategorySortMode(Context context, int category) {
        String key = "";
        switch (category) {
            case 1:
                key = "SORT_MODE_IMAGE";
                break;
            case 2:
                key = "SORT_MODE_AUDIO";
                break;
            case 3:
            case 4:
                key = "SORT_MODE_VIDEO";
                break;
            case 5:
                key = "SORT_MODE_DOC";
                break;
            case 6:
                key = "SORT_MODE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        return SortMode.valueOf(PreferenceUtils.getStringMigrated(context,
                key, SortMode.DESCENDING.toString()));
    }

    /**
     * The string is stored as given. A value that is not a SortType name later makes
     * getCategorySortType throw.
     */
    public static void setCategorySortType(Context context, int category, String type) {
        String key = "";
        switch (category) {
            case 1:
                key = "SORT_TYPE_IMAGE";
                break;
            case 2:
                key = "SORT_TYPE_AUDIO";
                break;
            case 3:
            case 4:
                key = "SORT_TYPE_VIDEO";
                break;
            case 5:
                key = "SORT_TYPE_DOC";
                break;
            case 6:
                key = "SORT_TYPE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        PreferenceUtils.setString(context, key, type);
    }

    /**
     * The string is stored without checks. A value that is not a SortMode name later makes
     * getCategorySortMode throw.
     */
    public static void setCategorySortMode(Context context, int category, String mode) {
        String key = "";
        switch (category) {
            case 1:
                key = "SORT_MODE_IMAGE";
                break;
            case 2:
                key = "SORT_MODE_AUDIO";
                break;
            case 3:
            case 4:
                key = "SORT_MODE_VIDEO";
                break;
            case 5:
                key = "SORT_MODE_DOC";
                break;
            case 6:
                key = "SORT_MODE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        PreferenceUtils.setString(context, key, mode);
    }
}
