/*
 * Compresses the given list into one archive, sourceFile, with an extractor chosen by optionType.
 * prepare starts size calculation over the inputs, cancelWork deletes the archive when it is a
 * local file, and finishWork asks the media scanner to index its path. Unlike FileOperation
 * subclasses, there is no per-item loop or cancellation check here; compress receives taskState
 * itself.
 */
package com.melsavio.filemanager.operations;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.melsavio.filemanager.archive.ArchiveExtractor;
import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.threads.SizeCalcThread;
import com.melsavio.filemanager.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class SingleFileCallback implements FileOperationTask.TaskWorker {
    Context context;
    List<FileItem> files = new ArrayList<>();
    CancellableTask taskState;
    TaskCallback asyncTask;

    private String destinationName;
    private int optionType;
    private int mode;
    private FileItem sourceFile;

    public SingleFileCallback(Context context, CancellableTask taskState,
                              TaskCallback asyncTask, List<FileItem> fileList, FileItem sourceFile, String destinationName,
                              int optionType, int mode) {
        files.clear();
        files.addAll(fileList);
        this.taskState = taskState;
        this.context = context;
        this.asyncTask = asyncTask;
        this.destinationName = destinationName;
        this.optionType = optionType;
        this.mode = mode;
        this.sourceFile = sourceFile;
    }

    @Override
    public void run() throws Throwable {
        // An unsupported optionType yields null: a toast is shown and run returns normally instead
        // of throwing.
        ArchiveExtractor archiveExtractor = ArchiveFactory.createByType(optionType);
        if (archiveExtractor == null) {
            Toast.makeText(context, context.getString(R.string.error_option_not_surport), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The whole list goes in one call, with sourceFile as the output archive.
        archiveExtractor.compress(files, sourceFile, destinationName, mode, taskState, asyncTask);
    }

    @Override
    public void prepare() {
        SizeCalcThread sizeCalcThread = new SizeCalcThread(files, asyncTask);
        sizeCalcThread.start();
    }

    @Override
    public void cancelWork() {
        try {
            // Only local archives are deleted. Any exception is logged, not rethrown, so
            // cancelWork completes even when deletion fails.
            if (sourceFile instanceof ProxyLocalFile) {
                ((ProxyLocalFile) sourceFile).getFile().delete();
            }
        } catch (Exception e) {
            ErrorHandler.logException(e);
        }
    }

    @Override
    public void finishWork() {
        // The scan is requested whenever finishWork runs, with no cancellation check and no
        // completion listener.
        MediaScannerConnection.scanFile(context, new String[]{sourceFile.getFullPath()}, null, null);
    }
}
