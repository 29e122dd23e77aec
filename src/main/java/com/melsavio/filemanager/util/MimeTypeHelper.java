/*
 * Maps file-name extensions to a category, a MIME type and an icon base name, using a properties
 * resource that is parsed into a shared map. Public lookups call loadMimeTypes while the map is
 * still null; that method is synchronized and checks again, and the field is volatile, so
 * concurrent first calls parse the file once it loads successfully and readers only ever see a
 * complete map. Lookups lowercase the extension with Locale.ROOT before searching, so keys in the
 * resource must be lowercase to be found. getIconName adds a size suffix chosen by
 * ScreenUtils.layoutMode.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class MimeTypeHelper {
    private static volatile Map<String, MimeTypeInfo> mimeTypeMap;
    /**
     * Top-level types whose subtype is replaced with a wildcard during loading.
     */
    public static final List<String> mediaCategories = new ArrayList(Arrays.asList("audio", "video"));

    public MimeTypeHelper() {
    }

    /**
     * Returns the string FOLDER for a directory; for any other item it returns the mapped MIME
     * type of its name, or null when the name has no extension or the extension is unknown.
     */
    public static final String getMimeIcon(Context context, FileItem fileItem) {
        if (mimeTypeMap == null) {
            loadMimeTypes();
        }

        return fileItem.isDirectory() ? MimeTypeHelper.MimeCategory.FOLDER.toString() : getMimeTypeOf(fileItem);
    }

    public static final MimeTypeHelper.MimeCategory getCategory(String path) {
        if (mimeTypeMap == null) {
            loadMimeTypes();
        }

        return lookupCategory(path);
    }

    public static synchronized void loadMimeTypes() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();

        // Checked again under the lock so that a thread which waited does not parse the file a
        // second time.
        if (mimeTypeMap == null) {
            try {
                Properties properties = new Properties();
                InputStream in = context.getResources().openRawResource(R.raw.mime_types);
                try {
                    properties.load(in);
                } finally {
                    // Closed in finally, so the stream is released even when parsing throws.
                    in.close();
                }
                Map<String, MimeTypeInfo> map = new HashMap(properties.size());
                Enumeration<Object> enumeration = properties.keys();

                while (enumeration.hasMoreElements()) {
                    try {
                        String key = (String) enumeration.nextElement();
                        String value = properties.getProperty(key);
                        String values[] = value.split("\\|");
                        MimeTypeInfo mimeTypeInfo = new MimeTypeInfo();
                        // valueOf throws for an unknown category name, and a value with fewer than
                        // three fields throws when indexed; in either case only that entry is
                        // dropped.
                        mimeTypeInfo.category = MimeTypeHelper.MimeCategory.valueOf(values[0].trim());
                        String mimeType = values[1].trim();
                        if (!mimeType.contains("/")) {
                            mimeTypeInfo.mimeType = mimeType;
                        } else {
                            String category = mimeType.substring(0, mimeType.indexOf("/"));
                            if (mediaCategories.contains(category)) {
                                mimeTypeInfo.mimeType = category + "/*";
                            } else {
                                mimeTypeInfo.mimeType = mimeType;
                            }
                        }
                        mimeTypeInfo.drawable = values[2].trim();
                        map.put(key, mimeTypeInfo);
                    } catch (Exception e) {
                        // malformed entries are skipped
                    }
                }
                // The map is published only after every entry is in it, so readers that take no
                // lock never see it half-built.
                mimeTypeMap = map;
            } catch (Exception e) {
                // A failure to open or read the resource leaves the map null, so the next lookup
                // tries to load it again.
                Log.e("MimeTypeHelper", "Fail to load mime types raw file.", e);
            }

        }
    }

    private static final String getMimeTypeOf(FileItem fileItem) {
        return lookupMimeType(fileItem.getName());
    }

    /**
     * Reads mimeTypeMap without loading it, so the map must already be loaded, as getMimeIcon
     * ensures before calling here.
     */
    private static final String lookupMimeType(String name) {
        String ext = FileUtils.getFileExtension(name);
        if (ext == null) {
            return null;
        } else {
            MimeTypeHelper.MimeTypeInfo mimeTypeInfo = (MimeTypeHelper.MimeTypeInfo)mimeTypeMap.get(ext.toLowerCase(Locale.ROOT));
            return mimeTypeInfo == null ? null : mimeTypeInfo.mimeType;
        }
    }

    /**
     * Returns NONE when the name has no extension or the extension has no entry.
     */
    private static final MimeTypeHelper.MimeCategory lookupCategory(String name) {
        String ext = FileUtils.getFileExtension(name);
        if (ext == null) {
            return MimeTypeHelper.MimeCategory.NONE;
        } else {
            if (mimeTypeMap == null) {
                loadMimeTypes();
            }

            MimeTypeHelper.MimeTypeInfo mimeTypeInfo = (MimeTypeHelper.MimeTypeInfo)mimeTypeMap.get(ext.toLowerCase(Locale.ROOT));
            return mimeTypeInfo == null ? MimeTypeHelper.MimeCategory.NONE : mimeTypeInfo.category;
        }
    }

    /**
     * Gives the entry's drawable, or file when there is no extension or no entry, and passes
     * either one through withSizeSuffix.
     */
    public static String getIconName(String filename) {
        String ext = FileUtils.getFileExtension(filename);
        if (ext == null) {
            return withSizeSuffix("file");
        } else {
            if (mimeTypeMap == null) {
                loadMimeTypes();
            }

            MimeTypeHelper.MimeTypeInfo mimeTypeInfo = (MimeTypeHelper.MimeTypeInfo)mimeTypeMap.get(ext.toLowerCase(Locale.ROOT));
            return mimeTypeInfo == null ? withSizeSuffix("file") : withSizeSuffix(mimeTypeInfo.drawable);
        }
    }

    /**
     * layoutMode 0 selects _small and every other value selects _large, so file becomes file_small
     * or file_large.
     */
    public static String withSizeSuffix(String iconName) {
        switch(ScreenUtils.layoutMode) {
            case 0:
                return iconName + "_small";
            case 1:
                return iconName + "_large";
            default:
                return iconName + "_large";
        }
    }

    /**
     * Constant names must match the first field of each resource entry exactly, because loading
     * resolves them with valueOf.
     */
    public static enum MimeCategory {
        NONE,
        SYSTEM,
        APP,
        BINARY,
        TEXT,
        COMMONTEXT,
        DOCUMENT,
        EBOOK,
        MAIL,
        COMPRESS,
        EXEC,
        DATABASE,
        FONT,
        IMAGE,
        AUDIO,
        VIDEO,
        EXTRAVIDEO,
        SECURITY,
        BT,
        FOLDER,
        WINDOWS_EXEC,
        SH,
        PACKAGE,
        COMPOUNDFILE,
        ENGINEERINGFILE,
        OFFICEFILE,
        DEVELOPMENTFILE,
        SUBTITLEFILE,
        MIRROR,
        SYMBOLIC,
        VCF,
        VCS;

        private MimeCategory() {
        }
    }

    /**
     * Holds one parsed resource entry; equals and hashCode cover all three fields, and a null
     * field equals only null.
     */
    private static class MimeTypeInfo {
        public MimeTypeHelper.MimeCategory category;
        public String mimeType;
        public String drawable;

        MimeTypeInfo() {
        }

        public int hashCode() {
            int result = 31 + (this.category == null ? 0 : this.category.hashCode());
            result = 31 * result + (this.drawable == null ? 0 : this.drawable.hashCode());
            result = 31 * result + (this.mimeType == null ? 0 : this.mimeType.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj == null) {
                    return false;
                } else if (this.getClass() != obj.getClass()) {
                    return false;
                } else {
                    MimeTypeHelper.MimeTypeInfo other = (MimeTypeHelper.MimeTypeInfo)obj;
                    if (this.category != other.category) {
                        return false;
                    } else {
                        if (this.drawable == null) {
                            if (other.drawable != null) {
                                return false;
                            }
                        } else if (!this.drawable.equals(other.drawable)) {
                            return false;
                        }

                        if (this.mimeType == null) {
                            if (other.mimeType != null) {
                                return false;
                            }
                        } else if (!this.mimeType.equals(other.mimeType)) {
                            return false;
                        }

                        return true;
                    }
                }
            } else {
                return true;
            }
        }

        public String toString() {
            return "MimeTypeInfo [mCategory=" + this.category + ", mMimeType=" + this.mimeType + ", mDrawable=" + this.drawable + "]";
        }
    }
}
