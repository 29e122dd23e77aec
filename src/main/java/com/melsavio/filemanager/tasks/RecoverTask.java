/*
 * Restores items from the recycle area as a background file task. The constructor builds a
 * RestoreOperation with the source list and the empty dstFiles list. onFinished clears the whole
 * undo history and starts a MediaMoveThread that pairs each source with the item at the same
 * position in dstFiles. The remaining overrides supply an icon, messages and titles from the
 * source count.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.RestoreOperation;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class RecoverTask extends FileOperationTask {
	List<FileItem> srcFiles;
	List<FileItem> dstFiles = new ArrayList<>();

	public RecoverTask(Context context, TaskObserver callback, List<FileItem> srcFiles) {
		// "#" is the same path value SearchTask's refresh broadcast uses.
		super(context, callback, "#");
		// The worker is created before srcFiles is assigned and receives the constructor argument
		// directly; onFinished later reads whatever this same dstFiles list holds.
		worker = new RestoreOperation(context, srcFiles, dstFiles, this, getProgressTextRes(), this);
		this.srcFiles = srcFiles;
	}

	@Override
	public int getCategoryId() {
		// Returns -1 with no sources, a shared many-files icon for two or more, and the single
		// item's own icon otherwise.
		if (srcFiles == null || srcFiles.size() < 1) {
			return -1;
		}

		if (srcFiles.size() > 1) {
			return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile"));
		}

		return srcFiles.get(0).getIconRes();
	}

	@Override
	public String getDescription() {
		// The single-file branch reads the first item, so the list must not be empty.
		if (srcFiles.size() > 1) {
			return context.getString(R.string.recover_msg_multiple_file, srcFiles.size());
		}

		return context.getString(R.string.recover_msg_single_file, srcFiles.get(0).getName());
	}

	@Override
	protected String getErrorMessage() {
		// One item or fewer selects the single-file message.
		if (srcFiles != null && srcFiles.size() <= 1) {
			return context.getString(R.string.recover_msg_single_file, srcFiles.get(0).getName());
		}
		return context.getString(R.string.recover_msg_multiple_file, srcFiles.size());
	}

	public int getProgressTextRes() {
		return R.string.in_recover;
	}

	@Override
	public String getProcessingTitle() {
		return context.getString(getProgressTextRes());
	}

	@Override
	public void setCaching(boolean changed) {
	}

	@Override
	public boolean isCaching() {
		return false;
	}

	@Override
	public void onFinished() {
		// Restore empties the undo history before the media update is started.
		UndoManager.clearHistory();// 还原后，清除历史记录
		MediaMoveThread mediaMoveThread = new MediaMoveThread("action.recover.files.from.trash", srcFiles
				, dstFiles);
		mediaMoveThread.start();

	}
}
