/*
 * Shows the cloud disk page as a three-column grid. The host selection model's items are split
 * into CloudAccountFile and CloudTypeFolder groups, each headed by a title item, and handed to a
 * new CloudAdapter. The list is rebuilt on each updateCloudState call and on each SessionEvent
 * from RxBus, which may first add a user entry to the selection model. Views are bound in
 * onCreateView and released in onDestroyView, while the event subscription spans onCreate to
 * onDestroy. A stop-tips dialog appears whenever the page becomes visible to the user.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.cloud.AuthCallback;
import com.melsavio.filemanager.cloud.AuthState;
import com.melsavio.filemanager.cloud.CloudError;
import com.melsavio.filemanager.cloud.CloudResult;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudTypeFolder;
import com.melsavio.filemanager.core.CloudUserFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.adapter.CloudAdapter;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.TitledHomeItem;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.SessionEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneCloudDisk extends Fragment
    implements AuthCallback, BaseFragment.ContentListener {


  protected Unbinder unbinder;

  private GridLayoutManager gridLayoutManager;

  private Context context;

  @BindView(R.id.cloud_container)
  RecyclerView cloudContainer;

  private CloudAdapter adapter;

  // model：home item、cloud用户账户
  private List<FileItem> files;

  private SelectionModel pathState;

  // 选择监听
  private ActionModeCallback listener;

  private Subscription subscription;

  private DialogCloudStopTips stopTipsDialog;


  private ActivityListener fileSource;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    subscribeEvents();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.phone_cloud_disk, container, false);

    // Binding must come before setupCloudList, which sets the layout manager and adapter on
    // cloudContainer.
    unbinder = ButterKnife.bind(this, view);
    setupCloudList();

    return view;
  }

  /**
   * 设置网盘列表
   */
  private void setupCloudList() {
    // pathState is set in onAttach, so the host must implement ActivityHost before this runs.
    List<FileItem> items = pathState.getItems();

    buildItems(items);

    // A new adapter is made on every rebuild, so the grid always shows the latest buildItems
    // result.
    adapter = new CloudAdapter(context, listener, pathState, fileSource);
    adapter.setItems(files);

    gridLayoutManager = new GridLayoutManager(context, 3);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // View type 0 fills a whole row of three columns and type 1 takes one column. For example,
        // a type-0 item followed by four type-1 items lays out as one full-width row, a row of
        // three and a row with one.
        switch (adapter.getItemViewType(position)) {
          case 0:
            return 3;
          case 1:
            return 1;
          default:
            return 0;
        }
      }
    });
    cloudContainer.setLayoutManager(gridLayoutManager);
    cloudContainer.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Shown each time the page becomes visible. The dialog is created once, lazily, and nothing
    // happens while the fragment has no activity.
    if (isVisibleToUser) {
      if (stopTipsDialog == null) {
        if (getActivity() == null) {
          return;
        }
        stopTipsDialog = new DialogCloudStopTips(getActivity());
      }
      stopTipsDialog.show();
    }
  }

  /**
   * 订阅事件，更新网盘列表
   */
  private void subscribeEvents() {
    subscription = RxBus.getInstance()
        .observe(SessionEvent.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
          @Override
          public void call(Object o) {
            handleSession((SessionEvent) o);
          }

          public void handleSession(SessionEvent event) {
            // A true flag only rebuilds. A false flag first adds a CloudUserFile for the event's
            // session to the selection model. The rebuild is skipped while cloudContainer is null,
            // which is before binding and after onDestroyView, but the added item still appears in
            // the next build.
            if (event.flag) {
              if (cloudContainer != null) {
                setupCloudList();
              }
            } else {
              pathState.addItem(new CloudUserFile(event.session));
              if (cloudContainer != null) {
                setupCloudList();
              }
            }
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  /**
   * 创建 title，适配grideview
   */
  private void buildItems(List<FileItem> items) {
    files = new ArrayList<>();
    List<FileItem> titleItems = new ArrayList<>();
    List<FileItem> cloudItems = new ArrayList<>();

    // A null list gives an empty result, and items of other types are dropped.
    if (items != null) {
      for (FileItem item : items) {
        // 分类
        if (item instanceof CloudTypeFolder) {
          ((CloudTypeFolder) item).setCloudDriver(this);
          titleItems.add(item);
        } else if (item instanceof CloudAccountFile) {
          cloudItems.add(item);
        }
      }
    }

    // A group with no items gets no title. For example, [typeA, acct1, typeB] becomes [title 2,
    // acct1, title 1, typeA, typeB], with accounts first.
    if (cloudItems.size() != 0) {
      TitledHomeItem myCloudTitle = new TitledHomeItem(2);
      files.add(myCloudTitle);
      files.addAll(cloudItems);
    }

    if (titleItems.size() != 0) {
      TitledHomeItem titleHomeItem = new TitledHomeItem(1);
      files.add(titleHomeItem);
      files.addAll(titleItems);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    if (context instanceof ActivityHost) {
      // setupCloudList and the adapter depend on both values set here.
      pathState = ((ActivityHost) context).getSelectionModel();
      fileSource = ((ActivityHost) context).getHomeController();
    }
  }

  public void setListener(ActionModeCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onAuthResult(AuthState operation, CloudResult result, Object o) {

  }

  @Override
  public void onAuthFailure(CloudError error, Object o) {

  }


  @Override
  public void updateCloudState() {
    // Rebuilds the whole list and adapter, which needs cloudContainer to be bound.
    setupCloudList();
  }

  @Override
  public void onPageChanged(final int position) {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      // Unbinding nulls cloudContainer, which the session handler checks before rebuilding.
      unbinder.unbind();
    }
  }
}
