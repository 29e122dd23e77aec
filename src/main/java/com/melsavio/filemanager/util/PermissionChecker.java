/*
 * Checks file items against per-operation rules and throws a PreviewException carrying the
 * localized message for the operation code (1 copy to 5 write) when a rule fails. The list
 * variants apply the single-item check to each item, either rethrowing or turning the first
 * failure into false. isCategoryConsistent compares every clipboard item's category with an
 * expected one.
 */
package com.melsavio.filemanager.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filepreview.utils.PreviewException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionChecker {

    @SuppressLint("UseSparseArrays")
    final static Map<Integer, Integer> errorMessages = new HashMap<>();

    // keys: 1 copy, 2 move, 3 delete, 4 read, 5 write
    static {
        errorMessages.put(1, R.string.error_no_copy_permission);
        errorMessages.put(2, R.string.error_no_move_permission);
        errorMessages.put(3, R.string.error_no_delete_permission);
        errorMessages.put(4, R.string.error_no_read_permission);
        errorMessages.put(5, R.string.error_no_write_permission);
    }

    public static void checkPermission(FileItem item, int mode) throws Exception {
        // The message is looked up before anything else, so mode must be a key from 1 to 5. Any
        // other value yields a null Integer whose unboxing throws NullPointerException.
        String errMessage = ResourceUtils.getStringRes(errorMessages.get(mode));
        if (item == null) {
            throw new PreviewException(errMessage);
        }
        // A null item fails for every mode; modes 4 and 5 check nothing beyond non-null.
        switch (mode) {
            case 1:
                if (!item.isSortable()) {
                    throw new PreviewException(errMessage);
                }
                break;
            case 2:
                if (!item.isSearchable()) {
                    throw new PreviewException(errMessage);
                }
                break;
            case 3:
                if (!item.isShareable()) {
                    throw new PreviewException(errMessage);
                }
                break;
        }
    }

    public static void checkPermissions(List<FileItem> items, int mode) throws Exception {
        // A null or empty list passes; otherwise the first failing item's exception propagates and
        // later items are not checked.
        if (items != null && items.size() > 0) {
            for (FileItem item : items) {
                checkPermission(item, mode);
            }
        }
    }

    /**
     * Returns true for a null or empty list, matching checkPermissions.
     */
    public static boolean hasPermissions(List<FileItem> items, int mode) {
        if (items != null && items.size() > 0) {
            for (FileItem item : items) {
                try {
                    checkPermission(item, mode);
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void checkCategory(Context context, int category) throws Exception {
        if (!isCategoryConsistent(category)) {
            throw new PreviewException(context.getString(R.string.error_category_inconsistency, MediaScanner.getCategoryName(category)));
        }
    }

    public static boolean isCategoryConsistent(int category) {
        // An empty clipboard counts as consistent.
        for (FileItem item : Clipboard.getItems()) {
            if (MediaScanner.getCategoryCode(item.getAccessType()) != category) {
                return false;
            }
        }
        return true;
    }
}
