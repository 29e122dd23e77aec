/*
 * Keeps one process-wide tracker of file-operation tasks and turns their state into show or hide
 * requests for BackgroundTaskNotificationService. startTask lists a task as running and registers
 * this object as its completion listener. The task's onCompleted or onFailed then leads to
 * removeTask, which drops the task, announces the finished paths and refreshes the notification.
 * The paused flag, errorCount and notifyShown decide whether that refresh shows the running count,
 * an error count, or hides the notification. pause and resume switch between those modes, and
 * resume also clears the stored errors.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.phone.controller.ObserverRegistry;

import java.util.ArrayList;

// 后台任务管理：记录失败任务，并通过后台服务显示通知栏通知
public class BackgroundTaskManager implements FileOperationTask.CompletionListener {
	/**
	 * Monitor used only to serialize the first construction in getInstance.
	 */
	private static Object lock = new Object();
	/**
	 * volatile is what lets the double-checked read in getInstance see a fully constructed object
	 * without taking the lock.
	 */
	private static volatile BackgroundTaskManager instance = null;

	/**
	 * Lazy double-checked singleton: only the first caller's context is used, and later calls
	 * ignore their argument.
	 */
	public static BackgroundTaskManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new BackgroundTaskManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Filled by addPendingTask and emptied by removeTask or cancelAll; nothing here starts these
	 * tasks.
	 */
	private ArrayList<FileOperationTask> pendingTasks = new ArrayList<FileOperationTask>();

	// 已启动、尚未结束的任务
	private ArrayList<FileOperationTask> finishedTasks = new ArrayList<FileOperationTask>();

	/**
	 * While true, updateNotification can only hide the notification, never show it.
	 */
	private boolean paused = false;
	// 是否展示通知
	private boolean notifyShown;

	/**
	 * Failures since the last resume; while above zero, the running-count notification is replaced
	 * by the error text and is reposted only on message type 3.
	 */
	private int errorCount = 0;

	private Context context;

	private BackgroundTaskManager(Context context) {
		// The application context is kept so this long-lived singleton does not hold on to a
		// shorter-lived one passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns the live list itself, so callers see and can change the manager's running-task
	 * state.
	 */
	public ArrayList<FileOperationTask> getFinishedTasks() {
		return finishedTasks;
	}

	public void addPendingTask(FileOperationTask task) {
		pendingTasks.add(task);
	}

	// 仅取消静默任务
	public void cancelAll() {
		// Only tasks flagged silent are cancelled, in both lists; cancel(true) also allows
		// interrupting a running task, and tasks stay listed until their listener calls arrive.
		for (FileOperationTask task : pendingTasks) {
			if (task.silent) {
				task.cancel(true);
			}
		}
		for (FileOperationTask task : finishedTasks) {
			if (task.silent) {
				task.cancel(true);
			}
		}
	}

	/**
	 * The contains check makes repeated starts harmless, so the task is listed and wired once, but
	 * every call still refreshes with type 5, which adds a ticker.
	 */
	public void startTask(FileOperationTask task) {
		if (!finishedTasks.contains(task)) {
			finishedTasks.add(task);
			task.setCompletionListener(this);
		}
		updateNotification(5);
	}

	@Override
	public void onFailed(FileOperationTask task, Exception e) {
		// Recording and counting happen before removeTask so its updateNotification(3) already
		// sees errorCount > 0; the first failure therefore posts the error text formatted with 1.
		recordError(task, e);
		errorCount++;

		removeTask(task, 3);
	}

	@Override
	public void onCompleted(FileOperationTask task) {
		removeTask(task, 4);
	}

	public void pause() {
		paused = true;
		updateNotification(1);
	}

	/**
	 * Resetting errorCount lets the type 2 refresh fall back to the running-count branch, which
	 * shows a ticker if tasks remain.
	 */
	public void resume() {
		paused = false;
		errorCount = 0;
		TaskError.clearErrors(context);
		updateNotification(2);

	}

	/**
	 * Finished copies or moves into a destination under the external root get a cache-finish
	 * broadcast carrying getDstPath; every other task triggers a refresh broadcast and an observer
	 * dispatch built from task.paths.
	 */
	private void notifyFinished(FileOperationTask task) {
		String listenerPath;
		if (task instanceof CopyMoveTask && ((CopyMoveTask) task).isDstWritable()) {
			listenerPath = ((CopyMoveTask) task).getDstPath();
			Intent intent = new Intent("INTENT:ACTION:CACHE:FINISH");
			// setPackage limits delivery of this broadcast to receivers in this app.
			intent.setPackage(context.getPackageName());
			intent.putExtra("KEY:CACHE:DST:PATH", listenerPath);
			context.sendBroadcast(intent);
		} else {
			// 发消息给主界面，复制完成时进行刷新
			LocalBroadcasts.sendRefresh("#", false, task.paths);
			ObserverRegistry.NameList files = new ObserverRegistry.NameList();
			files.setNames(task.paths);
			ObserverRegistry.dispatch(files);
		}
	}

	/**
	 * Removal from either list does nothing if the task is absent, yet the finish announcement and
	 * refresh still run.
	 */
	public void removeTask(FileOperationTask task, int messageType) {
		pendingTasks.remove(task);

		// 完成失败或成功时记录移除
		finishedTasks.remove(task);
		notifyFinished(task);
		updateNotification(messageType);
	}

	// messageType: 1 暂停，2 恢复，3 出错，4 完成，5 新任务
	public void updateNotification(int messageType) {
		// 任务通知模块
		Intent notifyIntent = null;
		// Precedence is paused, then errors, then normal: paused with a shown notification hides
		// it; two errors with type 4 sends nothing; no errors, three running tasks and type 5
		// shows the count 3 with a ticker; zero tasks with a shown notification hides it.
		if (paused) {
			if (notifyShown) {
				notifyIntent = new Intent(context, BackgroundTaskNotificationService.class);
				notifyIntent.setAction("action_hide_notify");
				notifyShown = false;
			}
		} else if (errorCount > 0) {
			if (messageType == 3) {
				notifyIntent = new Intent(context, BackgroundTaskNotificationService.class);
				notifyIntent.setAction("action_show_notify");
				String msg = context.getString(R.string.task_error_notify_text, errorCount);
				notifyIntent.putExtra("extra_key_notify_msg", msg);
				notifyIntent.putExtra("extra_key_notify_ticker", msg);
				notifyShown = true;
			}
		} else {
			int taskCount = finishedTasks.size();
			if (taskCount > 0) {
				notifyIntent = new Intent(context, BackgroundTaskNotificationService.class);
				notifyIntent.setAction("action_show_notify");
				String msg = context.getString(R.string.background_task_notify_text, taskCount + "");
				notifyIntent.putExtra("extra_key_notify_msg", msg);
				// Only new tasks and resume raise a ticker, so completions update the text
				// quietly.
				if (messageType == 5 || messageType == 2) {
					notifyIntent.putExtra("extra_key_notify_ticker", msg);
				}

				notifyShown = true;
			} else if (notifyShown) {
				notifyIntent = new Intent(context, BackgroundTaskNotificationService.class);
				notifyIntent.setAction("action_hide_notify");
				notifyShown = false;
			}
		}

		// null means the notification state did not change, so no service call is made.
		if (notifyIntent != null) {
			context.startService(notifyIntent);
		}
	}

	/**
	 * Failures are persisted through TaskError with the task's icon id as category.
	 */
	private void recordError(FileOperationTask task, Exception e) {
		TaskError error = new TaskError(task, e, task.getCategoryId());
		TaskError.appendError(context, error);
	}
}
