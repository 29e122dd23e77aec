package com.melsavio.filemanager.tasks;

import android.os.AsyncTask;

import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.listener.PathOpenListener;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Resolves a path to a file item asynchronously and opens it.
 * 
 */
public class OpenPathTask extends AsyncTask<Void, Void, FileItem> {
	String path;
	PathNavigator navigator;
	List<Crumb.CrumbItem> crumbs;
	boolean showHidden;
	PathOpenListener listener;

	public OpenPathTask(String path, PathNavigator navigator, List<Crumb.CrumbItem> crumbs,
			boolean showHidden, PathOpenListener listener) {
		this.path = path;
		this.navigator = navigator;
		this.crumbs = crumbs;
		this.showHidden = showHidden;
		this.listener = listener;
	}

	@Override
	protected FileItem doInBackground(Void... params) {
		return openPath();
	}

	protected FileItem openPath() {
		FileItem result = null;
		if (path.startsWith("smb://")) {
			result = path.equals("smb://") ? new NetworkRootItem() : new NetworkFile(path);
		} else {
			result = FileItem.create(path, null, showHidden);
		}
		return result;
	}

	protected void onOpened(FileItem result) {
		if (result == null) {
			notifyListener();
		} else {
			// When crumbs were given, they replace the item's breadcrumb trail before navigation.
			if (crumbs != null)
				result.replaceCrumbs(crumbs);
			navigator.openItem(result, true);
			notifyListener();
		}
	}

	@Override
	protected void onPostExecute(FileItem result) {
		onOpened(result);
	}

	@Override
	protected void onCancelled() {
		notifyListener();
	}

	void notifyListener() {
		if (listener != null)
			listener.onOpenFinished(path);
	}
}
