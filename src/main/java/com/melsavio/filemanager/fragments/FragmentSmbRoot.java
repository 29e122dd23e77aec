/*
 * Shows the SMB root as a one-column list: recently used servers from RecentSmbCache between two
 * category headers, followed by the items passed in through setList. Above the list, a header row
 * has a name column and a network-location column that the user can resize by dragging the
 * separator between them. Widths are stored in preferences separately for portrait and landscape
 * and are reapplied when the orientation changes. Primary taps select a row, and secondary taps
 * open it when it is a NetworkFile. context must be set in onAttach and portrait in onCreate
 * before onCreateView runs, since both are read there.
 */
package com.melsavio.filemanager.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.adapters.SmbFileAdapter;
import com.melsavio.filemanager.callback.DragLineListener;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.core.SmbCategoryItem;
import com.melsavio.phone.smb.RecentSmbCache;
import com.melsavio.phone.support.TapGestureDetector;
import com.melsavio.phone.views.PRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSmbRoot extends BaseFileFragment implements DragLineListener, TapGestureDetector.OnGestureListener  {


    public static FragmentSmbRoot newInstance() {
        Bundle bundle = new Bundle();
        FragmentSmbRoot fra = new FragmentSmbRoot();
        fra.setArguments(bundle);
        return fra;
    }

    public FragmentSmbRoot() {
        interactive = false;
        scrollable = false;
    }

    protected Unbinder unbinder;
    private Context context;
    private SmbFileAdapter smbAdapter;
    private List<FileItem> items;
    private GridLayoutManager layoutManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed here because applyColumnWidths, reached from onCreateView, picks its preference
        // keys by orientation.
        portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // portrait is updated before applyColumnWidths because the width keys depend on the
        // orientation.
        portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        applyColumnWidths();
        // After the header widths change, rows are redrawn only when there are any.
        if (smbAdapter != null && smbAdapter.getItemCount() != 0) {
            smbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.classical_smb_layout, container, false);
        // Binding comes first because every later step in this method reads the bound views.
        unbinder = ButterKnife.bind(FragmentSmbRoot.this, v);
        // Builds the initial list before the adapter exists, so initRecycler can hand the adapter
        // a non-null list.
        buildItems(null);
        initColumnParams();
        initRecycler();
        mClassicalSmbContainer.setTouchHandler(context, this);
        return v;
    }

    /**
     * The XML layout params are captured before applyColumnWidths replaces them. Later
     * orientation changes can then restore the originals.
     */
    private void initColumnParams() {
        // nameWidth is the smallest name width the wide layout needs. netLocationWidth is
        // subtracted from the screen width in applyColumnWidths.
        nameWidth = context.getResources().getDimensionPixelSize(R.dimen.smb_list_name_width);
        netLocationWidth = context.getResources().getDimensionPixelSize(R.dimen.smb_list_net_location_width);
        nameParamsSaved = (LinearLayout.LayoutParams) mClasSmbName.getLayoutParams();
        netParamsSaved = (LinearLayout.LayoutParams) mClasNetworkLocation.getLayoutParams();
        // Narrow layout: the name column gets a fixed width, and the location column, with weight
        // 1, takes the rest.
        nameFixedParams = new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        netFlexParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        applyColumnWidths();
    }

    /**
     * Chooses header widths. Saved drag widths win; otherwise the screen width decides between the
     * XML params and the fixed/flex pair.
     */
    private void applyColumnWidths() {
        mClasSepNameLocation.setDragLineListener(this);
        // Fresh drag params are created on each call, so widths from the other orientation are not
        // carried over.
        nameDragParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        netDragParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        int nameSavedWidth = loadNameWidth();
        // 0 means nothing is saved for this orientation, and in that case the net width is not
        // read either.
        if (nameSavedWidth > 0) {
            nameDragParams.width = nameSavedWidth;
            // nameSavedWidth is reused here for the saved net width, and below for the screen
            // width.
            nameSavedWidth = loadNetWidth();
            netDragParams.width = nameSavedWidth;
            mClasSmbName.setLayoutParams(nameDragParams);
            mClasNetworkLocation.setLayoutParams(netDragParams);
        } else {
            nameSavedWidth = DeviceUtils.getScreenSize(getActivity()).x;
            // Example: with a 1080 px screen, netLocationWidth 400, RESERVED_WIDTH 100 and
            // nameWidth 500, 1080 − 400 − 100 = 580 ≥ 500, so the XML params are restored and
            // wideLayout becomes true. With a 900 px screen the result is 400 < 500, and the
            // fixed/flex pair is used.
            if (nameSavedWidth - netLocationWidth - AppSettings.RESERVED_WIDTH >= nameWidth) {
                mClasSmbName.setLayoutParams(nameParamsSaved);
                mClasNetworkLocation.setLayoutParams(netParamsSaved);
                // wideLayout is updated only in this branch; when saved widths exist it keeps its
                // previous value.
                wideLayout = true;
            } else {
                mClasSmbName.setLayoutParams(nameFixedParams);
                mClasNetworkLocation.setLayoutParams(netFlexParams);
                wideLayout = false;
            }
        }
    }

    @BindView(R.id.clas_name_text)
    TextView mClasNameText;
    @BindView(R.id.clas_smb_name)
    LinearLayout mClasSmbName;
    @BindView(R.id.clas_sep_name_location)
    DragLineImageView mClasSepNameLocation;
    @BindView(R.id.clas_smb_address)
    TextView mClasSmbAddress;
    @BindView(R.id.clas_network_location)
    LinearLayout mClasNetworkLocation;
    @BindView(R.id.classical_smb_container)
    PRecyclerView mClassicalSmbContainer;


    private void initRecycler() {
        smbAdapter = new SmbFileAdapter(context, navigator, this);
        // A grid with span 1 lays the rows out as a single column.
        layoutManager = new GridLayoutManager(context, 1);
        mClassicalSmbContainer.setLayoutManager(layoutManager);
        mClassicalSmbContainer.setAdapter(smbAdapter);
        smbAdapter.setItems(items);
        smbAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(ListEntry properties) {
        switch (properties.getItemId()) {
            // All four exit ids end every mode and return focus to this view.
            case R.id.exit:
            case R.id.exit1:
            case R.id.exit2:
            case R.id.exit3:
                navigator.endAllModes();
                restoreFocus();
                break;
            // These actions are refused here with a short toast; any other id is ignored.
            case R.id.paste:
            case R.id.new_folder:
                Toast.makeText(context, "当前目录不支持此操作", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only the items are used; the other arguments are ignored.
     */
    @Override
    public void setList(List<FileItem> items, boolean grid, boolean back, ArrayList<String> mBook) {
        showItems(items);
    }

    public void showItems(List<FileItem> items) {
        buildItems(items);
        smbAdapter.setItems(this.items);
    }

    /**
     * Always builds a new list. Example: with 2 cached servers, a connected network and 3 items
     * passed in, the result is header(1), both cached entries, header(2), then the 3 items. With
     * no network or an empty cache, only the 3 items remain. A null input contributes nothing.
     */
    private void buildItems(List<FileItem> fromDirectory) {
        items = new ArrayList<>();
        List<FileItem> itemsFromCache = RecentSmbCache.getInstance(context).getRecentList();
        if (itemsFromCache != null && !itemsFromCache.isEmpty() && NetworkUtils.isNetworkConnected(getContext())) {
            SmbCategoryItem nearbyCategory = new SmbCategoryItem(1);
            items.add(nearbyCategory);
            items.addAll(itemsFromCache);
            SmbCategoryItem smbCategory = new SmbCategoryItem(2);
            items.add(smbCategory);
        }
        if (fromDirectory != null && !fromDirectory.isEmpty()) {
            items.addAll(fromDirectory);
        }
    }

    /**
     * Pins the name column to its current measured width, so a drag that starts from the XML or
     * weighted params moves from what is on screen.
     */
    @Override
    public void onDragStart(float d_x, float d_y, int flag) {
        dragStartX = d_x;
        dragStartPortrait = portrait;
        nameDragParams.width = mClasSmbName.getMeasuredWidth();
        mClasSmbName.setLayoutParams(nameDragParams);
        // Start widths are recorded only for the separator id; other flags leave the previous
        // values in place.
        switch (flag) {
            case R.id.clas_sep_name_location:
                dragNameStartWidth = mClasSmbName.getMeasuredWidth();
                dragNetStartWidth = mClasNetworkLocation.getMeasuredWidth();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDragMove(float d_x, float d_y, int flag) {
        // A drag that began in the other orientation is ignored, because its start widths no
        // longer match the header.
        if (dragStartPortrait != portrait) {
            return;
        }
        // The offset passed on is the total movement since the drag began, not since the last move
        // event.
        resizeColumns((int) (d_x - dragStartX), flag, false);
    }

    @Override
    public void onDragEnd(float d_x, float d_y, int flag) {
        if (dragStartPortrait != portrait) {
            return;
        }
        resizeColumns((int) (d_x - dragStartX), flag, true);
    }


    /**
     * display is the horizontal offset from the drag start. The name column gains it and the
     * location column loses it, so their sum stays the same.
     */
    private void resizeColumns(int display, int flag, boolean isDragEnd) {
        switch (flag) {
            case R.id.clas_sep_name_location:
                int netWidth = clampWidth(dragNameStartWidth, dragNetStartWidth, display);
                nameDragParams.width = (dragNameStartWidth + netWidth);
                netDragParams.width = (dragNetStartWidth - netWidth);
                mClasSmbName.setLayoutParams(nameDragParams);
                mClasNetworkLocation.setLayoutParams(netDragParams);
                break;
            default:
                break;
        }
        // Preferences are written only when the drag ends, under the keys of the current
        // orientation.
        if (isDragEnd) {
            saveNameWidth(nameDragParams.width);
            saveNetWidth(netDragParams.width);
        }
        // The adapter is refreshed on every move event as well as at the end.
        smbAdapter.notifyDataSetChanged();
    }

    /**
     * Widths of both columns when the current drag began; resizeColumns works from these.
     */
    int dragNameStartWidth;
    int dragNetStartWidth;
    float dragStartX;
    public LinearLayout.LayoutParams netDragParams;
    public LinearLayout.LayoutParams nameDragParams;
    public LinearLayout.LayoutParams nameParamsSaved;
    public LinearLayout.LayoutParams netParamsSaved;
    public LinearLayout.LayoutParams nameFixedParams;
    public LinearLayout.LayoutParams netFlexParams;
    /**
     * Orientation at drag start; it is compared on each move event so that a rotation mid-drag
     * stops the resizing.
     */
    private boolean dragStartPortrait;
    int nameWidth;
    int netLocationWidth;
    private CellInfo selectedItem;
    boolean wideLayout;

    /**
     * Returns 0 when nothing is saved for the current orientation, which applyColumnWidths reads
     * as no saved widths.
     */
    private int loadNameWidth() {
        String startKey = portrait ? "SAVED:SMB:ROOT:NAME:WIDTH:KEY:PORTRAIT" : "SAVED:SMB:ROOT:NAME:WIDTH:KEY:LANDSCAP";
        return PreferenceUtils.getIntOrDefault(context, startKey, 0);
    }

    private void saveNameWidth(int width) {
        String startKey = portrait ? "SAVED:SMB:ROOT:NAME:WIDTH:KEY:PORTRAIT" : "SAVED:SMB:ROOT:NAME:WIDTH:KEY:LANDSCAP";
        PreferenceUtils.setInt(context, startKey, width);
    }

    private int loadNetWidth() {
        String startKey = portrait ? "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:PORTRAIT"
                : "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:LANDSCAPE";
        return PreferenceUtils.getIntOrDefault(context, startKey, 0);
    }

    private void saveNetWidth(int width) {
        String startKey = portrait ? "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:PORTRAIT"
                : "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:LANDSCAPE";
        PreferenceUtils.setInt(context, startKey, width);
    }



    /**
     * Limits the drag offset so neither column becomes narrower than navigation_smallest_width.
     * Example with a 100 px minimum, a 300 px name column and a 400 px location column: delta −250
     * would leave the name at 50, so it becomes −200 (name 100, location 600). Delta +350 would
     * leave the location at 50, so it becomes +300 (name 600, location 100).
     */
    private int clampWidth(int width1, int width2, int delta) {
        int minWidthSize = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        if (width1 + delta < minWidthSize) {
            delta = minWidthSize - width1;
        } else if (width2 - delta <= minWidthSize) {
            delta = width2 - minWidthSize;
        }
        return delta;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public boolean isWideLayout() {
        return wideLayout;
    }

    public CellInfo getSelectedCell() {
        return selectedItem;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Moves the selection highlight to the row under the tap. Returns true only when a row view is
     * found.
     */
    @Override
    public boolean onPrimaryTapUp(MotionEvent e) {
        if (mClassicalSmbContainer != null) {
            CellInfo info = mClassicalSmbContainer.findChildInfo(e.getX(), e.getY());
            if (info != null) {
                if (selectedItem != null) {
                    selectedItem.view.setSelected(false);
                }
                if (info.view != null) {
                    info.view.setSelected(true);
                    selectedItem = info;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onStylusTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSecondaryTapUp(MotionEvent e) {
        if (mClassicalSmbContainer != null) {
            CellInfo info = mClassicalSmbContainer.findChildInfo(e.getX(), e.getY());
            if (info != null) {
                if (selectedItem != null) {
                    selectedItem.view.setSelected(false);
                }
                // A position of -1 means no row. For any real row the event is consumed, but only
                // NetworkFile items are opened.
                if (info.position != -1) {
                    FileItem item = smbAdapter.getItems().get(info.position);
                    if (item instanceof NetworkFile) {
                        navigator.openItem(item, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }
}
