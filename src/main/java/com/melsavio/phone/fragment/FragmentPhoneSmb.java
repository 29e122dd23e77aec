/*
 * Shows SMB entries in a one-column grid with pull-to-refresh, under two headers: one for entries
 * from RecentSmbCache and one for items from the host's SelectionModel. onAttach takes the
 * selection model, home controller and context menu handler from the host when it is an
 * ActivityHost. onCreateView then binds the views, builds the list and creates the adapter.
 * refreshList and updateCloudState later rebuild the list into that same adapter, so they need
 * onCreateView to have run. The navigator and tool bar come in through setters, and the navigator
 * must be set before onCreateView because the adapter receives it there.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.melsavio.phone.adapter.SmbAdapter;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.SmbCategoryItem;
import com.melsavio.phone.smb.RecentSmbCache;
import com.melsavio.phone.views.PhoneToolBar;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneSmb extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseFragment.ContentListener {

    protected Unbinder unbinder;

    private Context context;

    @BindView(R.id.smb_container)
    RecyclerView mSmbContainer;
    @BindView(R.id.refresh_container)
    SwipeRefreshLayout mRefreshContainer;

    /**
     * Set in onAttach only when the host is an ActivityHost. buildItems and updateCloudState call
     * it without a null check, so both rely on such a host.
     */
    private SelectionModel dataSource;

    private ActionModeCallback navigator;

    private HomeController viewCallback;

    private ContextMenuHandler shareState;

    private SmbAdapter adapter;

    private GridLayoutManager layoutManager;

    private PhoneToolBar toolBar;

    /**
     * buildItems replaces this with a new list each time, and the adapter is handed the new list
     * after every rebuild.
     */
    private List<FileItem> smbItems;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof ActivityHost) {
            dataSource = ((ActivityHost) context).getSelectionModel();
            viewCallback = ((ActivityHost) context).getHomeController();
            shareState = ((ActivityHost) context).getContextMenuHandler();
        }
    }

    public void setNavigator(ActionModeCallback navigator) {
        this.navigator = navigator;
    }

    public static FragmentPhoneSmb newInstance() {
        Bundle args = new Bundle();
        FragmentPhoneSmb fragment = new FragmentPhoneSmb();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateCloudState() {
        // The rebuild is skipped while the selection model reports that nothing is selectable.
        if (dataSource.isNoneSelectable()) {
            return;
        }
        refreshList();
    }

    public void refreshList() {
        buildItems();
        adapter.setItems(smbItems);
    }

    /**
     * Example: two recent entries and three history items give seven rows: header 1, the two
     * recent entries, header 2, the three items. A null or empty source adds neither its header
     * nor any rows, so two empty sources give an empty list.
     */
    private void buildItems() {
        smbItems = new ArrayList<>();
        List<FileItem> recentItems = RecentSmbCache.getInstance(context).getRecentList();
        if (recentItems != null && !recentItems.isEmpty()) {
            smbItems.add(new SmbCategoryItem(1));
            smbItems.addAll(recentItems);
        }
        List<FileItem> historyItems = dataSource.getItems();
        if (historyItems != null && !historyItems.isEmpty()) {
            smbItems.add(new SmbCategoryItem(2));
            smbItems.addAll(historyItems);
        }
    }

    @Override
    public void onPageChanged(int mode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_smb_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Items are built before setupRecyclerView so that the adapter's first setItems call
        // receives a filled list.
        buildItems();
        setupRecyclerView();
        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setRefreshing(false);
        return view;
    }

    private void setupRecyclerView() {
        // The adapter gets whatever setNavigator stored before this point, or null if the setter
        // has not run.
        adapter = new SmbAdapter(context, navigator, dataSource, viewCallback);
        // With a span count of 1, a row given span 1 fills the full width.
        layoutManager = new GridLayoutManager(context, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 100:
                    case 102:
                        return 1;
                    default:
                        return 0;
                }
            }
        });
        mSmbContainer.setLayoutManager(layoutManager);
        mSmbContainer.setAdapter(adapter);
        adapter.setItems(smbItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A pull only sets the home controller's flag and stops the spinner at once. It does not
        // rebuild the list itself.
        viewCallback.setCurrentFlags(true);
        if (mRefreshContainer != null && mRefreshContainer.isRefreshing()) {
            mRefreshContainer.setRefreshing(false);
        }
    }

    /**
     * Shows the tool bar's waiting tips. Requires setToolBar to have been called first.
     */
    public void showWaitingTips() {
        toolBar.showWaitingTips();
    }

    public void hideWaitingTips() {
        toolBar.hideWaitingTips();
    }

    public void setToolBar(PhoneToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null if onCreateView never ran. Unbinding nulls mSmbContainer and
        // mRefreshContainer, and onRefresh's null check depends on that.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
