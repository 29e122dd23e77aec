/*
 * Splash screen that either shows a promotional banner with a countdown or goes straight to
 * MainActivity. The banner image is shown when its config loads, this banner version has not been
 * clicked, and DeviceUtils reports no plugin loaded. A handler then ticks once a second until
 * startMainActivity runs. The close control skips the wait, and tapping the banner opens its link
 * in a viewer. The paused flag blocks startMainActivity while the screen is in the background and
 * sends the user on to MainActivity as soon as it returns.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.BannerInfo;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.Preferences;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;

public class SplashActivity extends Activity {

	private int elapsedSeconds = 0;
	private int countdownSeconds;

	// Ticks once per second until the countdown runs out
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
				// With countdownSeconds 3, the first tick comes one second after onCreate and
				// shows 3, then 2 and 1. The fourth tick shows 0, finds elapsed 3 >= 3 and starts
				// MainActivity about four seconds in.
				case 1001:
					if (mBannerCloseCount != null) {
						int countingSeconds = countdownSeconds - elapsedSeconds;
						mBannerCloseCount.setText("" + countingSeconds);
					}
					if (elapsedSeconds >= countdownSeconds) {
						countdownHandler.removeMessages(1001);
						startMainActivity();
					} else {
						countdownHandler.sendEmptyMessageDelayed(1001, 1000);
					}
					elapsedSeconds++;
					break;

				default:
					break;
			}
		}
	};

	@BindView(R.id.banner_bg)
	ImageView mBannerBg;
	@BindView(R.id.banner_close_count)
	TextView mBannerCloseCount;
	@BindView(R.id.banner_close)
	LinearLayout mBannerClose;
	@BindView(R.id.banner_bg_layout)
	RelativeLayout mBannerBgLayout;

	private boolean paused;
	private boolean bannerClicked;
	private BannerInfo bannerHelper;
	private boolean longCountdown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ButterKnife.bind(this);
		// TV-like devices get a ten-second countdown. Any exception from the device check falls
		// back to the three-second countdown.
		try {
			if (DeviceUtils.isTvLikeDevice(this)) {
				countdownSeconds = 10;
				longCountdown = true;
			} else {
				countdownSeconds = 3;
				longCountdown = false;
			}
		} catch (Exception e) {
			longCountdown = false;
			countdownSeconds = 3;
		}
		bannerHelper = new BannerInfo(this);

		if (shouldShowBanner() && !DeviceUtils.isPluginLoaded()) {
			if (!DeviceUtils.isTvLikeDevice(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mBannerBg.setImageBitmap(bannerHelper.getBitmap());
			countdownHandler.sendEmptyMessageDelayed(1001, 1000);
		} else {
			// No countdown runs in this branch. Only the one channel value compared below shows a
			// static splash image for one second; every other build moves on immediately.
			countdownHandler.removeMessages(1001);
			if (this.getString(R.string.umeng_channel).equals("360appstore")) {
				if (!DeviceUtils.isTvLikeDevice(this)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				mBannerClose.setVisibility(View.GONE);
				mBannerBg.setImageDrawable(ContextCompat.getDrawable(this, ResourceUtils.getDrawableIdByName("splash")));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startMainActivity();
					}
				}, 1000);
			} else {
				startMainActivity();
			}
		}
	}

	/* A banner is shown only when its config loads and this banner version was not clicked yet. */
	private boolean shouldShowBanner() {
		File mFile = bannerHelper.getPromoteInfoFile();
		return bannerHelper.loadConfig(mFile, false) && !Preferences.getBoolean(this, "CLICK:BANNER:VERSION" + bannerHelper.getVersion(), false);
	}

	@OnClick({R.id.banner_close, R.id.banner_bg_layout})
	void onClick(View view) {
		// The config is loaded again on each click, so clicks do nothing once the banner version
		// is recorded as clicked or the config no longer loads.
		if (shouldShowBanner()) {
			switch (view.getId()) {
				case R.id.banner_bg_layout:
					// Marks the click so that onPause or onStop persists it. Stopping the
					// countdown leaves MainActivity to be reached through onStart or onResume when
					// the user comes back.
					bannerClicked = true;
					countdownHandler.removeMessages(1001);
					String linkUrl = bannerHelper.getLinkWithRef();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkUrl));
					startActivity(intent);
					break;
				case R.id.banner_close:
					countdownHandler.removeMessages(1001);
					startMainActivity();
					break;
				default:
					break;
			}
		}
	}

	private void recordBannerClick(int versionNumber) {
		// The key joins a fixed prefix with the version, so a newer banner version is shown again
		// even after an older one was clicked.
		Preferences.putBoolean(this, "CLICK:BANNER:VERSION" + versionNumber, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both onStart and onResume check paused. Whichever runs first clears it and launches
		// MainActivity, so returning from the banner link or any interruption skips the rest of
		// the countdown.
		if (paused) {
			paused = false;
			startMainActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		if (bannerClicked && bannerHelper != null) {
			recordBannerClick(bannerHelper.getVersion());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives the close control focus on each resume.
		mBannerClose.requestFocus();
		mBannerClose.setFocusable(true);
		if (paused) {
			paused = false;
			startMainActivity();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
		if (bannerClicked && bannerHelper != null) {
			recordBannerClick(bannerHelper.getVersion());
		}
	}

	protected void startMainActivity() {
		// Does nothing while paused, so a countdown that runs out in the background leaves the
		// launch to onStart or onResume.
		if (!paused) {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			// Zero animations make the switch to MainActivity immediate.
			overridePendingTransition(0, 0);
			finish();
		}
	}

}
