/*
 * Dialog-style screen that builds a FileOperationTask from the launching intent's extras and shows
 * its progress. The task either finishes here or is handed to BackgroundTaskManager when the
 * screen stops. If the first creation attempt returns null, a second attempt runs on an AsyncTask,
 * and a second null is reported through onErrorOccurred. Task callbacks update two views on the UI
 * thread. On completion the task is removed and the screen finishes after a short delay. On
 * failure the exception is broadcast to the app's own package and the screen finishes at once.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.window.style.ImageLoader;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.BackgroundTaskManager;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.tasks.TaskFactory;
import com.melsavio.filemanager.views.ProgressController;

public class TaskActivity extends Activity implements FileOperationTask.TaskObserver,
		ProgressController.ProgressListener {

	/**
	 * Null before creation succeeds and after the task finishes or fails; onStop acts only while
	 * it is set.
	 */
	private FileOperationTask task;
	private String sourceId;

	private ProgressController progressView;
	private TextView progressText;
	/**
	 * Set by the dialog's cancel action, so that onStop cancels the task instead of handing it to
	 * the manager.
	 */
	private boolean cancelRequested = false;
	private String title;

	@SuppressLint("HandlerLeak")
	private Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Checked again because the activity may have started finishing during the delay.
				if (!isFinishing()) {
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressView = new ProgressController(this, R.layout.task_progress_dialog, null);
		setContentView(progressView.getView());

		Intent intent = getIntent();

		sourceId = intent.getStringExtra("SOURCE_ID_KEY");

		final Bundle extras = intent.getExtras();
		task = TaskFactory.createTaskFromBundle(this, this, extras, false);
		if (task == null) {
			// Creating the task failed on the UI thread; retry in the background
			new AsyncTask<Void, Void, FileOperationTask>() {
				@Override
				protected FileOperationTask doInBackground(Void... arg0) {
					return createTask(arg0);
				}

				@Override
				protected void onPostExecute(FileOperationTask result) {
					onTaskCreated(result);
				}

				protected FileOperationTask createTask(Void... arg0) {
					return TaskFactory.createTaskFromBundle(TaskActivity.this, TaskActivity.this,
							extras, true);
				}

				protected void onTaskCreated(FileOperationTask newTask) {
					if (newTask == null) {
						// A failed retry goes through the normal error path with a null task,
						// which only broadcasts and finishes.
						TaskActivity.this.onErrorOccurred(null, new ShareException("", getString(R.string.error_in_create_task),3));
					} else {
						task = newTask;
						setupTask();
					}
				}
			}.execute();
		} else {
			setupTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setupTask() {
		// The manager entry and the progress views are set up before startTask, so the task's
		// first callbacks find progressText and title ready.
		BackgroundTaskManager.getInstance(this).addPendingTask(task);
		task.onPrepared();
		progressView.setIconResource(task.getCategoryId());
		progressView.setMessage(task.getTitle(), null);
		progressView.setListener(this);
		applyDialogPosition();
		progressText = new TextView(this);
		progressText.setTextSize(12);
		title = task.getProcessingTitle();
		progressText.setText(title);
		setTitle(title);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_VERTICAL;
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 10 dp to pixels with rounding, for example 20 px at density 2.0.
		ll.setMargins((int) (10 * scale + 0.5f), 0, 0, 0);
		progressText.setLayoutParams(ll);
		applyWindowStyle(progressText);

		task.startTask();
	}

	@Override
	public void onStarted(ProgressController pv) {
		cancelRequested = true;
		finish();
	}

	@Override
	public void onTaskFinished(ProgressController pv) {
		finish();
	}

	@Override
	public void onTaskFinished(FileOperationTask result) {
		// Clearing task leaves onStop nothing to cancel or hand over.
		task.removeListener(this);
		BackgroundTaskManager.getInstance(TaskActivity.this).removeTask(task, 4);
		task = null;
		// The finish is posted through finishHandler 500 ms later, unless the activity is already
		// finishing.
		if (!isFinishing())
			finishHandler.sendEmptyMessageDelayed(1,500);
	}

	@Override
	protected void onStop() {
		// A task still set here has neither finished nor failed. A cancel request stops it;
		// otherwise it goes on under the manager, and this screen keeps listening unless it is
		// finishing.
		if (task != null) {
			if (cancelRequested) {
				task.cancel(true);
			} else {
				if (isFinishing()) {
					task.removeListener(this);
				}
				BackgroundTaskManager.getInstance(this).startTask(task);
			}
		}
		super.onStop();
	}

	/* Sets the window bounds through a setWindowPos method when the window class provides one. */
	private void applyDialogPosition() {
		try {
			Window w = getWindow();
			Class clazz = w.getClass();
			final float scale = getResources().getDisplayMetrics().density;
			int height = 0;

			// Densities above 1.1 use a slightly smaller base height. At density 2.0 the rect is
			// (200, 200, 1060, 618); at 1.0 it is (100, 100, 530, 315).
			if (scale > 1.1) {
				height = (int) (209.0f * scale + 0.5f);
			} else {
				height = (int) (215.0f * scale + 0.5f);
			}

			int width = (int) (430.0f * scale + 0.5f);
			int leftMargin = (int) (100.0f * scale + 0.5f);

			java.lang.reflect.Method setRect = clazz.getMethod("setWindowPos",
					new Rect(0, 0, 0, 0).getClass());

			Rect rect = new Rect(leftMargin, leftMargin, leftMargin + width, leftMargin + height);

			// Any failure, including a window class without the method, is swallowed, and the
			// window keeps its default position.
			setRect.invoke(w, rect);
		} catch (Exception e) {
		}
	}

	/* Clears several window style flags and attaches the given view to the window. */
	void applyWindowStyle(final View subView) {
		try {
			// Reads the current style, clears four bits, writes it back and attaches the text
			// view; any exception is swallowed.
			int newStyle = ImageLoader.getInstance().getStyle(this) & ~1;
			newStyle &= ~2;
			newStyle &= ~8;
			newStyle &= ~0x10;
			ImageLoader.getInstance().setStyle(this, newStyle);
			ImageLoader.getInstance().attachView(this, subView);
		} catch (Exception e) {
		}
	}

	@Override
	public void onProgressUpdated(final FileOperationTask task, final int percent, final String leftTime, final String speed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The title and the number are joined with no separator: a title "Copy " at 40
				// gives "Copy 40%".
				progressText.setText(title + percent + "%");
				progressView.setProgressWithTips(percent, leftTime, speed);
			}
		});
	}

	@Override
	public void onPercentChanged(final FileOperationTask task, final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressText.setText(title + percent + "%");
				progressView.setProgress(percent);
			}
		});
	}

	@Override
	public void onStarted(FileOperationTask task) {
	}

	@Override
	public boolean onErrorOccurred(FileOperationTask task, Exception e) {
		// Only receivers in this app's package get the broadcast, which carries the exception and
		// the source id taken from the launching intent.
		Intent intent = new Intent("INTENT:ACTION:TASK:FAIL:BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("KEY:EXCEPTION", e);
		intent.putExtra("SOURCE_ID_KEY", sourceId);
		sendBroadcast(intent);
		if(this.task != null) {
			this.task.removeListener(TaskActivity.this);
			BackgroundTaskManager.getInstance(TaskActivity.this).removeTask(this.task, 3);
			this.task = null;
		}
		finish();
		// Always returns true, after finish has been called.
		return true;
	}
}
