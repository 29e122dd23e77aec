/*
 * Shows the TV home page: a TelevisionMetroFragment of home tiles in a child container plus a
 * horizontal row of favourite folders. onCreateView binds the views and then builds the child and
 * the row; favourites are stored CollectionStore paths turned into FileItems, led by a placeholder
 * item, and the row is hidden when nothing follows that placeholder. Clicking a favourite opens it
 * through the host's HomeController. As a ContentListener, updateCloudState reloads the metro
 * child and re-reads the favourites, while the action-mode and menu callbacks do nothing and
 * report no menu shown.
 */
package com.melsavio.television.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.sidebar.CollectionStore;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.ProxyEmptyView;
import com.melsavio.phone.fragment.BaseFragment;
import com.melsavio.phone.support.NumberBitmapRenderer;
import com.melsavio.television.adapter.TvHomeFavouriteAdapter;
import com.melsavio.television.views.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FragmentTelevisionHome extends Fragment implements ActionModeCallback, ItemClickListener,
        BaseFragment.ContentListener {
    @BindView(R.id.tv_home_favorites_recycler)
    RecyclerView mTvHomeFavoritesRecycler;

    protected Unbinder unbinder;
    private Context context;
    private FragmentManager childFragmentManager;
    private TelevisionMetroFragment homeContentFragment;
    private HomeController navigator;
    private SelectionModel selector;
    private LinearLayoutManager favoritesLayoutManager;
    private TvHomeFavouriteAdapter favoritesAdapter;
    /**
     * Once loaded, index 0 holds the ProxyEmptyView placeholder and real favourites start at index
     * 1.
     */
    private List<FileItem> favorites;

    public static FragmentTelevisionHome newInstance() {
        Bundle args = new Bundle();
        FragmentTelevisionHome fragment = new FragmentTelevisionHome();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tv_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getContext();
        initViews();

        return view;
    }

    /**
     * Initialize the child fragment and the favourites list.
     */
    private void initViews() {
        // The child manager must be set before setupHomeContent uses it, and the list is built
        // last.
        initIconCache();
        initFragmentManager();
        setupHomeContent();
        setupFavorites();

    }

    private void initIconCache() {
        NumberBitmapRenderer.getInstance().loadNumberBitmaps(context);
    }

    /**
     * Creates a {@link TvHomeFavouriteAdapter} and sets up the favourites list
     */
    private void setupFavorites() {
        // Horizontal and not reversed, so favourites run left to right in list order.
        favoritesLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        mTvHomeFavoritesRecycler.setLayoutManager(favoritesLayoutManager);
        favoritesAdapter = new TvHomeFavouriteAdapter(context, favorites);
        mTvHomeFavoritesRecycler.setAdapter(favoritesAdapter);
        mTvHomeFavoritesRecycler.addItemDecoration(new SpacingItemDecoration(
                ResourceUtils.getDimensionRes(R.dimen.tv_home_fav_item_decoration)));
        favoritesAdapter.setOnItemClickListener(this);
        // refreshFavorites loads the list and hands it to the adapter only when it holds a real
        // favourite; otherwise the row is hidden.
        refreshFavorites();
    }

    private void loadFavorites() {
        // A new list on each load, so the list the adapter held before is not changed in place.
        this.favorites = new ArrayList<>();
        this.favorites.add(new ProxyEmptyView(0));
        final List<SideBarItem> items = new CollectionStore(getContext()).getItems();
        for (int i = 0; i < items.size(); i++) {
            // Paths for which FileItem.create returns null are skipped, and each kept item is
            // marked as a directory; three stored paths with one failing give a list of three,
            // placeholder plus two.
            final FileItem item = FileItem.create(items.get(i).path, context, false);
            if (null != item) {
                item.setDirectory(true);
                this.favorites.add(item);
            }
        }
    }

    private void setupHomeContent() {
        // Reuses a metro child already in the container, such as one the child manager kept across
        // view recreation, instead of adding a second one.
        final Fragment existing = childFragmentManager.findFragmentById(R.id.tv_home_fragment_content);
        if (existing instanceof TelevisionMetroFragment) {
            homeContentFragment = (TelevisionMetroFragment) existing;
            return;
        }
        FragmentTransaction homeTransaction = childFragmentManager.beginTransaction();
        homeContentFragment = TelevisionMetroFragment.newInstance();
        homeTransaction.add(R.id.tv_home_fragment_content, homeContentFragment);
        homeTransaction.commit();
    }

    /**
     * Fragment manager initialized only once inside onCreateView()
     */
    private void initFragmentManager() {
        childFragmentManager = getChildFragmentManager();
    }


    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onCreateActionMode() {

    }

    @Override
    public void onDestroyActionMode() {

    }

    @Override
    public boolean isEditMenuShown() {
        return false;
    }

    @Override
    public void showOptionMenu() {

    }

    @Override
    public void hideOptionMenu() {

    }

    @Override
    public boolean isOptionMenuShown() {
        return false;
    }

    @Override
    public boolean isAnyMenuShown() {
        return false;
    }

    @Override
    public void finishActionMode() {

    }

    @Override
    public void hideBars() {

    }

    @Override
    public boolean isActionModeActive() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position, int op) {
        // position indexes the adapter's list, so its layout follows the placeholder-first order.
        // Any exception from opening is printed and swallowed, leaving the screen as it was.
        final FileItem item = (FileItem) favoritesAdapter.getItems().get(position);
        try {
            item.open(getActivity(), this.navigator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is null if no view was created; unbinding nulls the recycler field, which
        // updateCloudState checks.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void updateCloudState() {
        // Each part is refreshed only if it exists, so calls before the view is built or after the
        // recycler is unbound skip it.
        if (homeContentFragment != null) {
            homeContentFragment.reload();
        }
        if (favoritesAdapter != null && mTvHomeFavoritesRecycler != null) {
            refreshFavorites();
        }
    }

    private void refreshFavorites() {
        loadFavorites();
        // Size 1 means only the placeholder: no stored paths give size 1 and hide the row, while
        // one valid path gives size 2 and shows the row with both items.
        if (this.favorites.size() > 1) {
            mTvHomeFavoritesRecycler.setVisibility(View.VISIBLE);
            this.favoritesAdapter.setItems(favorites);
            this.favoritesAdapter.notifyDataSetChanged();
        } else {
            mTvHomeFavoritesRecycler.setVisibility(View.GONE);
        }
    }

}
