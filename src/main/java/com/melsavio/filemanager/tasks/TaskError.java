/*
 * Keeps failed task reports in one preference string so they can be shown later. Each TaskError
 * becomes a record whose fields are joined by an inner separator, records are joined by an outer
 * separator, and appendError, loadErrors and clearErrors read and rewrite that single value.
 * parseError accepts records with three to five fields, filling defaults for the optional ones.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskError {
    private static final String KEY_PREF_TASK_ERRORS = "pref_key_task_erros";
    private static final String OUTTER_TE_FIELD_SEPARATOR = "#TE-OUTER_SEP#";
    private static final String TE_FIELD_SEPARATOR = "#TE-INNER_SEP#";
    public final String title;
    public final String detail;
    public final int errorCode;
    public final int extraCode;
    /**
     * Default icon, also used by parseError when a record has no valid icon field.
     */
    private int iconResId = R.drawable.folder_large;

    public TaskError(String title, String detail, int errorCode, int extraCode, int iconResId) {
        this.title = title;
        this.detail = detail;
        this.errorCode = errorCode;
        this.extraCode = extraCode;
        this.iconResId = iconResId;
    }

    public TaskError(FileOperationTask task, Exception exception, int iconResId) {
        // The title comes from the ShareException's own message when there is one, otherwise from
        // the exception message; the detail comes from the task, the error code from the task's
        // percent value, and the extra code from the ShareException's code or 0.
        this(exception instanceof ShareException ? ((ShareException) exception).getErrorMessage() : exception.getMessage(), task.getErrorMessage(), task.getPercent(), exception instanceof ShareException ? ((ShareException) exception).getCode() : 0, iconResId);
    }

    public int getIconResId() {
        return this.iconResId;
    }

    @Override
    public String toString() {
        // Fields in order: title, detail, errorCode, extraCode, iconResId.
        return this.title + "#TE-INNER_SEP#" + this.detail + "#TE-INNER_SEP#" + this.errorCode + "#TE-INNER_SEP#" + this.extraCode + "#TE-INNER_SEP#" + this.iconResId;
    }

    public static void clearErrors(Context context) {
        // Stores an empty value instead of removing the key, which loadErrors treats as having no
        // errors.
        PreferenceUtils.setString(context, KEY_PREF_TASK_ERRORS, "");
    }

    public static void appendError(Context context, TaskError error) {
        StringBuilder builder = new StringBuilder();
        String errors = PreferenceUtils.getString(context, KEY_PREF_TASK_ERRORS);
        if (!TextUtils.isEmpty(errors)) {
            // The outer separator is only added when a record already exists, so the stored value
            // never starts with a separator.
            builder.append(errors).append(OUTTER_TE_FIELD_SEPARATOR);
        }
        builder.append(error.toString());
        PreferenceUtils.setString(context, KEY_PREF_TASK_ERRORS, builder.toString());
    }

    public static List<TaskError> loadErrors(Context context) {
        String errors = PreferenceUtils.getString(context, KEY_PREF_TASK_ERRORS);
        if (TextUtils.isEmpty(errors)) {
            // Returns null, not an empty list, when nothing is stored.
            return null;
        }
        String[] errorOps = errors.split(OUTTER_TE_FIELD_SEPARATOR);
        if (errorOps == null || errorOps.length <= 0) {
            return null;
        }
        List<TaskError> result = new ArrayList(errorOps.length);
        // Empty pieces and records that parseError rejects are skipped, so the result can be empty
        // but not null.
        for (String item : errorOps) {
            if (!TextUtils.isEmpty(item)) {
                TaskError data = parseError(item);
                if (data != null) {
                    result.add(data);
                }
            }
        }
        return result;
    }

    public static TaskError parseError(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        String[] values = line.split(TE_FIELD_SEPARATOR);
        // At least title, detail and error code are required; e.g. "A" + separator + "B" +
        // separator + "5" gives title A, detail B, error code 5, extra code 0 and the default
        // icon.
        if (values != null && values.length > 2) {
            int extraCode = 0;
            int iconResId = R.drawable.folder_large;
            if (values.length > 3) {
                try {
                    // An unparsable extra code keeps the default 0.
                    extraCode = Integer.parseInt(values[3]);
                } catch (Exception e) {
                }
            }
            if (values.length > 4) {
                try {
                    // An unparsable icon field keeps the default folder icon.
                    iconResId = Integer.parseInt(values[4]);
                } catch (Exception e2) {
                }
            }
            return new TaskError(values[0], values[1], Integer.parseInt(values[2]), extraCode, iconResId);
        }
        return null;
    }
}
