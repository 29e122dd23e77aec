/*
 * Screen that lists background file operations below a header, which stays at child index 0. Rows
 * for stored task errors come first, then one progress row per task taken from
 * BackgroundTaskManager. The activity observes each task: it updates the task's row on the UI
 * thread, swaps the row for an error row when the task fails, and fades the row out when the task
 * finishes or the user cancels it. Each row is found by the task id stored as its plain view tag,
 * with its controller and task kept under resource-id keys. The task manager is paused while this
 * screen is started and resumed when it stops.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.BackgroundTaskManager;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.tasks.TaskError;
import com.melsavio.filemanager.views.ProgressController;

import java.util.ArrayList;
import java.util.List;

public class RunningTasksActivity extends Activity implements View.OnClickListener,
		FileOperationTask.TaskObserver, ProgressController.ProgressListener {

	/**
	 * Child 0 is a header, so every loop over rows starts at index 1, and a list with no rows has
	 * a child count of 1.
	 */
	private ViewGroup taskContainer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				taskContainer.removeView((View) msg.obj);
				// Only the header child is left
				if (taskContainer.getChildCount() == 1) {
					showEmptyTips();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.running_tasks);

		taskContainer = (ViewGroup) findViewById(R.id.task_container);
		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// Error rows are added before running rows, so stored failures appear above live tasks.
		loadFinishedTasks();
		loadRunningTasks();
		// Only the header is present when there are neither stored errors nor tasks.
		if (taskContainer.getChildCount() == 1) {
			showEmptyTips();
		}
	}

	private void loadFinishedTasks() {
		// A null list is treated the same as no stored errors.
		List<TaskError> listErrors = TaskError.loadErrors(this);
		if (listErrors != null) {
			ViewGroup viewGroup = taskContainer;
			for (TaskError e : listErrors) {
				viewGroup.addView(createFinishedTaskView(e),
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Error rows reuse ProgressController with the error layout and error drawable. The error code
	 * is passed as the progress value and the title as the tips text. No listener or task tag is
	 * set here, which is how the onStop and onDestroy loops tell these rows apart from running
	 * ones.
	 */
	private View createFinishedTaskView(final TaskError e) {
		ProgressController progressController = new ProgressController(this, R.layout.task_progress_error_task, null);
		progressController.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progress_bar_error));
		progressController.setMessage(e.detail, null);
		progressController.setIconResource(e.getIconResId());
		progressController.setProgressWithTips(e.errorCode, "", e.title);
		return progressController.getView();
	}

	/**
	 * Subscribes this activity to every task so its progress reaches the rows. The listener is
	 * dropped again on finish, on error, on cancel, or when the activity is finishing or destroyed.
	 */
	private void loadRunningTasks() {
		ArrayList<FileOperationTask> listTasks = BackgroundTaskManager.getInstance(this)
				.getFinishedTasks();
		ViewGroup viewGroup = taskContainer;
		for (FileOperationTask task : listTasks) {
			// The listener is registered before the row is tagged, so a progress callback that
			// arrives first finds no row and does nothing.
			task.addListener(this);

			ProgressController progressController = new ProgressController(this, R.layout.task_progress_running_tasks, null);

			progressController.setIconResource(task.getCategoryId());
			progressController.setMessage(task.getProcessingTitle(), null);
			// The row starts with the task's current percent, remaining time and speed, so it is
			// filled before the first callback.
			progressController.setProgressWithTips(task.getPercent(), task.getLeftTimeText(),
					task.getSpeedText());

			// The controller reports back through onStarted(ProgressController), which cancels
			// this row's task.
			progressController.setListener(this);

			View view = progressController.getView();
			viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The view is found by task id; controller and task are kept under id keys
			view.setTag(task.getTaskId());
			view.setTag(R.id.task_container, progressController);
			view.setTag(R.id.progress_icon, task);
		}
	}

	/**
	 * findViewWithTag compares tags with equals, so the boxed id matches the tag set in
	 * loadRunningTasks. Null means no row for this task, for example after its row was already
	 * replaced or removed.
	 */
	private ProgressController findTaskView(final long taskId) {
		View v = taskContainer.findViewWithTag(taskId);
		if (v != null) {
			return (ProgressController) v.getTag(R.id.task_container);
		}
		return null;
	}

	@Override
	public void onStarted(FileOperationTask task) {
	}

	@Override
	public void onTaskFinished(final FileOperationTask task) {
		// Unsubscribes first, so no later progress callback targets a row that is being removed.
		task.removeListener(this);
		ProgressController progressController = findTaskView(task.getTaskId());
		if (progressController != null) {
			removeTaskViewAnimated(progressController.getView());
		}
	}

	@Override
	public boolean onErrorOccurred(final FileOperationTask task, final Exception e) {
		boolean success = false;
		task.removeListener(this);
		View view = findTaskView(task.getTaskId()).getView();
		ViewGroup vContainer = taskContainer;
		int nCount = vContainer.getChildCount();
		TaskError error = new TaskError(task, e, task.getCategoryId());
		// Starts at 1 to skip the header. The error row goes in at the same index to keep the
		// order; a failure in the row at child 2 is replaced at child 2.
		for (int i = 1; i < nCount; i++) {
			if (vContainer.getChildAt(i) == view) {
				vContainer.removeViewAt(i);
				vContainer.addView(createFinishedTaskView(error), i,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				success = true;
				break;
			}
		}
		// True only when the row was found and replaced.
		return success;
	}

	@Override
	public void onProgressUpdated(final FileOperationTask task, final int percent,
			final String leftTime, final String speed) {
		final ProgressController progressController = findTaskView(task.getTaskId());
		if (progressController != null) {
			// The update is posted with runOnUiThread, so it runs on the UI thread whatever thread
			// reported the progress. The controller is looked up before posting.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressController.setProgressWithTips(percent, leftTime, speed);
				}
			});
		}
	}

	@Override
	public void onPercentChanged(final FileOperationTask task, final int percent) {
		// Same pattern as onProgressUpdated, but only the percent changes.
		final ProgressController progressController = findTaskView(task.getTaskId());
		if (progressController != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressController.setProgress(percent);
				}
			});
		}
	}

	@Override
	public void onTaskFinished(final ProgressController pv) {
	}

	/**
	 * Acts as the row's cancel action. The task is unsubscribed and cancelled, and removed from
	 * the manager only if the cancel took effect. Its row is animated out in every case.
	 */
	@Override
	public void onStarted(final ProgressController pv) {
		View view = pv.getView();
		FileOperationTask task = (FileOperationTask) view.getTag(R.id.progress_icon);
		task.removeListener(this);
		task.cancel(true);
		if (task.isCancelled()) {
			BackgroundTaskManager.getInstance(this).removeTask(task, 6);
		}
		removeTaskViewAnimated(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paused while this screen is started; onStop resumes it before doing anything else.
		BackgroundTaskManager.getInstance(this).pause();
	}

	@Override
	protected void onStop() {
		BackgroundTaskManager.getInstance(this).resume();
		// Listeners are dropped here when the activity is finishing, and in onDestroy otherwise; a
		// plain stop leaves rows subscribed. Error rows carry no task tag and are skipped.
		if (isFinishing()) {
			ViewGroup vg = taskContainer;
			int nCount = vg.getChildCount();
			for (int i = 1; i < nCount; i++) {
				View v = vg.getChildAt(i);
				FileOperationTask task = (FileOperationTask) v.getTag(R.id.progress_icon);
				if (task != null) {
					task.removeListener(this);
				}
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes every task-backed row from index 1 on, so no task keeps calling into this
		// destroyed activity. Error rows have a null task tag and are skipped.
		ViewGroup vg = taskContainer;
		int nCount = vg.getChildCount();
		for (int i = 1; i < nCount; i++) {
			FileOperationTask task = (FileOperationTask) vg.getChildAt(i).getTag(R.id.progress_icon);
			if (task != null) {
				task.removeListener(this);
			}
		}
		super.onDestroy();
	}

	/**
	 * The row currently fading out. Only one is tracked, so starting another removal first drops
	 * the previous row at once.
	 */
	private View removingView;

	/* Fades the view out and slides the views below it up by one row. */
	private void removeTaskViewAnimated(final View view) {
		ViewGroup vg = taskContainer;
		int nCount = vg.getChildCount();
		// Ends up as the index just below the removed row, or 0 when the row is not in the list.
		// With rows header, A, B, C and A at index 1, it becomes 2, so B and C slide up.
		int nRemoveFlag = 0;
		for (int i = 1; i < nCount; i++) {
			View v = vg.getChildAt(i);
			// Clearing every row's animation stops any slide still running from an earlier
			// removal.
			v.clearAnimation();
			if (v == view) {
				nRemoveFlag = i + 1;
			}
		}
		ArrayList<View> needReorderViews = new ArrayList<View>();
		if (nRemoveFlag > 0) {
			for (int i = nRemoveFlag; i < nCount; i++) {
				View v = vg.getChildAt(i);
				needReorderViews.add(v);
			}
		}
		// A row still fading from the previous call is removed immediately, because removingView
		// is about to be overwritten.
		if (removingView != null) {
			vg.removeView(removingView);
			removingView = null;
		}
		removingView = view;
		Animation fadeoutAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The row is removed through the handler message rather than directly inside the
				// animation callback.
				Message.obtain(handler, 1, removingView).sendToTarget();
				removingView = null;
			}
		});

		// Moves each following row up by 100% of its own height over the fade's duration, so the
		// rows close the gap visually before the handler removes the faded row.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f);

		ta.setDuration(fadeoutAnimation.getDuration());
		for (View mview : needReorderViews) {
			mview.startAnimation(ta);
		}
		view.startAnimation(fadeoutAnimation);
	}

	private void showEmptyTips() {
		View v = findViewById(R.id.empty_tips);
		v.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(final View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
