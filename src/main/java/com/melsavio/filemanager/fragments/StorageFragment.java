/*
 * Splits the incoming items into two grids, storage devices on the left and categories on the
 * right, and sizes both columns. splitIntoGroups sends CategoryIndexFolder items to the second
 * list and everything else to the first. onGridsReady uses a fixed device width for the left grid
 * and, for the right grid, the measured width of the category with the longest name.
 */
package com.melsavio.filemanager.fragments;

import android.view.LayoutInflater;
import android.view.View;

import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MediaStoreUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageFragment extends DoubleGridFragment {

    @Override
    protected int getFirstLabelResId() {
        return R.string.storage;
    }

    @Override
    protected int getSecondLabelResId() {
        return R.string.category;
    }

    @Override
    protected void onGridsReady() {
        leftGrid.setColumnWidth(activity.getResources().getDimensionPixelSize(R.dimen.device_item_length));
        rightGrid.setColumnWidth(measureCategoryItemWidth());
    }

    // Measures the widest category label to size the category grid items
    private int measureCategoryItemWidth() {
        int index = 0;
        int maxlength = 0;
        for (int i = 0; i < MediaStoreUtils.mimeCategoryIds.size(); i++) {
            int currentCategory = MediaStoreUtils.mimeCategoryIds.get(i);
            CategoryIndexFolder currentFile = new CategoryIndexFolder(currentCategory, 0);
            if (currentFile.getName().length() > maxlength) {
                maxlength = currentFile.getName().length();
                index = currentCategory;
            }
        }

        CategoryIndexFolder labelModel = new CategoryIndexFolder(index, 0);
        View testView = labelModel.createView(getContext(), LayoutInflater.from(getContext()), null);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural, unconstrained
        // width.
        testView.measure(0, 0);
        return testView.getMeasuredWidth();
    }

    @Override
    protected List<List<FileItem>> splitIntoGroups(List<FileItem> files) {
        List<List<FileItem>> moldeAllFiles = new ArrayList<>();
        List<FileItem> modelDevice = new ArrayList<>();
        List<FileItem> modelFolder = new ArrayList<>();
        // A null list yields two empty groups instead of failing.
        if (null != files) {
            Iterator<FileItem> iterator = files.iterator();
            while (iterator.hasNext()) {
                FileItem fileModel = iterator.next();
                if (fileModel instanceof CategoryIndexFolder) {
                    modelFolder.add(fileModel);
                } else {
                    modelDevice.add(fileModel);
                }
            }
        }
        // Devices are added first and categories second, matching the storage and category label
        // order above.
        moldeAllFiles.add(modelDevice);
        moldeAllFiles.add(modelFolder);
        return moldeAllFiles;
    }

}
