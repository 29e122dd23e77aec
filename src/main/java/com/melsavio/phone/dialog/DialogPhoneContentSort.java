/*
 * Shows a sort dialog with name, date, size and type options and checks the one that matches the
 * stored sort. Choosing an option stores the new mode and type and dismisses the dialog. Album and
 * category folders store these per depth, and other folders store them globally. onDismiss then
 * calls setCurrentFlags(true) unless the dialog was cancelled. The cancel button and an outside
 * touch cancel the dialog, and onCancel sets the flag before the dismiss callback runs.
 */
package com.melsavio.phone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;

public class DialogPhoneContentSort implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Dialog dialog;

    private Context context;

    private SelectionModel controller;

    /**
     * Supplies the current item, whose class and depth select the sort settings, and is told to
     * refresh after a choice.
     */
    private HomeController sortController;

    /**
     * Set by onCancel and read by onDismiss, so a cancelled dialog skips setCurrentFlags. It is
     * never reset to false.
     */
    boolean cancelled = false;

    @BindView(R.id.sort_name_a_z)
    RadioButton mSortNameAZ;

    @BindView(R.id.sort_name_z_a)
    RadioButton mSortNameZA;

    @BindView(R.id.sort_time_new_old)
    RadioButton mSortTimeNewOld;

    @BindView(R.id.sort_time_old_new)
    RadioButton mSortTimeOldNew;

    @BindView(R.id.sort_size_big_small)
    RadioButton mSortSizeBigSmall;

    @BindView(R.id.sort_size_small_big)
    RadioButton mSortSizeSmallBig;

    @BindView(R.id.sort_type)
    RadioButton mSortType;

    @BindView(R.id.sort_radio_group)
    RadioGroup mSortRadioGroup;

    @BindView(R.id.phone_sort_dialog_title)
    TextView mPhoneSortDialogTitle;

    @BindView(R.id.sort_dialog_cancel)
    Button mSortDialogCancel;

    @SuppressLint("InflateParams")
    public DialogPhoneContentSort(Activity activity, SelectionModel controller, HomeController sortController) {
        this.context = activity;
        this.controller = controller;
        this.sortController = sortController;
        dialog = DialogUtils.createDialogWithLayout(activity, R.layout.dialog_phone_sort);

        View root = dialog.getWindow().getDecorView();
        ButterKnife.bind(this, root);
        mPhoneSortDialogTitle.setText(ResourceUtils.getStringRes(R.string.menu_sort));
        mSortRadioGroup.setOnCheckedChangeListener(this);
        // The cancel button gets this class as its click listener here, because the binder only
        // fills the field.
        root.findViewById(R.id.sort_dialog_cancel).setOnClickListener(this);
        // An outside touch cancels the dialog, which goes through onCancel just like the cancel
        // button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        checkCurrentSort();
    }

    private void checkCurrentSort() {
        Sorter.SortMode sortMode;
        Sorter.SortType sortType;
        // Album items and category folders read per-depth settings from the context, while any
        // other item uses the global sort mode and type.
        if (sortController.getCurrentItem() instanceof AlbumItem || sortController.getCurrentItem() instanceof CategoryIndexFolder) {
            sortMode = Sorter.getCategorySortMode(context, sortController.getCurrentItem().getDepth());
            sortType = Sorter.getCategorySortType(context, sortController.getCurrentItem().getDepth());
        } else {
            sortMode = Sorter.getSortMode();
            sortType = Sorter.getSortType();
        }
        // Ascending maps NAME to A-Z, SIZE to small-big, DATE to old-new and TYPE to the type
        // option. Descending TYPE checks nothing, because the only type option is ascending.
        if (sortMode == Sorter.SortMode.ASCENDING) {
            switch (sortType) {
                case NAME:
                    mSortNameAZ.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeSmallBig.setChecked(true);
                    break;
                case DATE:
                    mSortTimeOldNew.setChecked(true);
                    break;
                case TYPE:
                    mSortType.setChecked(true);
                    break;
                default:
                    break;
            }
        } else {
            switch (sortType) {
                case NAME:
                    mSortNameZA.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeBigSmall.setChecked(true);
                    break;
                case DATE:
                    mSortTimeNewOld.setChecked(true);
                    break;
                case TYPE:
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        // This listener is registered only on the cancel button. cancel() delivers onCancel before
        // onDismiss, so cancelled is already true when onDismiss checks it.
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!cancelled) {
            sortController.setCurrentFlags(true);
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        Sorter.SortType sortType = null;
        Sorter.SortMode sortMode = null;
        FileItem firstItem = sortController.getCurrentItem();
        // The depth of the current item is the key under which category sort settings are stored.
        int currentNavigationId = firstItem.getDepth();
        switch (i) {
            case R.id.sort_name_a_z:
                sortMode = Sorter.SortMode.ASCENDING;
                sortType = Sorter.SortType.NAME;
                break;
            case R.id.sort_name_z_a:
                sortMode = Sorter.SortMode.DESCENDING;
                sortType = Sorter.SortType.NAME;
                break;
            case R.id.sort_time_new_old:
                sortMode = Sorter.SortMode.DESCENDING;
                sortType = Sorter.SortType.DATE;
                break;
            case R.id.sort_time_old_new:
                sortMode = Sorter.SortMode.ASCENDING;
                sortType = Sorter.SortType.DATE;
                break;
            case R.id.sort_size_big_small:
                sortMode = Sorter.SortMode.DESCENDING;
                sortType = Sorter.SortType.SIZE;
                break;
            case R.id.sort_size_small_big:
                sortMode = Sorter.SortMode.ASCENDING;
                sortType = Sorter.SortType.SIZE;
                break;
            case R.id.sort_type:
                sortMode = Sorter.SortMode.ASCENDING;
                sortType = Sorter.SortType.TYPE;
                break;
            default:
                break;
        }

        // Matches the branch in checkCurrentSort, so a choice is saved where it will later be read
        // back.
        if (firstItem instanceof AlbumItem || firstItem instanceof CategoryIndexFolder) {
            // Category settings are saved as the enum names in string form, while global ones are
            // passed as the enums themselves.
            Sorter.setCategorySortType(context, currentNavigationId, sortType.toString());
            Sorter.setCategorySortMode(context, currentNavigationId, sortMode.toString());
        } else {
            Sorter.setSortMode(context, sortMode);
            Sorter.setSortType(context, sortType);
        }
        // Dismissing without cancelling leaves cancelled false, so onDismiss calls
        // setCurrentFlags(true) and the new sort takes effect.
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
    }
}
