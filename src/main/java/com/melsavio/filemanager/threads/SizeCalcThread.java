/*
 * Sums file sizes on a background thread, recursing into directories through listChildren, and
 * passes the total to the TaskCallback once through onTotalSizeAdded.
 */
package com.melsavio.filemanager.threads;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;

import java.util.List;

/**
 * Gets the total size of files
 * 
 */
public class SizeCalcThread extends Thread {
	List<FileItem> files;
	TaskCallback listener;

	public SizeCalcThread(List<FileItem> files, TaskCallback listener) {
		super();
		this.files = files;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Without a listener nothing is computed. If the whole calculation throws, 0 is reported
		// instead of a partial sum.
		if (listener != null) {
			try {
				long size = totalSize(files);
				listener.onTotalSizeAdded(size);
			} catch (Exception e) {
				listener.onTotalSizeAdded(0);
			}
		}

	}

	private long totalSize(List<FileItem> files) {
		long size = 0;
		for (int i = 0; i < files.size(); ++i)
			size += itemSize(files.get(i));

		return size;
	}

	private long itemSize(FileItem file) {
		long size = 0;

		// A directory adds only the sizes of its descendants. If listing one fails, the error is
		// logged and the sum gathered so far for that directory is kept.
		if (!file.isDirectory())
			size = file.getSize();
		else {
			try {
				List<FileItem> children = file.listChildren(true);
				for (int i = 0; i < children.size(); ++i)
					size += itemSize(children.get(i));
			} catch (Exception e) {
				ErrorHandler.logException(e);
			}

		}
		return size;
	}
}
