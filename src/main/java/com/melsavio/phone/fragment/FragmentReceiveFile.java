/*
 * Receiver side of a file share. It shows the user's nickname and avatar, turns on a Wi-Fi hotspot
 * whose SSID encodes them, and starts a FileShareServer once the hotspot is up. initView first
 * gets the write-settings grant on Android M and later. setupReceive then fills the views and asks
 * to switch Wi-Fi off if it is on, after which startTransfer enables the hotspot and starts a
 * ReceiveStatusPoller thread. The poller posts message 1 to handler, which stops polling on the UI
 * thread and either starts the server or shows a failure. onDestroy restores the hotspot
 * configuration and the Wi-Fi state and stops the server, poller and animation.
 */
package com.melsavio.phone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.adapters.AvatarAdapter;
import com.melsavio.filemanager.dialogs.DialogTipsTpl;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ShareConfig;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.transfer.FileShareServer;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.WifiApManager;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import com.melsavio.filemanager.views.radar.CircleImageView;

import java.io.File;

public class FragmentReceiveFile extends BaseShareFragment {

  @BindView(R.id.receiver_avatar)
  CircleImageView mReceiverAvatar;
  @BindView(R.id.receiver_nickname)
  TextView mReceiverNickname;
  @BindView(R.id.msg1)
  TextView mMsg1;
  @BindView(R.id.receive_file_msg)
  TextView mReceiveFileMsg;
  @BindView(R.id.receive_container)
  ArcFrameLayout mReceiveContainer;

  /**
   * startHotspotThread stops any earlier server before replacing it, and onDestroy stops the
   * current one.
   */
  FileShareServer hotspotThread;

  WifiApManager wifiHelper;
  String ssid;
  private String host;

  private int port;
  private int avatarIndex;
  private SpannableString fileDirMessage;
  private String receiverNickname;
  /**
   * Set only when the user agreed to switch Wi-Fi off, so onDestroy turns Wi-Fi back on only in
   * that case.
   */
  boolean wifiTurnedOff = false;

  ReceiveStatusPoller statusPoller;

  /**
   * 一些基本信息的展示
   */
  protected void showReceiverInfo() {
    mReceiveFileMsg.setText(R.string.waiting_sender_connect);

    // 设置用户名
    receiverNickname = FileRecordUtils.getNickname(getContext());
    mReceiverNickname.setText(receiverNickname);

    // 设置用户头像
    avatarIndex = FileRecordUtils.getAvatarIndex(getContext());
    mReceiverAvatar.setImageResource(AvatarAdapter.avatarResIds[avatarIndex]);


    // The SSID is derived from the avatar index and nickname, so changing either one gives a new
    // SSID; onHiddenChanged compares SSIDs to decide whether to restart the hotspot.
    ssid = FileRecordUtils.encodeTag(avatarIndex, receiverNickname);
    DebugLog.logInfo("file_share_tag", "SSID: " + ssid);

  }

  @Override
  protected void initView() {
    // On API 23 and later, without the write-settings grant, the system settings screen opens with
    // request code 1002, and setup waits for onActivityResult.
    if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && !Settings.System.canWrite(getContext())) {
      Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
      intent.setData(Uri.parse("package:" + getContext().getPackageName()));
      startActivityForResult(intent, 1002);
      Toast.makeText(getContext(), R.string.open_write_settings, Toast.LENGTH_SHORT).show();
    } else {
      setupReceive();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other outcome, including another request code or a refused grant, shows a toast and
    // finishes the activity.
    if (requestCode == 1002 && Settings.System.canWrite(getContext())) {
      setupReceive();
    } else {
      Toast.makeText(getContext(), R.string.open_write_settings_fail, Toast.LENGTH_SHORT).show();
      getActivity().finish();
    }
  }

  public void setupReceive() {

    FileRecordUtils.ensureDownloadDir();
    showReceiverInfo();

    // spanStart is the formatted text's length minus the path's length minus 2, so the span covers
    // the last path-length-plus-2 characters. Example: a 40-character text with a 21-character
    // path gives 40 - 21 - 2 = 17, making characters 17 to 39 clickable.
    int spanStart = getString(R.string.receive_file_dir
        , getString(R.string.download) + File.separator + "ReceiveFiles").length()
        - (getString(R.string.download) + File.separator + "ReceiveFiles").length() - 2;
    fileDirMessage = new SpannableString(
        getString(R.string.receive_file_dir
            , getString(R.string.download) + File.separator + "ReceiveFiles"));
    fileDirMessage.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        FileRecordUtils.openDownloadDir(getContext());
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(ContextCompat.getColor(FileManagerApplication.getInstance(), R.color.color_text_dialog_nodefault_button));
      }
    }, spanStart, fileDirMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A transparent highlight hides the tap background on the link. The LinkMovementMethod set
    // below is what makes the ClickableSpan react to taps.
    mMsg1.setHighlightColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
    mMsg1.setText(fileDirMessage);
    mMsg1.setMovementMethod(LinkMovementMethod.getInstance());
    wifiHelper = WifiApManager.getInstance(getActivity());
    // The container animation starts 100 ms later, on the thread that created this Handler.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mReceiveContainer.startAnimation();
      }
    }, 100);
    checkWifiState();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.receive_file;
  }

  private void checkWifiState() {
    // If Wi-Fi is on, the transfer waits for the user: confirming switches Wi-Fi off first, and
    // cancelling closes the activity. Otherwise startTransfer runs at once, after loading the
    // stored hotspot configuration when a hotspot is already on.
    if (wifiHelper.wifiManager.isWifiEnabled()) {
      DialogTipsTpl dialog = new DialogTipsTpl(getContext(), getString(R.string.close_wifi_tips)
          , new DialogTipsTpl.TipsListener() {
        @Override
        public void onPositive() {
          wifiHelper.disableWifi();
          wifiTurnedOff = true;
          startTransfer();
        }

        @Override
        public void onCancel() {
          getActivity().finish();
        }
      }, R.drawable.infoicon_wifi_off);
      dialog.show();
    } else {
      if (wifiHelper.isWifiApEnabled()) {
        wifiHelper.loadWifiApConfig();
        startTransfer();
      } else {
        startTransfer();
      }
    }
  }

  private void startTransfer() {
    // Enables the hotspot with a configuration built from ssid, then polls for the result. The
    // poller is reused, and start does nothing while it is already running.
    wifiHelper.setWifiApEnabled(wifiHelper.createWifiApConfig(ssid, true), true);
    if (statusPoller == null) {
      statusPoller = new ReceiveStatusPoller();
    }
    statusPoller.start();
  }

  @Override
  public void onDestroy() {
    // The hotspot configuration is loaded back first, and Wi-Fi is turned on again only if this
    // fragment switched it off.
    if (wifiHelper != null) {
      wifiHelper.loadWifiApConfig();
      if (wifiTurnedOff) {
        wifiHelper.enableWifi();
        wifiTurnedOff = false;
      }
    }

    if (hotspotThread != null) {
      hotspotThread.stopServer();
    }
    if (statusPoller != null) {
      statusPoller.stop();
    }
    if (mReceiveContainer != null) {
      mReceiveContainer.stopAnimation();
    }
    super.onDestroy();
  }

  protected void startHotspotThread() {
    if (hotspotThread != null) {
      hotspotThread.stopServer();
    }
    // The server receives the activity only when it is a FileShareActivity; otherwise it receives
    // null.
    hotspotThread = new FileShareServer((getActivity() instanceof FileShareActivity) ? (FileShareActivity) getActivity() : null);
    hotspotThread.setStoragePath(AppSettings.receivePath);
    hotspotThread.start();
  }

  public void setHotspotEnabled(boolean enable) {
    if (hotspotThread != null) {
      hotspotThread.setAllowWrite(enable);
    }
  }

  protected void showHotspotFailure() {
    mReceiveFileMsg.setText(R.string.creating_hotspot_fail);
  }

  /**
   * Polls every 100 ms on its own thread. Once the hotspot state is 3 or 13, or 30000 ms have
   * passed since start, it posts message 1 on each pass until handler stops it. handler's running
   * check makes the extra queued messages do nothing.
   */
  class ReceiveStatusPoller implements Runnable {

    private volatile Thread thread = null;

    public volatile boolean running = false;

    private long startTime = 0;

    @Override
    public void run() {
      // The identity check lets stop end the loop by clearing thread. It also makes a thread left
      // over from an earlier start exit once a later start has created a new one.
      while (running && Thread.currentThread() == thread) {
        if (wifiHelper.getWifiApState() == 3
            || wifiHelper.getWifiApState() == 13
            || (System.currentTimeMillis() - startTime >= 30000)) {
          Message msg = handler.obtainMessage(1);
          handler.sendMessage(msg);
        }
        try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
      }
    }

    public void start() {
      if (!running) {
        // startTime is set before the thread starts, so the 30000 ms timeout counts from this
        // call.
        thread = new Thread(this);
        running = true;
        startTime = System.currentTimeMillis();
        thread.start();
      }
    }

    public void stop() {
      running = false;
      thread = null;
      startTime = 0;
    }

  }

  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          if (statusPoller != null && statusPoller.running) {
            statusPoller.stop();
            // The server starts only if the hotspot state is 3 or 13 and FileRecordUtils.isTagged
            // accepts its SSID. A timeout or an SSID it rejects shows the failure text.
            if ((wifiHelper.getWifiApState() == 3
                || wifiHelper.getWifiApState() == 13)
                && FileRecordUtils.isTagged(wifiHelper.getWifiApSsid())) {
              startHotspotThread();
            } else {
              showHotspotFailure();
            }
          }
          break;
      }
    }
  };

  @Override
  public void onHiddenChanged(boolean hidden) {
    // When the fragment is shown again, the nickname and avatar are reloaded. A changed SSID
    // restarts the hotspot under the new name, while an unchanged one leaves it running.
    if (!hidden) {
      String oldSsid = ssid;
      showReceiverInfo();
      if (!ssid.equals(oldSsid)) {
        wifiHelper.loadWifiApConfig();
        startTransfer();
      }
    }
  }

  @Override
  public int getAvatarIndex() {
    return avatarIndex;
  }

  @Override
  public String getSenderNickname() {
    return host;
  }

  /**
   * Takes host and port from the share config; only host is exposed through getSenderNickname.
   */
  public void setConnectionInfo(ShareConfig shareConfig) {
    this.port = shareConfig.id;
    this.host = shareConfig.name;
  }
}
