/*
 * Shows the current folder's items in a recycler whose layout is either detail columns, grid,
 * list, double line or album; the per-path choice comes from ViewTypeStore and is re-applied each
 * time the cloud state is updated. onCreate subscribes to selection and focus events on RxBus.
 * onCreateView binds views, builds the layout manager and adapter, then starts a DataLoader and a
 * package receiver; onDestroy ends the subscriptions and stops both. In detail mode the name, date
 * and size header widths can be dragged with separator lines, and they are saved per orientation
 * in preferences. D-pad, center, back and menu keys move focus or selection through fileSelector
 * and selection.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.DragLineListener;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.popups.ItemMenu;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.views.CloudOperationBar;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.adapter.PhoneAdapter;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.PositionEvent;
import com.melsavio.phone.event.model.SelectedEvent;
import com.melsavio.phone.layoutmanager.PLayoutManager;
import com.melsavio.phone.loader.DataLoader;
import com.melsavio.phone.store.ViewTypeStore;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.views.PhoneToolBar;
import com.melsavio.television.home.CloudItem;
import com.melsavio.television.home.UninstallAppItem;
import com.melsavio.television.receiver.PackageChangeReceiver;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPhoneContent extends FileContentFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnFocusChangeListener,
        View.OnHoverListener,
        DragLineListener,
        ItemMenu.MenuListener,
        CloudOperationBar.CloudOperationBarListener {
    private static String TAG = "FragmentPhoneContent";
    /**
     * Shared with the adapter; applyLayoutMode, applyAlbumLayout and onConfigurationChanged change
     * its view type and span count.
     */
    PLayoutManager layoutManager;
    /**
     * Header cells for detail mode: each LinearLayout wraps a TextView label, and the
     * DragLineImageView separators between them report drags back to this fragment.
     */
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.name)
    LinearLayout name;
    @BindView(R.id.sep_name_date)
    DragLineImageView sepNameDate;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.date)
    LinearLayout date;
    @BindView(R.id.sep_date_size)
    DragLineImageView sepDateSize;
    @BindView(R.id.size_text)
    TextView sizeText;
    @BindView(R.id.size)
    LinearLayout size;
    @BindView(R.id.sep_size_type)
    DragLineImageView sepSizeType;
    @BindView(R.id.type_text)
    TextView typeText;
    @BindView(R.id.type)
    LinearLayout type;
    @BindView(R.id.node_list_title)
    LinearLayout mNodeListTitle;
    @BindView(R.id.line)
    View line;
    /**
     * Widths measured when a drag begins. resizeColumns offsets these, not the current widths, so
     * every move event is computed from the drag's origin.
     */
    int nameStartWidth;
    int dateStartWidth;
    int sizeStartWidth;
    int typeStartWidth;
    /**
     * True when applyColumnLayout restored the layout file's header params because the screen had
     * room. False when the name column was fixed to its minimum width.
     */
    boolean wideNameColumn;
    @BindView(R.id.refresh_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.content_recycler)
    PRecyclerView mContentRecycler;
    @BindView(R.id.cloud_operation_bar)
    CloudOperationBar mCloudOperationBar;
    private Handler handler = new Handler();
    protected Unbinder unbinder;
    private PhoneToolBar toolBar;
    private View rootView;
    private PhoneAdapter adapter;
    /**
     * GridView 和ListView 的最小宽度。
     **/
    private static final int minItemWidth = FileManagerApplication.getInstance().getResources().
            getDimensionPixelOffset(R.dimen.content_grid_item_min_width);
    /**
     * Replaces minItemWidth for both the recycler column width and the span count when the
     * activity's display mode is type 4.
     */
    private static final int minTvItemWidth = FileManagerApplication.getInstance().getResources().
            getDimensionPixelOffset(R.dimen.content_grid_item_min_width_for_tv);
    /**
     * Divisor for the album span count (view type 5) outside display mode 4.
     */
    private static final int minAlbumItemWidth = FileManagerApplication.getInstance().getResources().
            getDimensionPixelOffset(R.dimen.conent_album_item_min_width);
    /**
     * 是否是手机竖屏模式。
     */
    public boolean portrait;
    /**
     * When set, getNameColumnWidth reports the smallest-name width instead of the measured name
     * column.
     */
    public boolean useSmallestName = false;

    /**
     * Direction of the last accepted D-pad move; it decides whether scrollToPosition centres above
     * or below the target.
     */
    private int lastDirection;

    /**
     * Params used while dragging and when saved widths exist. Only the type params carry weight 1,
     * so the type column takes whatever width the other three leave.
     */
    public LinearLayout.LayoutParams dragNameParams;
    public LinearLayout.LayoutParams dragDateParams;
    public LinearLayout.LayoutParams dragSizeParams;
    public LinearLayout.LayoutParams dragTypeParams;

    /**
     * The layout file's own header params, captured on the first initDragLines so they can be
     * restored after other params were applied.
     */
    public LinearLayout.LayoutParams defaultNameParams;
    public LinearLayout.LayoutParams defaultDateParams;
    public LinearLayout.LayoutParams defaultSizeParams;
    public LinearLayout.LayoutParams defaultTypeParams;

    /**
     * Narrow-screen header params: name fixed at its minimum width, date at weight 2, size and
     * type at weight 1. smallestNameParams uses its own dimension width.
     */
    public LinearLayout.LayoutParams fixedNameParams;
    public LinearLayout.LayoutParams zeroWeightParams;
    public LinearLayout.LayoutParams dateWeightParams;
    public LinearLayout.LayoutParams smallestNameParams;
    /**
     * Maps each sort type to its header label; it is filled in initDragLines.
     */
    private Map<Sorter.SortType, TextView> columnViews = new HashMap<>();

    /**
     * Both subscriptions are made in onCreate and live until onDestroy, longer than any one view.
     */
    private Subscription nodeSubscription;
    private Subscription focusSubscription;

    /**
     * Minimum column widths from dimension resources; they decide in applyColumnLayout whether the
     * default header fits on screen.
     */
    int nameMinWidth;
    int dateMinWidth;
    int sizeMinWidth;
    int typeMinWidth;
    /**
     * Orientation recorded at drag start; move and end events are ignored if it no longer matches,
     * so a drag that spans a rotation never resizes columns.
     */
    boolean dragOrientationPortrait;

    /**
     * Pointer x at drag start; each drag offset is the current x minus this.
     */
    float dragStartX;

    DataLoader dataLoader;

    /**
     * Orientation is read here and again on each configuration change. The event subscriptions
     * made here outlive the view, so their handlers must cope with unbound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        subscribeSelectionEvents();
        subscribeFocusEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            this.setFragmentVisible(false, false);
        }
    }

    /**
     * Unsubscribes only subscriptions that are still live, then stops the loader and unregisters
     * the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nodeSubscription != null && !nodeSubscription.isUnsubscribed()) {
            nodeSubscription.unsubscribe();
        }
        if (focusSubscription != null && !focusSubscription.isUnsubscribed()) {
            focusSubscription.unsubscribe();
        }
        releaseLoaders();
    }

    /**
     * Skips a loader or receiver that was never created. initLoaders calls this first, so the
     * previous loader is stopped and the previous receiver unregistered before new ones are made.
     */
    public void releaseLoaders() {
        if (dataLoader != null) {
            dataLoader.stop();
        }
        if (packageReceiver != null) {
            packageReceiver.unregister();
        }
    }

    /**
     * The "type" argument tags the fragment by class name.
     */
    public static FragmentPhoneContent newInstance() {
        Bundle args = new Bundle();
        args.putString("type", "FragmentPhoneContent");
        FragmentPhoneContent fragment = new FragmentPhoneContent();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The layout manager's count picks what to redo. 1 rebuilds the header columns, and saved
     * widths are looked up for the new orientation. 2 and 5 recompute the grid and album span
     * counts from the new screen width. Any other value keeps the current span count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        switch (adapter.getLayoutManager().getCount()) {
            case 1:
                applyColumnLayout();
                break;
            case 2:
                layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minItemWidth);
                break;
            case 5:
                layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minAlbumItemWidth);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_content, container, false);
        // Views must be bound before initLayoutManager, which attaches the manager and adapter to
        // mContentRecycler.
        unbinder = ButterKnife.bind(this, rootView);

        initLayoutManager();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setRefreshing(false);
        // Display mode type 4 gets its own recycler background; the same check elsewhere switches
        // item widths.
        if (((MainActivity) appContext).displayMode.getCurrentType() == 4) {
            mContentRecycler.setBackgroundResource(R.drawable.tv_home_second_content_bg);
        }
        // The recycler forwards touch and key events to this fragment, which implements the D-pad,
        // center, back and menu handlers below.
        mContentRecycler.setTouchHandler(appContext, this);
        mContentRecycler.setCZOnKeyEventListener(this);
        mContentRecycler.setOnFocusChangeListener(this);
        mContentRecycler.setOnHoverListener(this);
        mCloudOperationBar.setCloudOperationBarListener(this);
        mCloudOperationBar.setExitCloudListener(this);
        // The loader is given fileService and the receiver this fragment, which lets it call
        // onPackageRemoved.
        initLoaders();
        fileSelector.setRecyclerView(mContentRecycler);
        return rootView;
    }

    private void initLoaders() {
        releaseLoaders();
        dataLoader = new DataLoader(appContext, fileService);
        dataLoader.start();
        packageReceiver = new PackageChangeReceiver(appContext, this);
        packageReceiver.register();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The manager starts at one span; applyLayoutMode then sets the real view type and span count
     * from the current item.
     */
    private void initLayoutManager() {
        layoutManager = new PLayoutManager(appContext, 1, 1, false, 4, this);
        mContentRecycler.setLayoutManager(layoutManager);

        adapter = new PhoneAdapter(appContext, fileSelector, selection);
        adapter.setRecyclerView(mContentRecycler);
        mContentRecycler.setAdapter(adapter);
        adapter.setLayoutManager(layoutManager);
        mContentRecycler.setAdapter(adapter);
        applyLayoutMode(fileService.getCurrentItem());
    }

    /**
     * Does nothing for a null item. An UninstallAppItem always gets the grid. Any other item uses
     * the view type stored for its path: 1 gives one span with draggable header columns, 2 a grid,
     * 3 and 4 one span with no header. Grid columns are screen width divided by the minimum item
     * width, e.g. 1080 / 270 = 4. A stored value outside 1 to 4 leaves the manager unchanged, but
     * the adapter still refreshes.
     */
    private void applyLayoutMode(FileItem item) {
        if (item != null) {
            if (item instanceof UninstallAppItem) {
                layoutManager.setViewType(2);
                if (((MainActivity) appContext).displayMode.getCurrentType() == 4) {
                    mContentRecycler.setColumnWidth(minTvItemWidth);
                    layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minTvItemWidth);
                } else {
                    layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minItemWidth);
                }
                setTitleVisible(false);
            } else {
                switch (ViewTypeStore.getInstance(appContext).getViewType(item.getPath())) {
                    case 1:
                        layoutManager.setViewType(1);
                        layoutManager.setSpanCount(1);
                        // Loads the minimum widths and builds the fixed and weighted params that
                        // applyColumnLayout may apply, so it has to come first.
                        initDragLines();
                        setTitleVisible(true);
                        applyColumnLayout();
                        break;
                    case 2:
                        layoutManager.setViewType(2);
                        if (((MainActivity) appContext).displayMode.getCurrentType() == 4) {
                            mContentRecycler.setColumnWidth(minTvItemWidth);
                            layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minTvItemWidth);
                        } else {
                            layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minItemWidth);
                        }
                        setTitleVisible(false);
                        break;
                    case 3:
                        layoutManager.setViewType(3);
                        layoutManager.setSpanCount(1);
                        setTitleVisible(false);
                        break;
                    case 4:
                        layoutManager.setViewType(4);
                        layoutManager.setSpanCount(1);
                        setTitleVisible(false);
                        break;
                }
            }

            adapter.refreshLayout();
        }
    }

    @Override
    protected void performAction(int id) {
        switch (id) {
            case R.id.grid_view:
                ViewTypeStore.getInstance(appContext).saveViewType(fileService.getCurrentItem().getPath(), 2);
                break;
            case R.id.list_view:
                ViewTypeStore.getInstance(appContext).saveViewType(fileService.getCurrentItem().getPath(), 3);
                break;
            case R.id.double_line_view:
                ViewTypeStore.getInstance(appContext).saveViewType(fileService.getCurrentItem().getPath(), 4);
                break;
            case R.id.detail_view:
                ViewTypeStore.getInstance(appContext).saveViewType(fileService.getCurrentItem().getPath(), 1);
                break;
        }
        applyLayoutMode(fileService.getCurrentItem());
    }

    /**
     * GONE rather than INVISIBLE, so a hidden header and its line take no space above the list.
     */
    private void setTitleVisible(boolean flag) {
        if (flag) {
            mNodeListTitle.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            mNodeListTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this fragment as the listener for all three separators, fills columnViews, reads
     * the minimum widths, then builds the alternative params before laying out the columns.
     */
    private void initDragLines() {

        sepNameDate.setDragLineListener(this);
        sepDateSize.setDragLineListener(this);
        sepSizeType.setDragLineListener(this);

        columnViews.put(Sorter.SortType.NAME, nameText);
        columnViews.put(Sorter.SortType.SIZE, sizeText);
        columnViews.put(Sorter.SortType.DATE, dateText);
        columnViews.put(Sorter.SortType.TYPE, typeText);

        nameMinWidth = appContext.getResources().getDimensionPixelSize(
                R.dimen.content_list_name_width);
        dateMinWidth = appContext.getResources().getDimensionPixelSize(
                R.dimen.content_list_date_width);
        sizeMinWidth = appContext.getResources().getDimensionPixelSize(
                R.dimen.content_list_size_width);
        typeMinWidth = appContext.getResources().getDimensionPixelSize(
                R.dimen.content_list_type_width);

        // Guarded so the defaults are captured only once, from the layout file's params; a later
        // call would otherwise capture params set by a drag.
        if (defaultNameParams == null) {
            defaultNameParams = (LinearLayout.LayoutParams) name.getLayoutParams();
            defaultDateParams = (LinearLayout.LayoutParams) date.getLayoutParams();
            defaultSizeParams = (LinearLayout.LayoutParams) size.getLayoutParams();
            defaultTypeParams = (LinearLayout.LayoutParams) type.getLayoutParams();
        }

        fixedNameParams = new LinearLayout.LayoutParams(nameMinWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        zeroWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        dateWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                2.0f);

        smallestNameParams = new LinearLayout.LayoutParams(appContext.getResources()
                .getDimensionPixelSize(R.dimen.smallest_name_container_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        applyColumnLayout();
    }

    /**
     * Scrolls only when the position is off screen, aiming half a screen past it and capping at
     * the last item. With items 10 to 19 visible, diff is 4, so position 30 scrolls to 34, or to
     * the last index if that is smaller.
     */
    @Override
    public void onPageChanged(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position < first || position > last) {
            int diff = (last - first) / 2;
            int max = fileSelector.getSelectableCount() - 1;
            int scopePosition = position + diff <= max ? position + diff : max;
            mContentRecycler.scrollToPosition(scopePosition);
        }
    }

    /**
     * Like onPageChanged, but the overshoot follows the direction. Moving up to 5 with 10 to 19
     * visible scrolls to 1, clamped at 0. Moving down overshoots the other way, capped at the last
     * index. Any other direction scrolls to the top.
     */
    public void scrollToPosition(int newPosition, int direction) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (newPosition < first || newPosition > last) {
            int diff = (last - first) / 2;
            int max = fileSelector.getSelectableCount() - 1;
            int scopePosition;
            if (direction == View.FOCUS_UP) {
                scopePosition = newPosition - diff > 0 ? newPosition - diff : 0;
            } else if (direction == View.FOCUS_DOWN) {
                scopePosition = newPosition + diff <= max ? newPosition + diff : max;
            } else {
                scopePosition = 0;
            }
            mContentRecycler.scrollToPosition(scopePosition);
        }
    }

    /**
     * Only acts in detail layout, or before the adapter has a manager. Saved widths win over any
     * automatic choice. Without them, the default header is kept only if the name column still
     * gets at least its minimum width.
     */
    private void applyColumnLayout() {
        if (adapter.getLayoutManager() == null || adapter.getLayoutManager().getCount() == 1) {

            dragNameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            dragDateParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            dragSizeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            dragTypeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            // A positive value means the user finished a drag in this orientation; 0 is the
            // default when nothing is saved.
            int saved = loadNameWidth();
            if (saved > 0) {
                dragNameParams.width = saved;
                dragDateParams.width = loadDateWidth();
                dragSizeParams.width = loadSizeWidth();
                name.setLayoutParams(dragNameParams);
                date.setLayoutParams(dragDateParams);
                size.setLayoutParams(dragSizeParams);
                type.setLayoutParams(dragTypeParams);
            } else {
                // Width left for the name column after the other minimum widths and the reserved
                // width. For example, if 720 − 150 − 100 − 100 − 200 = 170 is below a name minimum
                // of 250, the name column is fixed and the other columns share the rest by weight.
                boolean lineFit = DeviceUtils.getScreenSize(getActivity()).x - dateMinWidth - sizeMinWidth - typeMinWidth
                        - AppSettings.RESERVED_WIDTH < nameMinWidth;
                if (lineFit) {
                    name.setLayoutParams(fixedNameParams);
                    date.setLayoutParams(dateWeightParams);
                    size.setLayoutParams(zeroWeightParams);
                    type.setLayoutParams(zeroWeightParams);
                    wideNameColumn = false;
                } else {
                    name.setLayoutParams(defaultNameParams);
                    date.setLayoutParams(defaultDateParams);
                    size.setLayoutParams(defaultSizeParams);
                    type.setLayoutParams(defaultTypeParams);
                    wideNameColumn = true;
                }
            }
        }
    }

    /**
     * Each orientation has its own key, so portrait and landscape widths are remembered
     * separately.
     */
    private int loadNameWidth() {
        String key = portrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT"
                : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(appContext, key, 0);
    }

    /**
     * Written only when a drag ends, never during moves.
     */
    private void saveNameWidth(int width) {
        String key = portrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT"
                : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(appContext, key, width);
    }

    private int loadDateWidth() {
        String key = portrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT"
                : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(appContext, key, 0);
    }

    private void saveDateWidth(int width) {
        String key = portrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT"
                : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(appContext, key, width);
    }

    private int loadSizeWidth() {
        String key = portrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT"
                : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getIntOrDefault(appContext, key, 0);
    }

    private void saveSizeWidth(int width) {
        String key = portrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT"
                : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.setInt(appContext, key, width);
    }

    /**
     * Reports visibility only once resumed; a hint set earlier goes through the onResume path
     * instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            setFragmentVisible(isVisibleToUser, true);
        }
    }

    public void setFragmentVisible(boolean visible, boolean showDefaultMenu) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            this.setFragmentVisible(false, false);
        }
    }

    /**
     * The toolbar is not set here by default; openSearch uses it, so this must be called before a
     * search can open.
     */
    public void setToolBar(PhoneToolBar toolBar) {
        this.toolBar = toolBar;
        this.toolBar.setDroppyClickCallbackInterface(this);
    }

    /**
     * Converts the name, date and size columns to fixed pixel widths equal to their measured
     * sizes, so later offsets act on real widths. It then records the start widths of the two
     * columns on either side of the separator being dragged.
     */
    @Override
    public void onDragStart(float x, float y, int id) {
        dragStartX = x;
        dragOrientationPortrait = portrait;
        dragNameParams.width = name.getMeasuredWidth();
        name.setLayoutParams(dragNameParams);
        dragDateParams.width = date.getMeasuredWidth();
        date.setLayoutParams(dragDateParams);
        dragSizeParams.width = size.getMeasuredWidth();
        size.setLayoutParams(dragSizeParams);
        switch (id) {
            case R.id.sep_name_date:
                nameStartWidth = name.getMeasuredWidth();
                dateStartWidth = date.getMeasuredWidth();
                break;
            case R.id.sep_date_size:
                sizeStartWidth = size.getMeasuredWidth();
                dateStartWidth = date.getMeasuredWidth();
                break;
            case R.id.sep_size_type:
                sizeStartWidth = size.getMeasuredWidth();
                typeStartWidth = type.getMeasuredWidth();
                break;
        }
    }

    /**
     * Resizes live without saving; skipped if the orientation changed since the drag began.
     */
    @Override
    public void onDragMove(float x, float y, int id) {
        if (dragOrientationPortrait == portrait) {
            resizeColumns((int) (x - dragStartX), id, false);
        }
    }

    /**
     * Same resize as a move, but it also persists the widths.
     */
    @Override
    public void onDragEnd(float x, float y, int id) {
        if (dragOrientationPortrait == portrait) {
            resizeColumns((int) (x - dragStartX), id, true);
        }
    }

    /**
     * The column left of the separator grows by the clamped offset and the one to its right
     * shrinks by the same amount. For example, name 300 and date 200 with dx 50 become 350 and
     * 150. The size/type separator resizes only size, because type's weight 1 absorbs the change.
     * notifyDataSetChanged lets the rows match the new header widths.
     */
    private void resizeColumns(int dx, int id, boolean saveToPrefs) {
        switch (id) {
            case (R.id.sep_name_date): {
                int offsetX = clampDragOffset(nameStartWidth, dateStartWidth, dx);
                dragNameParams.width = nameStartWidth + offsetX;
                dragDateParams.width = dateStartWidth - offsetX;
                name.setLayoutParams(dragNameParams);
                date.setLayoutParams(dragDateParams);
                break;
            }
            case (R.id.sep_date_size): {
                int offsetX = clampDragOffset(dateStartWidth, sizeStartWidth, dx);
                dragDateParams.width = dateStartWidth + offsetX;
                dragSizeParams.width = sizeStartWidth - offsetX;
                date.setLayoutParams(dragDateParams);
                size.setLayoutParams(dragSizeParams);
                break;
            }
            case (R.id.sep_size_type): {
                int offsetX = clampDragOffset(sizeStartWidth, typeStartWidth, dx);
                dragSizeParams.width = sizeStartWidth + offsetX;
                size.setLayoutParams(dragSizeParams);
                break;
            }
        }
        if (saveToPrefs) {
            saveNameWidth(dragNameParams.width);
            saveDateWidth(dragDateParams.width);
            saveSizeWidth(dragSizeParams.width);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 预防拖动时负数。
     */
    private int clampDragOffset(int startSize, int nextStartSize, int delta) {
        // Keeps both columns at least this wide. With a smallest width of 40, start 100, next 80:
        // dx −70 becomes −60, giving 40 and 140; dx 50 becomes 40, giving 140 and 40.
        int smallestWidth = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        if (startSize + delta < smallestWidth) {
            delta = smallestWidth - startSize;
        } else if (nextStartSize - delta <= smallestWidth) {
            delta = nextStartSize - smallestWidth;
        }
        return delta;
    }

    public boolean isNameColumnWide() {
        return wideNameColumn;
    }

    /**
     * Uses the smallest-name params, which initDragLines creates, when useSmallestName is set;
     * otherwise uses the name column's last measured width.
     */
    public int getNameColumnWidth() {
        return useSmallestName ? smallestNameParams.width : name.getMeasuredWidth();
    }

    /**
     * Marks the current listing for reload with flag true, then stops the spinner at once instead
     * of waiting for the load.
     */
    @Override
    public void onRefresh() {
        fileService.setCurrentFlags(true);
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Skipped once views are unbound. It hides the cloud bar and header first, then picks a
     * layout. The album layout is used for a ProxyCategoryFolder, or a CategoryIndexFolder whose
     * category type is 1. A CloudFile shows the bar bound to the item before its usual layout.
     * Anything else goes straight to applyLayoutMode, which may show the header again.
     */
    @Override
    public void updateCloudState() {
        if (mCloudOperationBar != null) {
            mCloudOperationBar.setVisibility(View.GONE);
            mNodeListTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            if (fileService.getCurrentItem() instanceof ProxyCategoryFolder ||
                    (fileService.getCurrentItem() instanceof CategoryIndexFolder &&
                            fileService.getCurrentItem().getCategoryType() == 1)) {
                applyAlbumLayout();
            } else if (fileService.getCurrentItem() instanceof CloudFile) {
                mCloudOperationBar.setVisibility(View.VISIBLE);
                mCloudOperationBar.bindNode(fileService.getCurrentItem(), getActivity(), isSmallScreenPortrait());
                applyLayoutMode(fileService.getCurrentItem());
            } else {
                applyLayoutMode(fileService.getCurrentItem());
            }
        }
    }

    /**
     * View type 5. In display mode 4 it uses the shared minTvItemWidth; otherwise it uses the
     * album width for the span count.
     */
    private void applyAlbumLayout() {
        layoutManager.setViewType(5);
        if (((MainActivity) appContext).displayMode.getCurrentType() == 4) {
            mContentRecycler.setColumnWidth(minTvItemWidth);
            layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minTvItemWidth);
        } else {
            layoutManager.setSpanCount(DeviceUtils.collectDeviceInfo(appContext).screenSize.x / minAlbumItemWidth);
        }
        adapter.refreshLayout();
    }

    /**
     * Returns null once the view is unbound instead of touching a cleared field.
     */
    @Override
    public CellInfo findItemAt(float x, float y) {
        return mContentRecycler == null ? null : mContentRecycler.findChildInfo(x, y);
    }

    public boolean isSmallScreenPortrait() {
        return getResources().getBoolean(R.bool.is_small_screen) && portrait;
    }

    /**
     * Needs at least one selected item. The selection is handed to the cloud bar before the
     * directory picker opens with request code 4.
     */
    @Override
    public void onDownload() {
        List<FileItem> items = fileSelector.getSelectedItems();
        if (items.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_file_selecttodownload, Toast.LENGTH_SHORT).show();
        } else {
            mCloudOperationBar.setSelectedList(items);
            IntentHelper.startDirSelection(getActivity(), 4);
        }
    }

    /**
     * Records the current item as the upload target, then opens the multi-directory picker with
     * request code 5.
     */
    @Override
    public void onUpload() {
        mCloudOperationBar.setUploadNode(fileService.getCurrentItem());
        IntentHelper.startMultiDirSelection(getActivity(), 5);
    }

    @Override
    public void onTransferList() {

    }

    @Override
    public void onExitCloud() {
        mCloudOperationBar.exitCloud();
    }

    /**
     * An app was uninstalled: the current list loads again so its entry goes away.
     */
    public void onPackageRemoved() {
        fileService.setCurrentFlags(false);
    }

    /**
     * Handled on the main thread. A deselect event ends action mode, and every event marks the
     * listing for reload with flag false.
     */
    private void subscribeSelectionEvents() {
        nodeSubscription = RxBus.getInstance()
                .observe(SelectedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onEvent((SelectedEvent) o);
                    }

                    public void onEvent(SelectedEvent e) {
                        if (!e.selected) {
                            selection.finishActionMode();
                        }
                        fileService.setCurrentFlags(false);
                    }
                });
    }

    @Override
    protected void openSearch() {
        toolBar.showSearchView(false);
    }

    /**
     * Returns false and changes nothing when there are no items or the target is invalid. Targets
     * are computed in grid terms. With 4 spans at position 7, up gives 3 and left gives 6. Right
     * gives −1, because 7 % 4 == 3 marks the last column. In a single-span list, left and right
     * always give −1.
     */
    @Override
    public boolean onDpadMove(int direction) {
        if (fileSelector.isItemsEmpty()) {
            return false;
        }
        int spanCount = layoutManager.getSpanCount();
        // Action mode moves the selection cursor; otherwise the plain focus moves.
        int currentPosition = selection.isActionModeActive() ? fileSelector.getSelectFocusPosition() : fileSelector.getFocusedPosition();
        int position = -1;
        switch (direction) {
            case View.FOCUS_UP:
                position = currentPosition - spanCount;
                break;

            case View.FOCUS_DOWN:
                position = currentPosition + spanCount;
                break;

            case View.FOCUS_LEFT:
                position = currentPosition - 1;
                if (spanCount == 1 || currentPosition % spanCount == 0) {
                    position = -1;
                }
                break;

            case View.FOCUS_RIGHT:
                position = currentPosition + 1;
                if (spanCount == 1 || currentPosition % spanCount == spanCount - 1) {
                    position = -1;
                }
                break;
        }

        // −1 and any out-of-range index fail here, so edge moves are reported as not consumed.
        if (fileSelector.isValidIndex(position)) {
            if (selection.isActionModeActive()) {
                fileSelector.setSelectFocusPosition(position);
            } else {
                fileSelector.setFocusedPosition(position);
            }
            lastDirection = direction;
            scrollToPosition(position, lastDirection);
        } else {
            return false;
        }
        updateCloudState();
        return true;
    }

    /**
     * Starts action mode from the focused item, but not for a CloudItem or when nothing is
     * focused. The selection cursor starts on the same position.
     */
    @Override
    public boolean onCenterHold() {
        if (fileSelector.getFocusedPosition() != -1 && !(fileSelector.getFocusItem() instanceof CloudItem)) {
            selection.onCreateActionMode();
            selection.hideOptionMenu();
            fileSelector.setFocusedPosition(fileSelector.getFocusedPosition());
            fileSelector.setSelectFocusPosition(fileSelector.getFocusedPosition());
            updateCloudState();
            return true;
        }
        return false;
    }

    /**
     * Always consumed. In action mode it toggles selection at the cursor. Otherwise a focused
     * CloudItem starts the system uninstall activity for that package with request code 1001, and
     * any other focused item is opened.
     */
    @Override
    public boolean onCenterClick() {
        if (selection.isActionModeActive()) {
            int position = fileSelector.getSelectFocusPosition();
            fileSelector.toggleSelection(position);
        } else {
            FileItem fileItem = fileSelector.getFocusItem();
            if (fileItem != null && fileItem instanceof CloudItem) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DELETE");
                intent.setData(Uri.parse("package:" + (((CloudItem) fileItem).name3)));
                startActivityForResult(intent, 1001);
            } else if (fileItem != null) {
                actionHandler.openItem(fileItem);
            }
        }
        updateCloudState();
        return true;
    }

    /**
     * Consumed only when a menu was showing and has been closed.
     */
    @Override
    public boolean onBack() {
        if (selection.isAnyMenuShown()) {
            selection.finishActionMode();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Closes action mode or the option menu if either is shown. With nothing focused it returns
     * false. Otherwise it enters action mode at the focused item, as a center hold does.
     */
    @Override
    public boolean onMenu() {
        if (selection.isActionModeActive() || selection.isOptionMenuShown()) {
            selection.finishActionMode();
        } else if (fileSelector.getFocusedPosition() == -1) {
            return false;
        } else {
            selection.onCreateActionMode();
            selection.hideOptionMenu();
            fileSelector.setFocusedPosition(fileSelector.getFocusedPosition());
            fileSelector.setSelectFocusPosition(fileSelector.getFocusedPosition());
            updateCloudState();
        }
        return true;
    }

    /**
     * Position saved when the recycler loses focus in non-touch mode, so the same item is focused
     * again when focus comes back.
     */
    int lastFocusPosition = 0;

    /**
     * Ignored in touch mode. Losing focus saves and clears either the selection cursor or the
     * plain focus, depending on action mode; gaining focus restores the saved position to the same
     * one.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null) {
            if (!v.isInTouchMode()) {
                if (hasFocus) {
                    if (selection.isActionModeActive()) {
                        fileSelector.setSelectFocusPosition(lastFocusPosition);
                    } else {
                        fileSelector.setFocusedPosition(lastFocusPosition);
                    }
                } else {
                    if (selection.isActionModeActive()) {
                        lastFocusPosition = fileSelector.getSelectFocusPosition();
                        fileSelector.clearSelectFocus();
                    } else {
                        lastFocusPosition = fileSelector.getFocusedPosition();
                        fileSelector.clearFocus();
                    }
                }
                updateCloudState();
            }
        }
    }

    /**
     * Hover events are never consumed.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }

    /**
     * Only event position 1 is handled: it moves focus into the recycler when not in touch mode
     * and the view is still bound.
     */
    public void subscribeFocusEvents() {
        focusSubscription = RxBus.getInstance()
                .observe(PositionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onEvent((PositionEvent) o);
                    }

                    public void onEvent(PositionEvent e) {
                        switch (e.position) {
                            case 1:
                                if (mContentRecycler != null && !mContentRecycler.isInTouchMode()) {
                                    mContentRecycler.requestFocus();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Unbinding nulls the view fields, while the RxBus handlers stay subscribed until onDestroy;
     * that is why handlers check for null views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
