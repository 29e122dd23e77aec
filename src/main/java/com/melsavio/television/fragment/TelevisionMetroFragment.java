/*
 * Builds the TV home tile grid in a MetroLayout inside a horizontal scroll view. Items come from
 * the host's SelectionModel and are sorted into side, top, banner and bottom lists by item type
 * and depth; populateLayout turns each into a view, places it in a numbered metro category, then
 * refreshes recent files and requests the initial focus. reload repeats sort, clear and populate
 * against the container kept from onCreateView. A NavigationRefreshReceiver holding this fragment
 * is registered on the first view creation and unregistered in onDestroy.
 */
package com.melsavio.television.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.support.RecentFilesHelper;
import com.melsavio.television.home.HomeItemsProvider;
import com.melsavio.television.receiver.NavigationRefreshReceiver;
import com.melsavio.television.views.MetroCursorView;
import com.melsavio.television.views.MetroLayout;

import java.util.ArrayList;
import java.util.List;

public class TelevisionMetroFragment extends Fragment {
    public MetroLayout metroLayout;
    HorizontalScrollView scrollView;
    ViewGroup container;
    NavigationRefreshReceiver eventListener;
    private Context context;
    /**
     * Filled by sortItems after clearItems empties them; updateTopItems replaces topItems with the
     * home entry's storage items.
     */
    private List<FileItem> topItems;
    private List<FileItem> bannerItems;
    private List<FileItem> bottomItems;
    private List<FileItem> sideItems;
    private HomeController navigator;
    private SelectionModel selector;

    /**
     * The lists are created here so they exist before any load or populate call.
     */
    public TelevisionMetroFragment() {
        topItems = new ArrayList<>();
        bannerItems = new ArrayList<>();
        bottomItems = new ArrayList<>();
        sideItems = new ArrayList<>();
    }

    public static TelevisionMetroFragment newInstance() {
        Bundle args = new Bundle();
        TelevisionMetroFragment fragment = new TelevisionMetroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
        if (context instanceof ActivityHost) {
            this.selector = ((ActivityHost) context).getSelectionModel();
            this.navigator = ((ActivityHost) context).getHomeController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.metrofragment, container, false);
        bindViews(view);
        prepareLayout();
        loadItems();
        // Registered the first time the view is created and unregistered in onDestroy.
        if (eventListener == null) {
            registerListener();
        }
        // The parent container is kept for reload and updateTopItems, which create tile views
        // against it.
        this.container = container;
        return view;
    }

    private void prepareLayout() {

    }

    private void bindViews(View view) {
        metroLayout = (MetroLayout) view.findViewById(R.id.tv_home_metrolayout);
        // The metro layout is given the cursor view found in the same layout.
        metroLayout.setMetroCursorView((MetroCursorView) view.findViewById(R.id.metrocursor));
        scrollView = (HorizontalScrollView) view.findViewById(R.id.tv_home_horizontalScrollView);
        scrollView.setSmoothScrollingEnabled(true);
        // Fill viewport stretches the metro content to at least the scroll view's width.
        scrollView.setFillViewport(true);
    }

    private void loadItems() {
        // selector is set only for an ActivityHost host. Sorting errors are printed and swallowed,
        // leaving the lists as far as sorting got.
        List<FileItem> items = selector.getItems();
        try {
            sortItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateLayout(ViewGroup container) {
        // Side, top, banner, bottom is the order in which views are added to the metro layout.
        addSideItems(container);
        addTopItems(container);
        addBannerItems(container);
        addBottomItems(container);
        RecentFilesHelper.refreshRecentFiles(context);
        metroLayout.requestInitialFocus();
    }

    private void addSideItems(ViewGroup container) {
        View view;
        for (int i = 0; i < sideItems.size(); i++) {
            view = sideItems.get(i).createViewHolder(context, container);
            // Category numbers are side 5, top 3, banner 2 and bottom 4; side, top and bottom
            // items all use position 1.
            placeView(view, 5, 1);
        }
    }

    private void addTopItems(ViewGroup container) {
        View view;
        for (int i = 0; i < topItems.size(); i++) {
            view = topItems.get(i).createViewHolder(context, container);
            placeView(view, 3, 1);
        }
    }

    private void addBannerItems(ViewGroup container) {
        View view;
        for (int i = 0; i < bannerItems.size(); i++) {
            view = bannerItems.get(i).createViewHolder(context, container);
            // Banner items alternate positions: the first gets 0, the second 1, the third 0 again.
            placeView(view, 2, i % 2);
        }
    }

    private void addBottomItems(ViewGroup container) {
        View view;
        for (int i = 0; i < bottomItems.size(); i++) {
            view = bottomItems.get(i).createViewHolder(context, container);
            placeView(view, 4, 1);
        }
    }

    private void sortItems(List<FileItem> items) {
        clearItems();
        FileItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // Type 1 goes to banner for depth 5 or 6 and to side for depth 7 or 2, with other
            // depths dropped; type 0 goes to top, 2 to bottom, 3 to side, and other types are
            // dropped. A type 1 item of depth 6 becomes a banner tile, while one of depth 3 is not
            // shown.
            if (item.getItemType() == 1) {
                if (item.getDepth() == 5 || item.getDepth() == 6) {
                    bannerItems.add(item);
                } else if (item.getDepth() == 7 || item.getDepth() == 2) {
                    sideItems.add(item);
                }
            } else if (item.getItemType() == 0) {
                topItems.add(item);
            } else if (item.getItemType() == 2) {
                bottomItems.add(item);
            } else if (item.getItemType() == 3) {
                sideItems.add(item);
            }

        }
    }

    private void clearItems() {
        bannerItems.clear();
        topItems.clear();
        bottomItems.clear();
        sideItems.clear();
    }


    /**
     * Adds the passed in view to the metro layout.
     *
     * @param view            The view which should be placed within the metro layout
     * @param category_number the category within which the view fits
     * @param position        the position within the category
     */
    public void placeView(View view, int category_number, int position) {
        metroLayout.addItem(view, category_number, position);
    }

    /**
     * Clears the metro layout
     */
    public void clearLayout() {
        metroLayout.removeAllViews();
    }

    /**
     * Clears the contents of the metrolayout then recreates and populates the
     * contents of the metro layout
     */
    public void reload() {
        // The lists are rebuilt first, then old views are removed and new ones added, so the
        // layout never holds both at once.
        loadItems();
        clearLayout();
        populateLayout(container);
    }

    /**
     * Rebuilds the top items of the metro layout from the current home entry
     */
    public void updateTopItems() {
        if (navigator.getCurrentItem() instanceof HomeItemsProvider) {
            // Only acts when the current item is a HomeItemsProvider, and its views go to
            // setDirItems rather than through placeView.
            topItems = ((HomeItemsProvider) navigator.getCurrentItem()).getStorageItems();
            List<View> views = new ArrayList<>();
            for (int i = 0; i < topItems.size(); i++) {
                views.add(topItems.get(i).createViewHolder(context, container));
            }
            metroLayout.setDirItems(views);
        }
    }

    /**
     * Registers the refresh receiver.
     */
    public void registerListener() {
        // The receiver holds this fragment and is registered with the intent filter of the phone
        // package's receiver.
        eventListener = new NavigationRefreshReceiver(this);
        LocalBroadcasts.registerReceiver(eventListener,
                com.melsavio.phone.receiver.NavigationRefreshReceiver.createIntentFilter());
    }

    /**
     * Unregisters the event listener when fragment is destroyed.
     */
    public void unregisterListener() {
        LocalBroadcasts.unregisterReceiver(eventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in onCreateView.
        unregisterListener();
    }
}
