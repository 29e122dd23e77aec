/*
 * Copies, moves, downloads or uploads a list of source items into one destination directory as a
 * background file task. onPrepared creates the MoveOperation worker, and the getters choose icon,
 * titles and messages from the operation type and the number of sources. onFinished adds the
 * worker's result URIs to paths, starts media-database sync threads and pushes undo entries unless
 * skipFileOps is set. wrapError turns permission failures on external storage into user-facing
 * errors and queues a redo entry. BackgroundTaskManager uses isDstWritable and getDstPath to
 * choose how the finish is announced.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.MoveOperation;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.params.Clipboard.OperationType;
import com.melsavio.filemanager.undo.RedoPaste;
import com.melsavio.filemanager.undo.UndoCopy;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.undo.UndoMove;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyMoveTask extends FileOperationTask {
	/**
	 * The constructor copies into this new list, so later changes to the caller's list are not
	 * seen; a null list leaves it empty.
	 */
	List<FileItem> srcFiles = new ArrayList<>();
	FileItem dstFile;

	OperationType operation;
	/**
	 * When true, onFinished skips undo, clipboard and copy media work, and wrapError only defers
	 * to the base class.
	 */
	boolean skipFileOps;

	public CopyMoveTask(Context context, TaskObserver callback, List<FileItem> srcFiles, FileItem dstFile, OperationType operationType,
			boolean skipFileOps, boolean silent) {
		// The base class gets the destination URI, or null when there is no destination.
		super(context, callback, null == dstFile ? null : dstFile.getUri());
		if (srcFiles != null) {
			this.srcFiles.addAll(srcFiles);
		}
		this.dstFile = dstFile;
		this.operation = operationType;
		this.skipFileOps = skipFileOps;
		this.silent = silent;
	}

	@Override
	public void onPrepared() {
		// The worker is built at prepare time from the stored fields, with progress text matching
		// the operation.
		worker = new MoveOperation(context, this, this, srcFiles, dstFile, operation, getProgressTextRes());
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
		if (srcFiles.size() < 1) {
			return null;
		}

		// Cloud sources get a fixed source label instead of the item's title.
		if (srcFiles.get(0) instanceof CloudFile) {
			return context.getString(R.string.from, context.getString(R.string.cloud360));
		}

		return context.getString(R.string.from, srcFiles.get(0).getTitle());
	}

	@Override
	public String getDestinationText() {
		return context.getString(R.string.to, dstFile.getFullPath());
	}

	@Override
	protected String getErrorMessage() {
		// With no usable first source, the message is the empty string.
		if (srcFiles == null || srcFiles.size() < 1 || srcFiles.get(0) == null) {
			return "";
		}

		if (srcFiles.size() > 1) {
			return context.getString(R.string.copy_error_msg_multiple_file);
		}

		return context.getString(R.string.copy_error_msg_single_file, srcFiles.get(0).getName(), dstFile.getName());
	}

	/**
	 * Move, download and upload map to their own strings; every other type, including copy, uses
	 * in_copy.
	 */
	protected int getProgressTextRes() {
		int textRes = R.string.in_copy;
		switch (operation) {
		case OP_MOVE:
			textRes = R.string.in_move;
			break;
		case OP_DOWNLOAD:
			textRes = R.string.cloud_download;
			break;
		case OP_UPLOAD:
			textRes = R.string.cloud_upload;
			break;
		default:
			textRes = R.string.in_copy;
			break;
		}
		return textRes;
	}

	@Override
	public String getProcessingTitle() {
		String fileName = null;
		if (srcFiles.size() > 1) {
			// With three sources, the name argument is unit_item formatted with 3; with none,
			// fileName stays null.
			fileName = context.getString(R.string.unit_item, srcFiles.size());
		} else if (srcFiles.size() == 1) {
			fileName = srcFiles.get(0).getName();
		}

		int titleRes = R.string.copy_title;
		switch (operation) {
		case OP_MOVE:
			titleRes = R.string.move_title;
			break;
		case OP_DOWNLOAD:
			titleRes = R.string.download_title;
			break;
		case OP_UPLOAD:
			titleRes = R.string.upload_title;
			break;
		default:
			break;
		}

		String title = context.getString(titleRes, fileName);
		return title;
	}

	@Override
	public void setCaching(boolean changed) {
	}

	@Override
	public boolean isCaching() {
		return false;
	}

	/**
	 * True when the destination path lies inside the external root, which makes
	 * BackgroundTaskManager send the cache-finish broadcast.
	 */
	public boolean isDstWritable() {
		return com.melsavio.filemanager.util.FileUtils.isInExternalRoot(dstFile.getFullPath());
	}

	public String getDstPath() {
		// Builds only the first source's path under the destination, e.g. destination /x/Docs and
		// source a.txt give /x/Docs/a.txt.
		return dstFile.getFullPath() + File.separator + srcFiles.get(0).getName();
	}

	@Override
	protected void onFinished() {
		// These URIs are the paths BackgroundTaskManager later sends in its refresh broadcast.
		if (worker != null && worker instanceof MoveOperation) {
			for (FileItem item : ((MoveOperation) worker).getResults()) {
				paths.add(item.getUri());
			}
		}

		// The move media update runs even when skipFileOps is set.
		if (operation == OperationType.OP_MOVE) {
			MediaTransferThread mediaTransferThread = new MediaTransferThread("action.paste.file.by.move"
					, srcFiles, dstFile);
			mediaTransferThread.start();
		}

		if (!skipFileOps) {
			switch (operation) {
			case OP_MOVE:
				// Clearing the clipboard after a move stops a second paste from the old, now empty
				// locations.
				UndoManager.pushUndo(new UndoMove(srcFiles, dstFile));
				Clipboard.clear();// 移动完，清空粘贴板
				break;

			default:
				// The copy media update runs only for a local destination, while the undo entry
				// always holds the created copies so undo can remove them.
				if (dstFile instanceof ProxyLocalFile) {
					MediaCopyDstThread mediaCopyDstThread;
					mediaCopyDstThread = new MediaCopyDstThread(
							"action.paste.file.by.copy"
							, srcFiles
							, ((MoveOperation) worker).getResults()
					);
					mediaCopyDstThread.start();
				}
				UndoManager.pushUndo(new UndoCopy(((MoveOperation) worker).getResults(), dstFile));

				break;
			}
		}
	}

	@Override
	protected Exception wrapError(Exception e) {
		if (skipFileOps) {
			e = super.wrapError(e);
		} else {

			if (com.melsavio.filemanager.util.StorageVolumes.isInExternalStorage(dstFile.getFullPath())) {
				// A denied write on external storage is detected by message text; without a
				// handler for OPEN_DOCUMENT_TREE the user gets a root-or-update error, otherwise a
				// redo entry is queued and undo is paused.
				if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {// 提示获取SAF断权限
					Intent treeIntetn = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
					if (!com.melsavio.filemanager.util.DeviceUtils.isIntentResolvable(context, treeIntetn)) {
						e = new ShareException(context.getString(R.string.error_need_root_or_update)
								, context.getString(R.string.error_delete_fail), 3);
					} else {
						e = new OperationException(e.getMessage());
						UndoManager.pushRedo(new RedoPaste(srcFiles, dstFile, operation.ordinal()));
						UndoManager.pause();
					}
				}
			}
		}

		return e;
	}
}
