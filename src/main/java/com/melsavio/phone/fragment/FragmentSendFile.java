/*
 * Sender side of a Wi-Fi file share. It scans for networks whose SSIDs FileRecordUtils reports as
 * tagged, shows each one as a bubble in mRandomView, and when a bubble is clicked it joins that
 * network and then starts multi-folder file selection. WifiStateReceiver callbacks only post
 * messages to handler, so result handling runs on the handler's thread. Message 0 is a timeout, 1
 * is new scan results and 2 is a connectivity change. Two TimeoutChecker threads, one for scanning
 * and one for connecting, post a timeout after 30 seconds. resetSearch, showRetryIfEmpty,
 * showConnecting and showConnectFail switch the visible state, init starts the first scan, and
 * showing a hidden fragment starts another.
 */
package com.melsavio.phone.fragment;

import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.adapters.AvatarAdapter;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.WifiApManager;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import com.melsavio.filemanager.views.radar.CircleImageView;
import com.melsavio.filemanager.views.radar.RandomTextView;
import com.melsavio.phone.receiver.WifiStateReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentSendFile extends ProgressFragment implements
        FileShareActivity.BackHandler,
        RandomTextView.OnRippleViewClickListener, WifiStateReceiver.WifiListener {

    /**
     * Static, so one single-thread pool is shared by every instance and lasts beyond any one
     * fragment.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);

    @BindView(R.id.random_view)
    RandomTextView mRandomView;
    @BindView(R.id.progress_tips)
    TextView mProgressTips;
    @BindView(R.id.progress_container)
    LinearLayout mProgressContainer;
    @BindView(R.id.retry)
    Button mRetry;
    @BindView(R.id.retry_container)
    LinearLayout mRetryContainer;
    @BindView(R.id.sender_avatar)
    CircleImageView mSenderAvatar;
    @BindView(R.id.sender_nickname)
    TextView mSenderNickname;
    @BindView(R.id.send_container)
    ArcFrameLayout mSendContainer;
    @BindView(R.id.progress)
    ImageView mProgress;
    @BindView(R.id.cancel)
    Button mCancel;
    @BindView(R.id.invitation_btn)
    TextView mInvitation;
    @BindView(R.id.fail_img)
    ImageView mFailImg;

    WifiApManager wifiHelper;
    WifiStateReceiver wifiReceiver;

    /**
     * Latch set by onConnected so that repeated connectivity messages during one attempt start
     * file selection only once. connectToSelected clears it.
     */
    boolean connectRequested = false;
    String selectedSsid;
    String connectedSsid;
    /**
     * Network id that addNetwork returned for the last selection. It is removed again on failure
     * or cancel.
     */
    int netId;
    /**
     * foundSsids holds the latest scan's tagged SSIDs, each once. previousSsids keeps the list
     * before that scan, so updateWifiList can remove bubbles whose networks disappeared.
     */
    List<String> foundSsids = new ArrayList<>();
    List<String> previousSsids = new ArrayList<>();
    AnimationDrawable progressAnimation;

    TimeoutChecker connectTimer;
    TimeoutChecker scanTimer;

    private SpannableString invitationText;

    @Override
    protected int getLayoutId() {
        return R.layout.send_file;
    }


    protected void updateSenderInfo() {
        int avatarIndex = FileRecordUtils.getAvatarIndex(getContext());
        // The stored index is used directly on avatarResIds, so it must fall within that array.
        mSenderAvatar.setImageResource(AvatarAdapter.avatarResIds[avatarIndex]);
        String nickname = FileRecordUtils.getNickname(getContext());
        mSenderNickname.setText(nickname);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateSenderInfo();
            connectOrScan();
        } else if (scanTimer != null && scanTimer.running) {
            scanTimer.stop();
        }
    }

    @Override
    protected void init() {
        wifiHelper = WifiApManager.getInstance(getActivity());
        mRandomView.setOnRippleViewClickListener(this);
        initInvitation();
        // The receiver is registered before connectOrScan starts a scan, so scan broadcasts reach
        // this fragment.
        registerWifiReceiver();
        updateSenderInfo();
        connectOrScan();
    }

    private void initInvitation() {
        // Only the invitation text is clickable. The span runs from the length of the
        // not-installed prompt to the end of the combined string.
        invitationText = new SpannableString(getString(R.string.receiver_not_install_app)
                + getString(R.string.invitation));
        invitationText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showInvitation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // Draws the link in the dialog button colour, without underline or shadow.
                ds.setColor(ContextCompat.getColor(FileManagerApplication.getInstance(),
                        R.color.color_text_dialog_nodefault_button));
                ds.clearShadowLayer();
            }
        }, getString(R.string.receiver_not_install_app).length(), invitationText.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the pressed-link highlight.
        mInvitation.setHighlightColor(ContextCompat.getColor(FileManagerApplication.getInstance(),
                android.R.color.transparent));
        mInvitation.setText(invitationText);
        // LinkMovementMethod is what delivers clicks to the ClickableSpan.
        mInvitation.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(wifiReceiver, filter);
        wifiReceiver.setListener(this);
    }

    protected void resetSearch() {
        foundSsids.clear();
        mRandomView.removeAllViews();
        mRandomView.invalidate();
        mRetryContainer.setVisibility(View.GONE);

        // The radar animation starts 100 ms later through a Handler, while the timer and scan
        // start at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSendContainer.startAnimation();
            }
        }, 100);

        // The timer starts before startScan, so results that arrive right away pass the running
        // check in handler case 1.
        scanTimer.start();
        wifiHelper.startScan();
    }

    protected void showRetryIfEmpty() {
        // Runs on scan timeout and before switching to the receive screen. The retry row appears
        // only when no tagged network was found.
        scanTimer.stop();
        mSendContainer.stopAnimation();
        if (foundSsids.isEmpty()) {
            mRetryContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void connectOrScan() {
        // The scan timer is created once and reused. While it runs this method does nothing, so
        // repeated retries cannot start overlapping scans.
        if (scanTimer == null) {
            scanTimer = new TimeoutChecker(TimeoutChecker.SCAN);
        }
        if (!scanTimer.running) {
            // Make sure wifi is on before scanning.
            if (!wifiHelper.isWifiConnected()) {
                // If the device's hotspot is on, its configuration is loaded before Wi-Fi is
                // switched on.
                if (wifiHelper.isWifiApEnabled()) {
                    wifiHelper.loadWifiApConfig();
                }
                wifiHelper.enableWifi();
            }
            else {
                // Forget a share network joined earlier.
                if (FileRecordUtils.isTagged(wifiHelper.getSsid())) {
                    wifiHelper.removeNetwork(wifiHelper.getNetworkId());
                }
            }
            resetSearch();
        }
    }

    @Override
    public void onDestroy() {
        // Forgets a tagged network that is still joined, then unregisters the receiver registered
        // in init.
        if (FileRecordUtils.isTagged(wifiHelper.getSsid())) {
            wifiHelper.removeNetwork(wifiHelper.getNetworkId());
        }
        wifiReceiver.removeListener(this);
        getActivity().unregisterReceiver(wifiReceiver);
        if (mSendContainer != null) {
            mSendContainer.stopAnimation();
        }
        super.onDestroy();
    }

    // ============================================================
    // Wifi connection handling.
    // ============================================================

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For message 0, arg1 is the TimeoutChecker mode and obj is its thread.
            switch (msg.what) {
                case 0: {
                    // Checking obj drops timeouts from a checker thread that was stopped or
                    // replaced, because stop clears worker and start sets a new one.
                    if (msg.arg1 == TimeoutChecker.SCAN && scanTimer != null
                            && scanTimer.worker == msg.obj) {
                        showRetryIfEmpty();
                    } else if (msg.arg1 == TimeoutChecker.CONNECT && connectTimer != null
                            && connectTimer.worker == msg.obj) {
                        showConnectFail();
                    }
                }
                break;
                case 1:
                    // Results are ignored unless a scan is being timed, so broadcasts after a
                    // timeout or stop leave the list as it is.
                    if (scanTimer != null && scanTimer.running) {
                        List<ScanResult> list = new ArrayList<>();
                        List<ScanResult> results = wifiHelper.wifiManager.getScanResults();
                        if (results != null) {
                            list.addAll(results);
                            previousSsids.clear();
                            previousSsids.addAll(foundSsids);
                            foundSsids.clear();
                            for (ScanResult result : list) {
                                // Quotes are stripped and only tagged, not-yet-seen SSIDs are
                                // kept. For example, results "A", "\"A\"" and an untagged "B" give
                                // [A] when A is tagged.
                                String ssid = result.SSID.replace("\"", "");
                                if (FileRecordUtils.isTagged(ssid) && !foundSsids.contains(ssid)) {
                                    DebugLog.logError("WifiAPReceiver", "find " + ssid);
                                    foundSsids.add(ssid);
                                }
                            }
                            updateWifiList();
                        }
                    }
                    break;
                case 2:
                    // Checked only while a connect attempt is timed. Any tagged current SSID
                    // counts as connected.
                    if (connectTimer != null && connectTimer.running) {
                        wifiHelper.refresh();
                        connectedSsid = wifiHelper.getSsid();
                        DebugLog.logError("WifiAPReceiver", "Current connect: " + connectedSsid);
                        if (FileRecordUtils.isTagged(connectedSsid)) {
                            onConnected();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Update ssids to RandomTextView, including add and remove operations.
     */
    protected void updateWifiList() {
        // For example, previous [A, B] and found [B, C] remove A and then call addText for B and
        // C.
        for (String ssid : previousSsids) {
            if (!foundSsids.contains(ssid)) {
                mRandomView.removeText(ssid);
            }
        }
        for (String ssid : foundSsids) {
            mRandomView.addText(ssid);
        }
        mRandomView.refresh();

        if (!foundSsids.isEmpty()) {
        }
    }

    @Override
    public void onWifiConnected() {
        // Receiver callbacks only post a message; handler does the work.
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }

    @Override
    public void onScanResults() {
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    @Override
    public void onWifiLost() {
    }

    protected void showConnecting() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressTips.setText(R.string.in_connecting_smb);
        mProgress.setVisibility(View.VISIBLE);
        mFailImg.setVisibility(View.GONE);
        // The background of mProgress must be an AnimationDrawable for this cast.
        progressAnimation = (AnimationDrawable) mProgress.getBackground();
        progressAnimation.start();
        mCancel.setText(R.string.cancel);
        // The tag tells onClick that cancel should abort the connection attempt.
        mCancel.setTag(R.id.view_tag_key, TimeoutChecker.CONNECT);

        if (connectTimer == null) {
            connectTimer = new TimeoutChecker(TimeoutChecker.CONNECT);
        }
        // Only the first call starts the timer and sets the title; a repeat call while it runs
        // only refreshes the views.
        if (!connectTimer.running) {
            connectTimer.start();
            if (getActivity() instanceof FileShareActivity) {
                getActivity().setTitle(R.string.in_connecting_smb);
            }
        }
    }

    protected void showConnectFail() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressTips.setText(R.string.error_connect_fail);
        mProgress.setVisibility(View.GONE);
        if (progressAnimation != null) {
            progressAnimation.stop();
        }
        mFailImg.setVisibility(View.VISIBLE);
        mCancel.setText(R.string.retry);
        // The SCAN tag turns the cancel button into a retry of the same selected network.
        mCancel.setTag(R.id.view_tag_key, TimeoutChecker.SCAN);

        if (connectTimer != null) {
            connectTimer.stop();
        }
        // Removes the network that was added for this attempt.
        wifiHelper.removeNetwork(netId);
        if (getActivity() instanceof FileShareActivity) {
            getActivity().setTitle(R.string.error_connect_fail);
        }
    }

    protected void onConnected() {
        if (!connectRequested) {
            // The progress panel is hidden 1.5 s later and the title returns to the receiver
            // prompt.
            mProgressContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressContainer.setVisibility(View.GONE);
                    if (getActivity() instanceof FileShareActivity) {
                        getActivity().setTitle(R.string.select_receiver_title);
                    }
                }
            }, 1500);
            connectRequested = true;
            // connectTimer is set here, because the only caller is handler case 2, which requires
            // a running connect timer.
            connectTimer.stop();
            if (progressAnimation != null) {
                progressAnimation.stop();
            }
            selectFilesToSend();
        }
    }

    protected void selectFilesToSend() {
        // Request code 1001 goes to the activity, not to this fragment.
        IntentHelper.startMultiDirSelection(getActivity(), 1001);
    }

    // ============================================================
    // Handle WIFI connection.
    // ============================================================

    /**
     * A thread and timer started for a scan or a connection request,
     * it's used for limit timeout for it. If it is still running
     * after 30 seconds, a message will be sent to the handler. The
     * handler will show the failure and let the user retry.
     */
    class TimeoutChecker implements Runnable {
        /**
         * These mode values also serve as the cancel button's tags.
         */
        public static final int SCAN = 2;
        public static final int CONNECT = 1;
        public volatile boolean running = false;
        /**
         * Start time of the current run; run reads it once when it begins.
         */
        private volatile long lastTickTime = 0;
        private volatile Thread worker = null;
        private int mode = SCAN;

        TimeoutChecker(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            Thread self = Thread.currentThread();
            long startTime = lastTickTime;
            // The loop exits when the checker is stopped or start has given it a new worker. From
            // 30000 ms on it posts a timeout every 100 ms until stopped. For example, a run
            // started at t=0 first posts at about t=30000. Handler case 0 stops it through
            // showRetryIfEmpty or showConnectFail.
            while (running && worker == self) {
                if (System.currentTimeMillis() - startTime >= 30000) {
                    Message message = handler.obtainMessage(0);
                    message.arg1 = mode;
                    message.obj = self;
                    handler.sendMessage(message);
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {
                }
            }
        }

        public void start() {
            if (!running) {
                // worker, running and the start time are all set before the thread starts, so run
                // sees the new start time.
                worker = new Thread(this);
                running = true;
                lastTickTime = System.currentTimeMillis();
                worker.start();
            }
        }

        public void stop() {
            // Clearing worker makes the old thread exit on its next check, even if start creates a
            // new worker right away.
            running = false;
            worker = null;
            lastTickTime = 0;
        }
    }

    @Override
    public void onRippleViewClick(View view) {
        // Only bubbles tagged with a String SSID start a connection.
        Object value = view.getTag(R.id.view_tag_key);
        if (value != null && value instanceof String) {
            selectedSsid = (String) value;
            connectToSelected();
        }
    }

    protected void connectToSelected() {
        connectRequested = false;
        // Adds a configuration for the chosen SSID and asks enableNetwork to switch to it. A false
        // result shows the failure at once.
        netId = wifiHelper.wifiManager.addNetwork(wifiHelper.createWifiApConfig(selectedSsid, false));
        boolean result = wifiHelper.wifiManager.enableNetwork(netId, true);
        if (result) {
            showConnecting();
        } else {
            showConnectFail();
        }
    }

    @OnClick({R.id.retry, R.id.cancel, R.id.receive_file})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                connectOrScan();
                break;
            case R.id.cancel:
                // Cancel must already carry a tag from showConnecting or showConnectFail, because
                // a null tag cannot unbox to int.
                int type = (int) view.getTag(R.id.view_tag_key);
                if (type == TimeoutChecker.CONNECT) {
                    // showConnectFail stops the timer and removes the network, then consumeBack
                    // hides the progress panel and resets the title.
                    showConnectFail();
                    consumeBack();
                } else if (type == TimeoutChecker.SCAN) {
                    connectToSelected();
                }
                break;
            case R.id.receive_file:
                if (getActivity() instanceof FileShareActivity) {
                    // Stops scanning before switching to the receive screen.
                    showRetryIfEmpty();
                    ((FileShareActivity) getActivity()).showReceiveFragment();
                }
                break;
        }
    }

    protected void showInvitation() {
        if (getActivity() instanceof FileShareActivity) {
            ((FileShareActivity) getActivity()).showInvitation();
        }
    }

    @Override
    public int getAvatarIndex() {
        // Avatar index and nickname are parsed from the connected SSID by FileRecordUtils.
        return FileRecordUtils.parseTagIndex(connectedSsid);
    }

    @Override
    public String getSenderNickname() {
        return FileRecordUtils.parseTagValue(connectedSsid);
    }

    @Override
    public boolean consumeBack() {
        boolean consumed = false;
        // Back is consumed only while the progress panel is visible. A running connection attempt
        // is stopped and its network forgotten. In any other state this returns false and the
        // activity handles back.
        if (mProgressContainer.getVisibility() == View.VISIBLE) {
            consumed = true;
            mProgressContainer.setVisibility(View.GONE);
            if (connectTimer != null && connectTimer.running) {
                connectTimer.stop();
                wifiHelper.removeNetwork(netId);
            }
            if (getActivity() instanceof FileShareActivity) {
                getActivity().setTitle(R.string.select_receiver_title);
            }
        }
        return consumed;
    }

}
