/*
 * Extracts an archive file into a target location. run probes the source to choose an extractor
 * through ArchiveFactory and fails with a PreviewException when none matches. A stream-type
 * extractor gets a first extract pass; the format is then detected again on a freshly opened
 * stream, and a second extract runs with whatever extractor that finds. Any other extractor first
 * reports the source file's size as a total and then runs a single extract. The prepare,
 * cancelWork and finishWork hooks do nothing.
 */
package com.melsavio.filemanager.operations;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.archive.ArchiveExtractor;
import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.archive.ArchiveStreamExtractor;
import com.melsavio.filemanager.archive.SingleStreamExtractor;
import com.melsavio.filemanager.archive.ZipArchiveHandler;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenFileCallback implements FileOperationTask.TaskWorker {
    private FileItem sourceFile;
    private CancellableTask taskState;
    private String destinationName;
    private FileItem targetFile;
    private TaskCallback asyncTask;
    private Context context;

    public OpenFileCallback(Context context, CancellableTask taskState, TaskCallback asyncTask,
                            FileItem sourceFile, FileItem targetFile, String destinationName) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.taskState = taskState;
        this.asyncTask = asyncTask;
        this.destinationName = destinationName;
        this.context = context;
    }

    @Override
    public void run() throws Throwable {
        BufferedInputStream probe = new BufferedInputStream(sourceFile.openInputStream());
        ArchiveExtractor archiveExtractor = ArchiveFactory.createFromStream(probe);
        // This runs before the null check; a null extractor fails both instanceof tests, so the
        // probe is closed even when no format matches.
        closeUnlessRead(archiveExtractor, probe);
        if (archiveExtractor == null)
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_bad_file));
        if (archiveExtractor instanceof ArchiveStreamExtractor) {
            // Unpack the outer stream first, then detect the extractor again on a fresh stream
            asyncTask.setEnabled(true);
            archiveExtractor.extract(sourceFile, targetFile, destinationName, taskState, asyncTask);
            asyncTask.setEnabled(false);
            // The second detection reopens sourceFile itself rather than anything written by the
            // first pass.
            probe = new BufferedInputStream(sourceFile.openInputStream());
            archiveExtractor = ArchiveFactory.createFromStream(probe);
            closeUnlessRead(archiveExtractor, probe);
        } else {
            // Only this branch reports a total size; in the stream branch no total is added here.
            asyncTask.onTotalSizeAdded(sourceFile.getSize());
        }
        // The zip handler receives the activity only when the context is one; any other context
        // leaves it unset.
        if (archiveExtractor instanceof ZipArchiveHandler && context instanceof Activity) {
            ((ZipArchiveHandler) archiveExtractor).setActivity((Activity) context);
        }
        // In the stream branch this is the second extract call, with the same source, target and
        // name as the first.
        archiveExtractor.extract(sourceFile, targetFile, destinationName, taskState, asyncTask);
    }

    /**
     * Stream extractors read and close the probe stream in extract; the others open their own.
     */
    private static void closeUnlessRead(ArchiveExtractor extractor, InputStream probe) throws IOException {
        if (!(extractor instanceof ArchiveStreamExtractor) && !(extractor instanceof SingleStreamExtractor)) {
            probe.close();
        }
    }

    @Override
    public void finishWork() {

    }

    @Override
    public void prepare() {
    }

    @Override
    public void cancelWork() {

    }
}
