/*
 * Builds the list of storage volumes shown to the user by calling StorageManager and volume
 * methods that are not public API through reflection, and records removable external roots in
 * AppSettings.pathIcons for the path checks at the end. getStorageVolumes walks getVolumeList,
 * skips removed or badly removed volumes, names each one and filters by channel; on Android M and
 * later it then matches entries against getMountedVolumes by name to copy the encrypted flag.
 * Reflective calls go through two helpers that swallow every exception and return null. The lookup
 * methods see only roots already put into pathIcons, which getStorageVolumes fills.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.StoragePath;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageVolumes {

    /**
     * Calls getVolumes on the manager and keeps only volumes whose getType returns 0 and whose
     * getState returns 2; each kept volume becomes a StoragePath marked mounted, with isUsb read
     * from its disk when there is one. When getVolumes yields null the list is empty.
     */
    public static List<StoragePath> getMountedVolumes(StorageManager storageManager)
    {
        List volumeList = (List)invokeNoArgMethod(storageManager,"getVolumes");
        List<StoragePath> mountedVolumes = new ArrayList<>();
        if(volumeList != null)
        {
            mountedVolumes = new ArrayList<>(volumeList.size());
            for(Object volume:volumeList)
            {
                int type = (int)invokeNoArgMethod(volume,"getType");
                if(type != 0)
                {
                    continue;
                }
                int state = (int)invokeNoArgMethod(volume,"getState");
                if(state != 2)
                {
                    continue;
                }
                File path = (File)invokeNoArgMethod(volume,"getPath");
                if(path != null)
                {
                    String pathString = path.getAbsolutePath();
                    String description = (String)invokeNoArgMethod(volume,"getDescription");
                    String uuid = (String)invokeNoArgMethod(volume,"getFsUuid");
                    Object disk = invokeNoArgMethod(volume,"getDisk");
                    boolean isUsb = false;
                    if(disk != null)
                    {
                        isUsb = (boolean)invokeNoArgMethod(disk,"isUsb");
                    }
                    StoragePath storagePath = new StoragePath(pathString, pathString, description, uuid, "",true,isUsb);
                    storagePath.volumeName = Environment.MEDIA_MOUNTED;
                    mountedVolumes.add(storagePath);
                }
            }
        }
        return mountedVolumes;
    }

    public static List<StoragePath> getStorageVolumes(Context context)
    {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StoragePath> storagePaths = new ArrayList<>();

        Object[] volumes = (Object[])invokeNoArgMethod(storageManager,"getVolumeList");
        if(volumes != null)
        {
            for(Object volume:volumes)
            {
                String path = (String)invokeNoArgMethod(volume,"getPath");
                // The state is looked up by path through the manager's getVolumeState rather than
                // read from the volume object.
                String state = (String)invokeSingleArgMethod(storageManager,"getVolumeState",path, String.class);

                if (Environment.MEDIA_BAD_REMOVAL.equals(state) || Environment.MEDIA_REMOVED.equals(state))
                    continue;
                Boolean isRemovable = (Boolean)invokeNoArgMethod(volume,"isRemovable");
                Boolean isEmulated = (Boolean)invokeNoArgMethod(volume,"isEmulated");
                String description;
                // From Jelly Bean on, the code calls the getDescription variant that takes a
                // Context; older versions use the no-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    description = (String) invokeSingleArgMethod(volume,"getDescription",context, Context.class);
                }
                else
                {
                    description = (String)invokeNoArgMethod(volume,"getDescription");
                }
                String userLable = (String)invokeNoArgMethod(volume,"getUserLabel");
                String fsUUID = (String)invokeNoArgMethod(volume,"getUuid");

                // removable, non-emulated volumes are recorded as external storage roots
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        isRemovable && !isEmulated && (path.contains("sdcard")||
                        (description !=null && description.toLowerCase().contains("sd card"))
                         ||Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ))
                {
                    // Keys are the filesystem UUID plus a colon and values are the root path; from
                    // M on, every removable non-emulated volume qualifies, with or without sdcard
                    // in its path or description.
                    AppSettings.pathIcons.put(fsUUID+":",path);
                }
                String name = resolveVolumeDescription(context, path, userLable, fsUUID, description, isRemovable, isEmulated);
                StoragePath storagePath = new StoragePath(path,path,name,fsUUID,"",isRemovable);
                storagePath.volumeName = state;
                // on the letv_tv channel only readable paths are listed
                String channel = context.getString(R.string.umeng_channel);
                if ((!channel.equals("letv_tv") || new File(path).canRead())){
                    storagePaths.add(storagePath);
                }
            }
        }
        // Entries are matched by name, and a match copies mountedVolume.encrypted onto the listed
        // entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             List<StoragePath> mountedVolumes = getMountedVolumes(storageManager);
             for (StoragePath storagePath:storagePaths){
                 for(StoragePath mountedVolume:mountedVolumes){
                     if (storagePath.name.equals(mountedVolume.name)){
                         storagePath.encrypted = mountedVolume.encrypted;
                     }
                 }
             }
        }
        return storagePaths;
    }

    /**
     * getDeclaredMethod finds only methods declared on the runtime class itself, not inherited
     * ones; any failure, including a missing method or one that throws, returns null.
     */
    private static Object invokeNoArgMethod(Object target,String method)
    {
        Class targetClass = target.getClass();
        Object result = null;
        try {
            Method methodInst = targetClass.getDeclaredMethod(method);
            result =  methodInst.invoke(target);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same as invokeNoArgMethod with one argument, whose parameter type must be exactly argClass.
     */
    private static Object invokeSingleArgMethod(Object target,String method,Object arg, Class<? extends Object> argClass)
    {
        Class targetClass = target.getClass();
        Object result = null;
        try {
            Method methodInst = targetClass.getDeclaredMethod(method,argClass);
            result =  methodInst.invoke(target, arg);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Internal storage that is not removable but is emulated gets the main_storage label;
     * otherwise an empty description falls back to the name FileUtils.getFileName takes from the
     * path.
     */
    private static String resolveVolumeDescription(Context context, String path, String userLabel, String fsUUID, String description, boolean isRemovable, boolean isEmulated) {
        if (!isRemovable && isEmulated) {
            description = context.getString(R.string.main_storage);
        } else if (TextUtils.isEmpty(description)) {
            description = FileUtils.getFileName(path);
        }
        return description;
    }


    /**
     * True when the path starts with any recorded external root; an empty pathIcons map gives
     * false.
     */
    public static boolean isInExternalStorage(String path) {
        for (Map.Entry<String, String> iconPath : AppSettings.pathIcons.entrySet()) {
            if (path.startsWith(iconPath.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first recorded root that prefixes the path, in the map's iteration order, or
     * null.
     */
    public static String getExternalStoragePrefix(String path) {
        for (Map.Entry<String, String> iconPath : AppSettings.pathIcons.entrySet()) {
            if (path.startsWith(iconPath.getValue())) {
                return iconPath.getValue();
            }
        }

        return null;
    }

    /**
     * Exact string match against the recorded roots, so a path with a trailing slash is not equal
     * to its root.
     */
    public static boolean isExternalStorageRoot(String path) {
        for (Map.Entry<String, String> iconPath : AppSettings.pathIcons.entrySet()) {
            if (path.equals(iconPath.getValue())) {
                return true;
            }
        }

        return false;
    }
}
