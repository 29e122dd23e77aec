/*
 * Builds a properties dialog for one or more file items. It fills the icon, name, type, default
 * app, path, size, date, image resolution and hidden flag from the first item, or shows a combined
 * summary when several are given, and gives the labels of the visible rows equal widths. show()
 * opens the dialog and starts background work: a size counter for directories or multi-item
 * selections, and a thread that reads image resolution. Both deliver results on the UI thread and
 * stop updating once onDismiss sets the dismissed flag. The context must be an Activity for those
 * updates, and the confirm button applies any change to the hidden flag.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.threads.SizeCounterThread;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.EnabledEvent;
import com.melsavio.television.home.RecentFilesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印item的详细信息
 */

public class FilePropertyDialog implements DialogInterface.OnDismissListener,
        View.OnClickListener, SizeCounterThread.CounterListener {
    private Dialog dialog;
    private Context context;
    private List<FileItem> files;
    /**
     * Set when the dialog closes; worker callbacks check it before touching views, and isCancelled
     * reports it to the size counter.
     */
    private boolean dismissed;
    private PathNavigator fileManager;
    /**
     * True for any count other than one; it stays false when the list is empty.
     */
    boolean multiple;
    /**
     * Resolved for a single file only; its package is what the default-app edit button opens
     * settings for.
     */
    private ResolveInfo defaultAppInfo;
    private Intent defaultAppIntent;
    private TextView defaultAppEditView, defaultAppValueView;
    private TextView sizeView;
    private TextView resolutionView;
    private CheckBox hiddenCheckBox;
    private ActivityListener listener;

    /**
     * Container id passed to createCustomDialog.
     */
    private int[] buttonIds = new int[]{
            R.id.dialog_button_container
    };

    @SuppressLint("InflateParams")
    public FilePropertyDialog(Context c, List<FileItem> files, PathNavigator fileManager) {
        context = c;
        this.files = files;
        this.fileManager = fileManager;
        this.dialog = DialogUtils.createCustomDialog(context, R.layout.dialog_file_property,
                R.string.property, buttonIds);
        View v = dialog.getWindow().getDecorView();
        dialog.setOnDismissListener(this);
        // A null or empty list returns here with the dismiss listener already attached but no
        // fields filled.
        if (files == null || files.size() == 0) {
            return;
        }
        // Single-item fields read this first entry; the path and hidden-flag rows read it even
        // when several items are given.
        FileItem mostRecent = files.get(0);
        // Collects label ids only for rows that stay visible, so the equalizeWidths call at the
        // end lines up just those; path and size are always included.
        List<Integer> usedIds = new ArrayList<>();
        usedIds.add(Integer.valueOf(R.id.property_file_path));
        usedIds.add(Integer.valueOf(R.id.property_size));

        multiple = files.size() == 1 ? false : true;

        int iconID = multiple ? ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile")) :
                mostRecent.getIconRes();
        ((ImageView) (v.findViewById(R.id.property_icon))).setImageResource(iconID);
        String name = multiple ? FileUtils.getSelectionDescription(context, files) : mostRecent.getName();
        ((EditText) v.findViewById(R.id.property_file_name)).setText(name);
        ((EditText) v.findViewById(R.id.property_file_name)).setCursorVisible(false);

        StringBuffer sb = new StringBuffer();
        if (multiple) {
            v.findViewById(R.id.property_file_type).setVisibility(View.GONE);
        } else {
            sb.append(mostRecent.getSubtitle());
            String ext = FileUtils.getItemExtension(mostRecent);
            // The extension is appended in parentheses unless the item shows a server icon; for
            // example, subtitle "Text" with extension "txt" gives "Text(txt)".
            if(!TextUtils.isEmpty(ext)
                    && mostRecent.getIconRes()!=R.drawable.server_large
                    && mostRecent.getIconRes()!=R.drawable.server_small) {
                sb.append("(").append(ext).append(")");
            }
            ((TextView) v.findViewById(R.id.property_file_type)).setText(sb.toString());
        }

        defaultAppValueView=(TextView)v.findViewById(R.id.property_default_app_value);
        defaultAppEditView=(TextView)v.findViewById(R.id.icon_edit_default_app);
        // For several items or a directory, the default-app row is hidden and the path row is
        // re-anchored directly below line1 with a zero top margin, closing the gap the hidden row
        // would leave.
        if (multiple || mostRecent.isDirectory()) {
            defaultAppValueView.setVisibility(View.GONE);
            defaultAppEditView.setVisibility(View.GONE);
            v.findViewById(R.id.property_default_app).setVisibility(View.GONE);
            View pathView=v.findViewById(R.id.property_file_path);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)pathView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW,R.id.line1);
            layoutParams.topMargin =0;
            pathView.setLayoutParams(layoutParams);
        } else {
            usedIds.add(Integer.valueOf(R.id.property_default_app));
            defaultAppEditView.setOnClickListener(this);
            defaultAppIntent = IntentHelper.createUriViewIntent(context, mostRecent);
            defaultAppInfo = context.getPackageManager().resolveActivity(defaultAppIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            ComponentName cn = defaultAppIntent.resolveActivity(context.getPackageManager());
            // A component in the "android" package, as when the platform chooser would handle the
            // intent, counts as no default app and hides the edit button.
            if (cn != null && !cn.getPackageName().equals("android")) {
                defaultAppValueView.setText(defaultAppInfo.loadLabel(context.getPackageManager()));
                defaultAppEditView.setVisibility(View.VISIBLE);
            } else {
                defaultAppValueView.setText(R.string.no_default_app);
                defaultAppEditView.setVisibility(View.GONE);
            }
        }
        String path = mostRecent.getDisplayName();
        ((EditText) v.findViewById(R.id.property_path_value)).setText(FileUtils.trimLeadingSeparators(path));
        ((EditText) v.findViewById(R.id.property_path_value)).setCursorVisible(false);
        // Special folders and recent-file entries hide the path row.
        if(mostRecent instanceof SpecialFolderFile
                || mostRecent instanceof RecentFilesItem) {
            v.findViewById(R.id.property_path_value).setVisibility(View.GONE);
            v.findViewById(R.id.property_file_path).setVisibility(View.GONE);
        }
        // Multiple items and directories start at 0, and the size counter started in show()
        // replaces this value. The text is formatFileSize(size) followed, in parentheses, by
        // formatGrouped(size) and the R.string.bit text.
        long size = (multiple || mostRecent.isDirectory()) ? 0 : mostRecent.getSize();
        sb.delete(0, sb.length());
        sb.append(FileUtils.formatFileSize(size)).append(" (");
        sb.append(FileUtils.formatGrouped(size)).append(" ");
        sb.append(context.getString(R.string.bit)).append(")");
        sizeView = (TextView) v.findViewById(R.id.property_size_value);
        sizeView.setText(sb);

        // The date is hidden for several items, server-icon items and recent-file entries; only
        // other single items add property_date to the equalized labels.
        if (multiple ||
                mostRecent.getIconRes() == R.drawable.server_large ||
                mostRecent.getIconRes() == R.drawable.server_small) {
            v.findViewById(R.id.property_date_value).setVisibility(View.GONE);
            v.findViewById(R.id.property_date).setVisibility(View.GONE);
        } else {
            if(mostRecent instanceof RecentFilesItem) {
                v.findViewById(R.id.property_date_value).setVisibility(View.GONE);
                v.findViewById(R.id.property_date).setVisibility(View.GONE);
            } else {
                usedIds.add(Integer.valueOf(R.id.property_date));
                ((TextView) v.findViewById(R.id.property_date_value)).setText(FileUtils
                        .formatDateClassical(mostRecent.getModifiedTime()));
            }

        }

        resolutionView = (TextView) v.findViewById(R.id.property_resolution_value);
        // The resolution row appears only when the subtitle equals the R.string.IMAGE text. It
        // shows the in_cal placeholder until the thread started in show() supplies the value.
        if (multiple || !mostRecent.getSubtitle().equals(context.getString(R.string.IMAGE))) {
            v.findViewById(R.id.property_resolution_label).setVisibility(View.GONE);
            resolutionView.setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.property_resolution_label).setVisibility(View.VISIBLE);
            resolutionView.setVisibility(View.VISIBLE);
            resolutionView.setText(context.getString(R.string.in_cal));
            usedIds.add(Integer.valueOf(R.id.property_resolution_label));
        }

        // The hidden checkbox and its label appear only when the plugin is loaded and isScrollable
        // is true for the first item; otherwise hiddenCheckBox stays null, and onClick uses that
        // to skip the toggle.
        if ((DeviceUtils.isPluginLoaded()) && mostRecent.isScrollable()) {
            hiddenCheckBox = (CheckBox) v.findViewById(R.id.property_checkbox_hidden);
            hiddenCheckBox.setVisibility(View.VISIBLE);
            v.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            v.findViewById(R.id.property_label).setVisibility(View.VISIBLE);
            hiddenCheckBox.setChecked(mostRecent.isHidden());
            usedIds.add(Integer.valueOf(R.id.property_label));
        }

        v.findViewById(R.id.property_positive).requestFocus();
        v.findViewById(R.id.property_positive).setOnClickListener(this);
        v.findViewById(R.id.property_cancel).setOnClickListener(this);
        v.findViewById(R.id.open_location).setOnClickListener(this);
        DeviceUtils.postFocusFromTouch(v.findViewById(R.id.property_positive));
        // Unboxes the collected ids into the int array that equalizeWidths takes, called here with
        // true.
        int[] idList = new int[usedIds.size()];
        for (int i = 0; i < usedIds.size(); i++) {
            idList[i] = usedIds.get(i);
        }
        ResourceUtils.equalizeWidths(v, idList, true);
    }

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // Directories and multi-item selections get their real size from a SizeCounterThread,
            // which calls back onProgress, onDone and isCancelled on this object.
            if(multiple || files.get(0).isDirectory()) {
                new SizeCounterThread(files, this).start();
            }
            if(!multiple && files.get(0).getSubtitle().equals(context.getString(R.string.IMAGE))) {
                // The resolution is read off the UI thread and posted through runOnUiThread only
                // if the dialog is not yet dismissed, which needs context to be an Activity.
                Thread t1 = new Thread() {
                    public void run() {
                        final String subtitle = FileUtils.getImageResolution(context, files.get(0));
                        if(!dismissed) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    resolutionView.setText(subtitle);
                                }
                            });
                        }
                    }
                };
                t1.start();
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Every click ends in the dismiss below, including the default-app edit button and the
        // cancel button, which has no case of its own.
        switch(arg0.getId()) {
            case R.id.icon_edit_default_app:
                // Opens the settings screen of the package that resolved the view intent.
                if (defaultAppInfo != null) {
                    IntentHelper.openAppSettings(context,defaultAppInfo.activityInfo.packageName);
                }
                break;
            case R.id.property_positive:
                if (hiddenCheckBox != null) {
                    // Only a change from the item's current state is applied: toggleHidden gets
                    // the negated current value, and the current node is navigated to again so the
                    // listing reflects it. Errors are reported through ErrorHandler, and the
                    // dialog still closes.
                    if (hiddenCheckBox.isChecked() != files.get(0).isHidden()) {
                        try {
                            files.get(0).toggleHidden(!files.get(0).isHidden());
                            if (fileManager != null) {
                                fileManager.navigateTo(fileManager.getCurrentNode());
                            }
                        }catch (Exception e) {
                            ErrorHandler.showError(context, e);
                        }
                    }
                }
                break;
            case R.id.open_location:
                openLocation();
                break;
        }
        dialog.dismiss();
    }

    private void openLocation() {
        // The first item's title is used as the path to open; an empty list or empty title does
        // nothing.
        if (files == null || files.size() < 1) {
            return;
        }
        FileItem item = files.get(0);
        String path = item.getTitle();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // With the plugin enabled, the path is opened as a Uri in the main activity. Otherwise the
        // navigator opens it, or, without a navigator, an EnabledEvent(true) is posted on RxBus
        // before the listener gets an item built from the path.
        if(DeviceUtils.isPluginEnabled()) {
            IntentHelper.openMainActivityWithUri(context, Uri.parse(path));
        } else {
            if (this.fileManager != null) {
                this.fileManager.openPath(path, null);
            } else if(listener != null) {
                RxBus.getInstance().post(new EnabledEvent(true));
                listener.setCurrentItem(FileItem.fromPath(path), true);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        dismissed = true;
    }

    @Override
    public void onProgress(final long size) {
        // Progress after dismissal is ignored; the interim text shows the running size with the
        // in_cal text in parentheses instead of the byte count.
        if(dismissed)
            return;
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append(FileUtils.formatFileSize(size)).append(" (");
                sb.append(context.getString(R.string.in_cal)).append(")");
                sizeView.setText(sb);
            }
        });
    }

    @Override
    public void onDone(final long size) {
        // The final total uses the same layout as the single-file size line built in the
        // constructor.
        if(dismissed)
            return;
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append(FileUtils.formatFileSize(size)).append(" (");
                sb.append(FileUtils.formatGrouped(size)).append(" ");
                sb.append(context.getString(R.string.bit)).append(")");
                sizeView.setText(sb);
            }
        });
    }

    /**
     * Returns the dismissed flag, so the counter can tell the dialog has closed.
     */
    @Override
    public boolean isCancelled() {
        return dismissed;
    }
}
