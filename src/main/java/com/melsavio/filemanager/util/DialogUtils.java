/*
 * Builds the app's dialogs and fits them to the screen. When DeviceUtils reports plugin mode, the
 * dialog is created by reflection; otherwise it is a plain Dialog with the ThemeDialogDefault
 * style. Each factory passes through createDefaultDialog, then sets content and title. When the
 * context is a MainActivity, every factory also writes its result into that activity's dialog
 * field, so the field always holds the most recently created dialog. createCustomDialog inflates a
 * layout, caps its width with getDialogMaxWidth, and switches chosen LinearLayouts to vertical
 * when their natural width does not fit.
 */
package com.melsavio.filemanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;

import java.lang.reflect.Constructor;

/**
 * 弹窗辅助类（含插件弹窗兼容）
 */
public class DialogUtils {

    /** 创建一个反射的弹窗，当不支持插件模式时，返回值为空 */
    public static Dialog createReflectedDialog(Context context) {
        // Stays null unless plugin mode is on and the reflective construction succeeds.
        Dialog dialog = null;
        if (DeviceUtils.isPluginEnabled()) {
            try {
                Class clazz = Class.forName("android.app.Dialog");
                // Looks up a public constructor taking a Context and a boolean, and passes true
                // for the boolean. Any failure is handed to ErrorHandler.logException and leaves
                // the result null.
                Constructor constructor = clazz.getConstructor(new Class[]{Context.class, Boolean.TYPE});
                dialog = (Dialog) constructor.newInstance(context, true);
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
            // Runs even when construction failed, so MainActivity.dialog can be set to null here
            // before createDefaultDialog overwrites it.
            if (context instanceof MainActivity) {
                ((MainActivity) context).dialog = dialog;
            }
        }
        return dialog;
    }

    /** 创建一个默认弹窗（插件模式时会使用反射Dialog） */
    public static Dialog createDefaultDialog(Context context) {
        // A null result means either no plugin mode or a failed reflective build; both fall back
        // to the themed dialog.
        Dialog dialog = createReflectedDialog(context);
        if (dialog == null) {
            dialog = new Dialog(context, R.style.ThemeDialogDefault);
        }
        if (context instanceof MainActivity) {
            ((MainActivity) context).dialog = dialog;
        }
        return dialog;
    }

    /** 设置弹窗标题，并调整标题栏的最小高度和字号 */
    public static void setDialogTitle(Context context, Dialog dialog, String title) {
        dialog.setTitle(title);
        // The standard title view is looked up only after setTitle. A layout without it returns
        // null, and the sizing step is skipped.
        View titleView = dialog.findViewById(android.R.id.title);
        if (titleView != null) {
            // The minimum height comes from a dimension resource. The text size of 14 uses
            // setTextSize's default unit, scaled pixels.
            titleView.setMinimumHeight((int) context.getResources().getDimension(R.dimen.dialog_title_min_height));
            ((TextView) titleView).setTextSize(14);
        }
    }

    /** 创建自定义标题和内容的弹窗 */
    public static Dialog createDialogWithLayoutAndTitle(Context context, int layoutResID, String title) {
        Dialog dialog = createDefaultDialog(context);
        dialog.setContentView(layoutResID);
        setDialogTitle(context, dialog, title);
        if (context instanceof MainActivity) {
            ((MainActivity) context).dialog = dialog;
        }
        return dialog;
    }

    /** 创建自定义无标题内容的弹窗 */
    public static Dialog createDialogWithLayout(Context context, int layoutResID) {
        Dialog dialog = createDefaultDialog(context);
        dialog.setContentView(layoutResID);
        // Hides the standard title area so that only the custom layout shows.
        View titleView = dialog.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (context instanceof MainActivity) {
            ((MainActivity) context).dialog = dialog;
        }
        return dialog;
    }

    /** 创建自定义标题和内容的弹窗，并使用给定的layoutParams */
    public static Dialog createDialogWithView(Context context, String title, View view, ViewGroup.LayoutParams layoutParams) {
        Dialog dialog = createDefaultDialog(context);
        dialog.setContentView(view, layoutParams);
        setDialogTitle(context, dialog, title);
        if (context instanceof MainActivity) {
            ((MainActivity) context).dialog = dialog;
        }
        return dialog;
    }

    /**
     * 创建自定义标题和布局的弹窗
     * @param verticalIDs 需要检查宽度的 LinearLayout 的 id，超过弹窗最大宽度时改为纵向排列
     */
    public static Dialog createCustomDialog(Context context, int layoutId, int titleId, int[] verticalIDs) {
        // The layout is inflated without a parent, so the root view gets its size only from the
        // lpDialog params passed below.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        int dialogMaxWidth = getDialogMaxWidth(context, R.dimen.dialog_max_width);
        ViewGroup.LayoutParams lpDialog = new ViewGroup.LayoutParams(dialogMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null or empty id array skips the orientation checks, and the layout keeps its inflated
        // orientation.
        if (verticalIDs != null && verticalIDs.length > 0) {
            for (int verticalID : verticalIDs) {
                setVerticalIfWide(view, verticalID, dialogMaxWidth);
            }
        }
        String dialogTitle = context.getString(titleId);
        return createDialogWithView(context, dialogTitle, view, lpDialog);
    }

    /** 获取 Dialog 最大宽度 */
    public static int getDialogMaxWidth(Context context, int maxWidthResId) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Precondition: the context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        int dialogMaxWidth = context.getResources().getDimensionPixelSize(maxWidthResId);
        int whoseBuff = context.getResources().getDimensionPixelSize(R.dimen.diff_for_dialog_and_window);
        // Takes the smaller of the resource maximum and the screen width minus a margin. For
        // example, a 600 px maximum on a 720 px screen with a 40 px margin gives min(600, 680) =
        // 600; on a 480 px screen it gives 440.
        return Math.min(dialogMaxWidth, metrics.widthPixels - whoseBuff);
    }

    /**
     * 如果指定的 LinearLayout 宽度超过弹窗最大宽度，则改为纵向排列
     * @param viewGroup 布局View
     * @param vId 需要检查的 LinearLayout 的 id
     * @param dialogMaxWidth Dialog 最大宽度
     */
    private static void setVerticalIfWide(View viewGroup, int vId, int dialogMaxWidth) {
        View view = viewGroup.findViewById(vId);
        if (view != null && view instanceof LinearLayout) {
            // An UNSPECIFIED spec with size 0 measures the layout at its natural, unconstrained
            // width. That is the width the layout would need in a single horizontal row.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            int measuredWidth = view.getMeasuredWidth();
            if (measuredWidth > dialogMaxWidth) {
                ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    /** 设置Dialog标题（插件模式下设置 {@code title} 到 Dialog 标题，否则使用 {@code textView} 显示） */
    public static void setTitleOrText(Context context, TextView textView, String title, Dialog dialog) {
        // In plugin mode the title goes to the dialog itself and the in-layout TextView is hidden.
        // A null dialog then leaves no visible title.
        if (DeviceUtils.isPluginEnabled()) {
            textView.setVisibility(View.GONE);
            if (dialog != null) {
                dialog.setTitle(title);
            }
        } else {
            if (textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
            }
            textView.setText(title);
        }
    }

}
