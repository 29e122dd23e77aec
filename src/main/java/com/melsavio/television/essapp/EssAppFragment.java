/*
 * Shows the essential-apps screen as two grids, a banner row and an app list, plus a state area
 * for loading, network-error and no-data hints. The presenter drives it through the EssAppView
 * methods: the show calls swap the state area for the content and feed the adapters, while
 * progress, status and item updates are forwarded to both adapters. The presenter must be set
 * through setPresenter before onCreateView, which hands it to both adapters and calls loadApps. A
 * package-change receiver and the presenter's content observer are registered and released across
 * the fragment's lifecycle.
 */
package com.melsavio.television.essapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.phone.views.SlowScrollView;
import com.melsavio.television.essapp.EssAppModel.EssApp;
import com.melsavio.television.essapp.adapter.EssAppAdapter;
import com.melsavio.television.essapp.adapter.EssBannerAdapter;
import com.melsavio.television.receiver.PackageChangeReceiver;
import com.melsavio.television.widget.MetroBorderDecorator;

import java.util.List;

public class EssAppFragment extends Fragment implements EssContract.EssAppView<List<EssApp>> {

    @BindView(R.id.ess_applist)
    RecyclerView mEssAppList;
    @BindView(R.id.ess_app_back)
    ImageButton mEssAppBack;
    @BindView(R.id.ess_app_title)
    TextView mEssAppTitle;
    @BindView(R.id.ess_bannerlist)
    RecyclerView mEssBannerlist;
    @BindView(R.id.content_container)
    SlowScrollView mContentContainer;
    @BindView(R.id.ess_app_loading)
    ImageView mEssAppLoading;
    @BindView(R.id.network_error_hint)
    TextView mNetworkErrorHint;
    @BindView(R.id.no_data_hint)
    TextView mNoDataHint;
    @BindView(R.id.state_container)
    RelativeLayout mStateContainer;

    private EssAppAdapter mEssAppAdapter;
    private EssBannerAdapter mEssBannerAdapter;
    private EssContract.EssPresenter mEssPresenter;
    private MetroBorderDecorator mMetroViewBorderImpl;
    /**
     * Set in onAttach; onCreateView casts it to Activity for the screen size, so the fragment must
     * be attached to an Activity.
     */
    private Context mContext;
    private PackageChangeReceiver mReceiverPackagChange;
    private GridLayoutManager mGridLayoutManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static EssAppFragment newInstance() {
        EssAppFragment fragment = new EssAppFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ess_app_content, container, false);
        ButterKnife.bind(this, root);

        // banner row height: a third of the screen width at a 568:300 ratio
        Point size = DeviceUtils.getScreenSize((Activity) mContext);
        // Integer arithmetic throughout: a 1920-pixel-wide screen gives 1920 / 3 = 640, 640 * 300
        // = 192000, 192000 / 568 = 338, so the row is 338 pixels tall.
        float bannerHeight = size.x / 3 * 300 / 568;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) bannerHeight);
        mEssBannerlist.setLayoutParams(lp);

        // Both adapters receive mEssPresenter as it is at this moment, so setPresenter has to have
        // been called before the view is created.
        mEssAppAdapter = new EssAppAdapter(mContext, mEssPresenter);
        mEssBannerAdapter = new EssBannerAdapter(mContext, mEssPresenter);

        // Apps are laid out seven per row and banners three per row.
        mGridLayoutManager = new GridLayoutManager(mContext, 7, GridLayoutManager.VERTICAL, false);
        GridLayoutManager bannerLayoutManager
                = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        mEssBannerlist.setLayoutManager(bannerLayoutManager);
        mEssAppList.setLayoutManager(mGridLayoutManager);

        mEssAppList.setAdapter(mEssAppAdapter);
        mEssBannerlist.setAdapter(mEssBannerAdapter);
        mEssAppList.setHasFixedSize(true);
        mEssBannerlist.setHasFixedSize(true);

        // If the view is created again while the fragment lives, the previous receiver is
        // unregistered before it is replaced, so only one stays registered.
        if (mReceiverPackagChange != null) {
            mReceiverPackagChange.unregister();
        }
        mReceiverPackagChange = new PackageChangeReceiver(mContext, this);
        mEssPresenter.loadApps();

        if (mReceiverPackagChange != null) {
            mReceiverPackagChange.register();
        }

        // Attached to a list each time that list's content is shown.
        mMetroViewBorderImpl = new MetroBorderDecorator<>(mContext);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onStop.
        mEssPresenter.registerContentObserver(mContext);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onResume; onDestroyView calls unregister again.
        mEssPresenter.unRegisterContentObserver(mContext);
    }

    @Override
    public void showStateView(int mState) {

        // Every state code first hides the content and shows the state container; code 1 then
        // shows the loading image, 2 the network-error hint, 3 and 4 both the no-data hint, and
        // any other code changes only the container swap.
        switchView(true);
        switch (mState) {
            case 1:
                mEssAppLoading.setVisibility(View.VISIBLE);
                mNetworkErrorHint.setVisibility(View.GONE);
                mNoDataHint.setVisibility(View.GONE);
                break;
            case 2:
                mEssAppLoading.setVisibility(View.GONE);
                mNetworkErrorHint.setVisibility(View.VISIBLE);
                mNoDataHint.setVisibility(View.GONE);
                break;
            case 3:
                mEssAppLoading.setVisibility(View.GONE);
                mNetworkErrorHint.setVisibility(View.GONE);
                mNoDataHint.setVisibility(View.VISIBLE);
                break;
            case 4:
                mEssAppLoading.setVisibility(View.GONE);
                mNetworkErrorHint.setVisibility(View.GONE);
                mNoDataHint.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * true shows the state container and hides the content scroll view; false does the reverse.
     * Each visibility is set only when it differs from the target.
     */
    public void switchView(boolean flag) {
        if (flag) {
            if (mStateContainer.getVisibility() != View.VISIBLE) {
                mStateContainer.setVisibility(View.VISIBLE);
            }
            if (mContentContainer.getVisibility() == View.VISIBLE) {
                mContentContainer.setVisibility(View.GONE);
            }
        } else {
            if (mStateContainer.getVisibility() == View.VISIBLE) {
                mStateContainer.setVisibility(View.GONE);
            }
            if (mContentContainer.getVisibility() != View.VISIBLE) {
                mContentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.ess_app_back)
    void onClick() {
        // Finishes only when the host is EssAppActivity; in any other host the back button does
        // nothing.
        if (mContext instanceof EssAppActivity) {
            ((EssAppActivity) mContext).finish();
        }
    }

    @Override
    public void showContentView(List<EssApp> appList) {
        switchView(false);
        // The adapter's whole data set is replaced and redrawn, then the border decorator is
        // attached to the app grid.
        mEssAppAdapter.setAppData(appList);
        mEssAppAdapter.notifyDataSetChanged();
        mMetroViewBorderImpl.attachTo(mEssAppList);
    }

    @Override
    public void showBannersView(List<EssApp> bannerList) {
        switchView(false);
        mEssBannerAdapter.setAppData(bannerList);
        mEssBannerAdapter.notifyDataSetChanged();
        mMetroViewBorderImpl.attachTo(mEssBannerlist);
    }

    @Override
    public void hideDownloadView(EssApp app) {
        // Keyed by app_id; both adapters are told, so an app shown in either list loses its
        // download view.
        mEssAppAdapter.hideDownloadView(app.app_id);
        mEssBannerAdapter.hideDownloadView(app.app_id);
    }

    @Override
    public void refreshProgress(String id, int progress) {
        // Both adapters get every update by id, regardless of which list holds the app.
        mEssAppAdapter.refreshProgress(id, progress);
        mEssBannerAdapter.refreshProgress(id, progress);

    }

    @Override
    public void setStaus(String app_id, int status) {
        mEssAppAdapter.setStatus(app_id, status);
        mEssBannerAdapter.setStatus(app_id, status);
    }

    @Override
    public void refreshItem(String pkgName, boolean clearData) {
        // clearData is not used here; only the package name reaches the adapters.
        mEssAppAdapter.refreshItem(pkgName);
        mEssBannerAdapter.refreshItem(pkgName);
    }

    @Override
    public void setPresenter(EssContract.EssPresenter presenter) {
        mEssPresenter = presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEssPresenter.unRegisterContentObserver(mContext);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the presenter's pauseAll before the package receiver is released.
        mEssPresenter.pauseAll();
        if (mReceiverPackagChange != null) {
            mReceiverPackagChange.unregister();
        }
    }
}
