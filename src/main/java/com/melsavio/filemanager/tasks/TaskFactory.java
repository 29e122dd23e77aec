/*
 * Builds file operation tasks either from a type code with live items or from a saved Bundle.
 * createTaskFromBundle reads the task type and, for types 0 to 3, builds a decompress, compress,
 * paste or delete task only when redo is true; the non-redo helpers return null. Type 4 builds a
 * RecoverTask regardless of redo. Paths in the bundle are resolved with FileItem.fromPath,
 * unresolvable ones are dropped, and any exception while building is logged and yields null.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class TaskFactory {
    /**
     * Only type 2 builds a task here, a copy or move paste; every other type returns null.
     */
    public static FileOperationTask createTaskByType(Context context, FileOperationTask.TaskObserver lock, int type, List<FileItem> sources, FileItem target, Clipboard.OperationType operationType) {
        switch (type) {
            case 2:
                return createPasteTask(context, lock, sources, target, operationType);
            default:
                return null;
        }
    }

    public static FileOperationTask createTaskFromBundle(Context context, FileOperationTask.TaskObserver observer, Bundle bundle, boolean redo) {
        FileOperationTask task = null;
        if (bundle != null) {
            try {
                // A missing type key reads as -1 and falls to the default case, returning null.
                switch (bundle.getInt("KEY:TASK:TYPE", -1)) {
                    case 0:
                        return redo ? createDecompressTask(context, observer, bundle) : createPlaceholderTask(context, observer, bundle);
                    case 1:
                        return redo ? createCompressTask(context, observer, bundle) : createUnsupportedTask(context, observer, bundle);
                    case 2:
                        return redo ? createPasteTaskFromBundle(context, observer, bundle) : createNoopTask(context, observer, bundle);
                    case 3:
                        return redo ? createDeleteTaskFromBundle(context, observer, bundle) : createIgnoredTask(context, observer, bundle);
                    case 4:
                        // Type 4 ignores the redo flag.
                        return createTaskFromList(context, observer, bundle);
                    default:
                        return task;
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
        }
        return task;
    }

    private static FileOperationTask createPlaceholderTask(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        return null;
    }

    private static FileOperationTask createDecompressTask(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        DecompressTask decompressTask = null;
        FileItem src = FileItem.fromPath(bundle.getString("KEY:SINGLE:SRC"));
        FileItem dst = FileItem.fromPath(bundle.getString("KEY:SINGLE:DST"));
        // Both paths must resolve; a missing password key passes null to the task.
        if (!(src == null || dst == null)) {
            decompressTask = new DecompressTask(context, observer, src, dst, bundle.getString("KEY:COMPRESS:PASS", null));
        }
        return decompressTask;
    }

    private static FileOperationTask createUnsupportedTask(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        return null;
    }

    private static FileOperationTask createCompressTask(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        String[] paths = bundle.getStringArray("KEY:MULTI:SRC");
        List<FileItem> files = new ArrayList<>();
        // Throws if the source array is missing from the bundle; createTaskFromBundle then logs it
        // and returns null.
        for (String path : paths) {
            FileItem file = FileItem.fromPath(path);
            if (file != null) {
                files.add(file);
            }
        }
        FileItem target = FileItem.fromPath(bundle.getString("KEY:SINGLE:DST"));
        // Needs at least one resolvable source and a resolvable target.
        if (files.size() == 0 || target == null) {
            return null;
        }
        // Compress type defaults to 0 and way to 2 when absent from the bundle.
        return new CompressTask(context, observer, files, target, bundle.getString("KEY:COMPRESS:PASS", null), bundle.getInt("KEY:COMPRESS:TYPE", 0), bundle.getInt("KEY:COMPRESS:WAY", 2));
    }

    private static FileOperationTask createNoopTask(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        return null;
    }

    private static FileOperationTask createPasteTaskFromBundle(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        boolean flag = false;
        String[] paths = bundle.getStringArray("KEY:MULTI:SRC");
        List<FileItem> files = new ArrayList<>();
        for (String path : paths) {
            FileItem file = FileItem.fromPath(path);
            if (file != null) {
                files.add(file);
            }
        }
        // The paste type is stored as an enum ordinal; a missing key reads as 0 and gives the
        // first OperationType.
        Clipboard.OperationType operationType = Clipboard.OperationType.values()[bundle.getInt("KEY:PASTE:TYPE")];
        FileItem dstDirectory = FileItem.fromPath(bundle.getString("KEY:SINGLE:DST"));
        if (files.size() == 0 || dstDirectory == null) {
            return null;
        }
        // The command-stack flag defaults to false when absent.
        boolean isFromCmdStack = bundle.getBoolean("KEY:IS:FROM:CMD:STACK", false);
        // The last task argument is true when either the destination or the first source is marked
        // selectedForAction.
        if (dstDirectory.selectedForAction) {
            flag = true;
        } else if (files.get(0).selectedForAction) {
            flag = true;
        }
        return new CopyMoveTask(context, observer, files, dstDirectory, operationType, isFromCmdStack, flag);
    }

    private static FileOperationTask createPasteTask(Context context, FileOperationTask.TaskObserver observer, List<FileItem> sources, FileItem dstItem, Clipboard.OperationType operationType) {
        // An empty source list or a null destination yields no task.
        if (sources.size() == 0 || dstItem == null) {
            return null;
        }
        // Same selection flag as the bundle path: the destination's flag first, then the first
        // source's.
        return new CopyMoveTask(context, observer, sources, dstItem, operationType, false, dstItem.selectedForAction ? true : ((FileItem) sources.get(0)).selectedForAction);
    }

    private static FileOperationTask createIgnoredTask(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        return null;
    }

    private static FileOperationTask createDeleteTaskFromBundle(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        int deleteType = bundle.getInt("KEY:DELETE:TYPE");
        List<FileItem> files = new ArrayList<>();
        // Delete type 2 deletes every child of the recycle folder, including hidden ones, instead
        // of the paths in the bundle.
        if (2 == deleteType) {
            try {
                files = FileItem.fromPath(AppSettings.recyclePath).listChildren(true);
            } catch (Exception exception) {
                // 垃圾箱的文件列表获取报错，这里不用理会
                ErrorHandler.logException(exception);
            }
        } else {
            String[] paths = bundle.getStringArray("KEY:MULTI:SRC");
            // Cloud files are batched: up to 20 paths joined by "|" into one item
            String tmp = "";
            int count = 0;
            for (String path : paths) {
                if (path.startsWith("360cloudfile://")) {
                    if (count == 0) {
                        tmp = path;
                    } else {
                        path = CloudFile.getPathFromUri(path);
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        } else {
                            tmp = tmp + "|" + path;
                        }
                    }
                    count++;
                    // With 45 cloud paths, two full batches of 20 are added here and the last 5
                    // are added after the loop.
                    if (count == 20) {
                        FileItem file = FileItem.fromPath(tmp);
                        if (file != null) {
                            files.add(file);
                        }
                        tmp = "";
                        count = 0;
                    }
                } else {
                    FileItem file2 = FileItem.fromPath(path);
                    if (file2 != null) {
                        files.add(file2);
                    }
                }
            }
            // Adds the final cloud batch when it holds fewer than 20 paths.
            if (!TextUtils.isEmpty(tmp)) {
                FileItem file3 = FileItem.fromPath(tmp);
                if (file3 != null) {
                    files.add(file3);
                }
            }
        }
        // files is null only when the recycle folder listing returned null; a failed listing
        // leaves an empty list and still builds a task.
        return files == null ? null : new DeleteTask(context, observer, files, deleteType);
    }

    private static FileOperationTask createTaskFromList(Context context, FileOperationTask.TaskObserver observer, Bundle bundle) {
        List<FileItem> files = new ArrayList<>();
        for (String p : bundle.getStringArray("KEY:MULTI:SRC")) {
            FileItem file = FileItem.fromPath(p);
            if (file != null) {
                files.add(file);
            }
        }
        // Builds a recover task even when no path resolved, passing an empty list.
        return new RecoverTask(context, observer, files);
    }
}
