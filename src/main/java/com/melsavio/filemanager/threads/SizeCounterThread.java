/*
 * Totals the sizes of a list of FileItems on a background thread, reporting the running total
 * after each file and the final total through CounterListener. A MyDevice entry ends the walk: the
 * total becomes the used space of the system paths and no further files are counted. isCancelled
 * is checked between top-level files and between children, so cancelling stops the walk early, but
 * onDone still fires with the partial total.
 */
package com.melsavio.filemanager.threads;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.MyDevice;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the total size of files, reporting progress
 * 
 */
public class SizeCounterThread extends Thread {
	List<FileItem> files;
	CounterListener listener;
	/**
	 * Running total accumulated across the recursion and passed to onProgress and onDone.
	 */
	long total;

	public SizeCounterThread(List<FileItem> files, CounterListener listener) {
		super();
		this.files = files;
		this.listener = listener;
	}

	/**
	 * Convenience form that wraps a single item in a new one-element list.
	 */
	public SizeCounterThread(FileItem file, CounterListener listener) {
		super();
		files = new ArrayList<FileItem>();
		files.add(file);
		this.listener = listener;
	}

	@Override
	public void run() {
		for (FileItem file : files) {
			if (listener.isCancelled())
				break;
			if (file instanceof MyDevice) {
				// This replaces, rather than adds to, anything counted from earlier files in the
				// list.
				total = FileUtils.getUsedSpace(FileUtils.systemPaths);
				break;
			} else
				countItem(file);
		}
		listener.onDone(total);
	}

	private void countItem(FileItem file) {
		if (!file.isDirectory()) {
			total += file.getSize();
			listener.onProgress(total);
		} else {
			try {
				List<FileItem> children = file.listChildren(true);
				for (FileItem child : children) {
					if (!listener.isCancelled())
						countItem(child);
					else
						break;
				}
			} catch (Exception e) {
				// A directory that fails to list is logged and skipped, keeping whatever was
				// counted so far.
				ErrorHandler.logException(e);
			}

		}
	}

	public interface CounterListener {
		void onProgress(long size);

		void onDone(long size);

		boolean isCancelled();
	}
}
