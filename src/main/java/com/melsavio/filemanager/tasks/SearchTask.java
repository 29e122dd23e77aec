/*
 * Runs either a recursive name search or a jump to the next matching item in an existing list, on
 * AsyncTask's background and UI threads. In search mode, searchFile walks the tree under the
 * current directory's owner and collects case-insensitive substring matches into batches. Each
 * batch is handed to the UI thread through publishProgress and a wait/notify handshake on lock,
 * and finish reports the total when the search ends or is cancelled. In jump mode, findNextMatch
 * looks for the next name starting with the query, wrapping round the list. onPostExecute then
 * clicks, scrolls to and selects that item.
 */
package com.melsavio.filemanager.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.callback.FileListActions;
import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.sidebar.TaskRunner;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTask extends AsyncTask<FileItem, Boolean, Throwable> implements CancellableTask {

	PathNavigator startListener;
	NavTask progressListener;
	static boolean firstSearch = true;
	static int lastMatchIndex = -1;

	Cancelable resultListener;

	Context context;
	public AliasFile currentDir;
	String query;
	List<FileItem> results;
	/**
	 * Matches already published and cleared; the total reported is foundCount + results.size().
	 */
	int foundCount = 0;
	long lastPublishTime;

	boolean isJumpMode = false;
	int matchPosition = -1;
	ViewGroup listView;
	FileListActions jumpListener;
	TaskRunner updateHook;
	/**
	 * Set only by the search-mode constructor, so it is null in jump mode.
	 */
	Object lock;

	public SearchTask(Context context, PathNavigator startListener, NavTask progressListener, Cancelable resultListener, String query,
			AliasFile currentDir) {
		this.startListener = startListener;
		this.progressListener = progressListener;
		this.resultListener = resultListener;

		this.context = context;
		this.query = query;
		this.results = new ArrayList<>();
		this.lock = new Object();
		this.currentDir = currentDir;
	}

	/**
	 * Jump-mode constructor: the search resumes after matchPosition, and no context, listeners or
	 * lock are set.
	 */
	public SearchTask(ViewGroup listView, FileListActions listener, String query, List<FileItem> results, int matchPosition,
			boolean isJumpMode) {
		this.matchPosition = matchPosition;
		this.listView = listView;
		this.jumpListener = listener;
		this.query = query;
		this.results = results;
		this.isJumpMode = isJumpMode;
	}

	public SearchTask(Context context, PathNavigator startListener, NavTask progressListener, Cancelable resultListener, String query,
			AliasFile currentDir, TaskRunner updateHook) {
		// The search-mode constructor is reused, then updateHook is added so finish can start the
		// runner's next task.
		this(context, startListener, progressListener, resultListener, query, currentDir);
		this.updateHook = updateHook;
	}

	@Override
	protected void onPreExecute() {
		if (isJumpMode) {
			return;
		}
		if (null != resultListener) {
			resultListener.onTaskStarted(this);
		}
		// The listener receives the same results list object that later batches fill and clear.
		progressListener.onFileListLoaded(results, query);
		lastPublishTime = System.currentTimeMillis();
	}

	@Override
	protected Throwable doInBackground(FileItem... params) {
		if (isJumpMode) {
			findNextMatch(results, query);
		} else {
			// root=true keeps the starting item itself out of the results.
			searchFile(currentDir.getOwner(), query, true);
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	private void findNextMatch(List<FileItem> results, String query) {
		if (isCancelled() || results == null || results.size() == 0) {
			return;
		}
		// Running one index past the end triggers the wrap scan: with names b, a1, x, c, d,
		// matchPosition 2 and query "a", indices 3 and 4 fail and the wrap finds a1 at 1. The
		// start index is never rechecked, and with no match matchPosition stays unchanged.
		for (int i = matchPosition + 1; i <= results.size(); i++) {
			if (i < results.size() && results.get(i).getName().toLowerCase().startsWith(query.toLowerCase())) {
				matchPosition = i;
				return;
			}
			if (i == results.size()) {// 从后面向前搜索
				for (int j = 0; j < matchPosition; j++) {
					if (results.get(j).getName().toLowerCase().startsWith(query.toLowerCase())) {
						matchPosition = j;
						return;
					}

				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void searchFile(FileItem fileItem, String query, boolean root) {
		if (isCancelled() || fileItem == null || !fileItem.isExisting()) {
			return;
		}

		if (!root && fileItem.getName().toLowerCase().contains(query.toLowerCase())) {
			results.add(fileItem);

			long time = System.currentTimeMillis();
			// A batch is published once it reaches six items or after more than 1000 ms since the
			// last publish. The worker holds lock until wait releases it, so the UI side reads the
			// batch before it is cleared here.
			if (results.size() > 5 || time - lastPublishTime > 1000) {
				synchronized (lock) {
					foundCount += results.size();
					lastPublishTime = time;
					publishProgress(new Boolean[] { true });
					try {
						lock.wait();

						results.clear();
					} catch (InterruptedException e) {
						ErrorHandler.logException(e);
					}
				}
			}
		}

		if (fileItem.isDirectory()) {
			try {
				boolean showHidden = PreferenceUtils.getBooleanOrDefault(context, "KEY:IS:SHOW:HIDDEN", false);
				// An error while listing or walking a directory is logged and skips that
				// directory's remaining children.
				for (FileItem child : fileItem.listChildren(showHidden)) {
					if (isCancelled()) {
						return;
					}
					searchFile(child, query, false);
				}
			} catch (Exception e) {
				ErrorHandler.logException(e);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Boolean... updateResult) {
		// This runs on the UI thread; notify wakes the search thread only after the listener has
		// read the batch.
		synchronized (lock) {
			progressListener.onSearchProgress(results, query, foundCount);
			lock.notify();
		}
	}

	@Override
	protected void onPostExecute(Throwable error) {
		if (isJumpMode) {
			// Any value other than -1 is used, including a start position that findNextMatch left
			// unchanged; resetting it afterwards makes a reused task start from the top.
			if (matchPosition != -1) {
				jumpListener.onItemClick(matchPosition);
				if (listView instanceof AbsListView) {
					((AbsListView) listView).smoothScrollToPosition(matchPosition);
					((AbsListView) listView).setSelection(matchPosition);
				}
				matchPosition = -1;
			}
		} else {
			// The last partial batch is reported with the grand total foundCount + results.size().
			if (results.size() > 0) {
				progressListener.onSearchProgress(results, query, foundCount + results.size());
			}
			finish();
		}
	}

	@Override
	protected void onCancelled() {
		// Cancelling a search still runs finish, so listeners and updateHook hear about it.
		if (isJumpMode) {
			return;
		}
		finish();
	}

	/**
	 * Both normal end and cancellation call this, so listeners get onFileUpdated either way and the
	 * runner can start its next pending task.
	 */
	void finish() {
		if (null != progressListener) {
			progressListener.onFileUpdated(currentDir, query, foundCount + results.size());
		}
		if (null != resultListener) {
			resultListener.onTaskFinished(this);
		}

		if (updateHook != null) {
			// The hook is told this task ended before it is asked to run the next pending one.
			updateHook.onTaskFinished();
			updateHook.runPendingTask();
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.in_searching;
	}

}
