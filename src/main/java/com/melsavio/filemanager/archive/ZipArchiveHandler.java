/*
 * Writes local files and folders into a zip and extracts zips into a folder using zip4j.
 * Compression chooses stored or deflate mode and optional standard encryption. It reports progress
 * through a ProgressPoller when one item is added, or as a percentage after each item otherwise.
 * Extraction first reads the entry names to decide whether the archive already has a single
 * top-level folder and which name charset to use. It then unpacks either straight into the target
 * or into a folder named after the archive. The pendingPath field carries the output location to
 * the wrong-password handler, and setActivity must be called beforehand for extraction progress to
 * be polled.
 */
package com.melsavio.filemanager.archive;

import android.app.Activity;
import android.text.TextUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.threads.ProgressPoller;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.File;
import java.util.List;

public class ZipArchiveHandler implements ArchiveExtractor {

    /**
     * Decides the output path for extraction, from the candidate full path, the target folder and
     * whether the archive's folder is kept.
     */
    private PathResolver nameResolver = new PathResolver();

    @Override
    public void compress(List<FileItem> selectedEntries, FileItem targetFolder, String password, int compressionLevel, CancellableTask task, TaskCallback progressListener) throws Exception {
        // The archive is created or opened at targetFolder's own path, so that argument names the
        // zip file itself rather than a folder to write into.
        ZipFile zipFile = new ZipFile(targetFolder.getFullPath());
        zipFile.setFileNameCharset("UTF8");
        ZipParameters params = new ZipParameters();
        // A level of 0 stores entries without compression (zip4j method 0); any other value uses
        // deflate (method 8) with a level mapped by compressionLevel.
        if (0 == compressionLevel) {
            params.setCompressionMethod(0);
        } else {
            params.setCompressionMethod(8);
            params.setCompressionLevel(compressionLevel(compressionLevel));
        }
        if (!TextUtils.isEmpty(password)) {
            params.setEncryptFiles(true);
            // Encryption method 0 is zip4j's standard zip encryption, applied to every entry added
            // with these parameters.
            params.setEncryptionMethod(0);
            params.setPassword(password);
        }
        // Only a single item gets the poller, which follows zip4j's own progress monitor; with
        // several items, progress is counted per item instead.
        if (1 == selectedEntries.size()) {
            new ProgressPoller(zipFile.getProgressMonitor(), progressListener).start();
        }
        int done = 0;
        for (FileItem entry : selectedEntries) {
            // Cancellation is checked between items, so an item being added always finishes.
            if (task.isCancelled()) {
                break;
            }
            // Items that are not ProxyLocalFile are skipped but still counted toward progress.
            if (entry instanceof ProxyLocalFile) {
                if (entry.isDirectory()) {
                    zipFile.addFolder(((ProxyLocalFile) entry).getFile(), params);
                } else {
                    zipFile.addFile(((ProxyLocalFile) entry).getFile(), params);
                }
            }
            if (selectedEntries.size() > 1) {
                done++;
                // The percentage is the share of items processed, truncated: after 2 of 3 items, 2
                // / 3 * 100 = 66.67 gives 66.
                progressListener.onProgressPercent((int) ((double) done / selectedEntries.size() * 100));
            }
        }
    }

    /**
     * Maps the caller's level to a deflate level: 1 gives 1, 3 gives 9, and 0, 2 or any other
     * value gives 5.
     */
    private int compressionLevel(int compressionLevel) {
        int result;
        switch (compressionLevel) {
            case 0:
                result = 5;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 9;
                break;
            default:
                result = 5;
                break;
        }
        return result;
    }

    /**
     * Used only to start the extraction progress poller on the UI thread; while it is null, no
     * poller runs.
     */
    Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void extract(FileItem source, final FileItem targetFolder, String password, final CancellableTask task, final TaskCallback progressListener) throws Exception {
        // The file is first opened with UTF-8 names only to inspect the entry list and its flags.
        ZipFile zipFile = new ZipFile(source.getFullPath());

        // try getting a list of the contained entries
        zipFile.setFileNameCharset("UTF-8");

        List fileHeaders = zipFile.getFileHeaders();

        // preserveFolder stays true when every entry starts with the first entry's leading
        // segment, or when the archive holds a single entry with no separator. For example,
        // docs/a.txt with docs/b.txt keeps it, while docs/a.txt with img.png clears it. The test
        // is a plain string prefix check on that segment.
        boolean preserveFolder = true;
        // An archive with no entries skips everything below, and nothing is extracted.
        if (fileHeaders.size() > 0) {
            String entryName = ((FileHeader) fileHeaders.get(0)).getFileName();
            int i = entryName.indexOf(File.separator);
            if (-1 != i) {
                String name = entryName.substring(0, i);
                // check all entries start with it
                boolean allHaveName = true;
                for (Object e : fileHeaders) {
                    entryName = ((FileHeader) e).getFileName();
                    if (!entryName.startsWith(name)) {
                        allHaveName = false;
                        break;
                    }
                }
                preserveFolder = allHaveName;
            } else if (fileHeaders.size() > 1) {
                preserveFolder = false;
            }

            // keep UTF-8 names if any entry is flagged or is a macOS resource entry, otherwise reopen as GBK
            boolean cp437 = false;
            for (Object header : fileHeaders) {
                FileHeader h = (FileHeader) header;
                if (h.isFileNameUTF8Encoded()) {
                    cp437 = true;
                    break;
                }
                String path = h.getFileName();
                if (path.startsWith("__MACOSX")) {
                    cp437 = true;
                    break;
                }
            }

            // Reopening replaces the instance used for extraction, but fileHeaders still holds the
            // names read through the first, UTF-8 instance.
            if (!cp437) {
                zipFile = new ZipFile(source.getFullPath());
                zipFile.setFileNameCharset("GBK");
            }

            // Validity is checked on the instance that will extract, and a failure surfaces as a
            // PreviewException.
            if (!zipFile.isValidZipFile()) {
                throw new PreviewException("invalid zip file");
            }

            if (!TextUtils.isEmpty(password)) {
                zipFile.setPassword(password);
            }


            // The poller starts on the UI thread and watches the same ZipFile instance that
            // performs the extraction below.
            if (null != this.activity) {
                final ZipFile monitoredZip = zipFile;
                this.activity.runOnUiThread
                        (new Runnable() {

                            @Override
                            public void run() {
                                new ProgressPoller(monitoredZip.getProgressMonitor(), progressListener).start();
                            }
                        });
            }
            // With threading off, extractAll blocks here, so its ZipException reaches the catch
            // below instead of ending on a background thread.
            zipFile.setRunInThread(false);
            try {
                // When the archive has its own top folder, the first entry's path under the target
                // is passed to resolveExisting. A null result sends extraction into a folder named
                // after the archive. Otherwise entries go straight into the target, and the last
                // entry's path becomes pendingPath.
                if (preserveFolder) {
                    String entryFullPath = targetFolder.getFullPath() + File.separator + ((FileHeader) fileHeaders.get(0)).getFileName();
                    String resolvedName = nameResolver.resolveExisting(entryFullPath, targetFolder.getFullPath(), preserveFolder);
                    if (null == resolvedName) {
                        extractEntry(targetFolder, zipFile, false);
                    } else {
                        entryFullPath = targetFolder.getFullPath() + File.separator + ((FileHeader) fileHeaders.get(fileHeaders.size() - 1)).getFileName();
                        this.pendingPath = entryFullPath;
                        zipFile.extractAll(targetFolder.getFullPath());
                    }
                } else {
                    // Archives without a single top folder are always unpacked into a folder named
                    // after the archive.
                    extractEntry(targetFolder, zipFile, preserveFolder);
                }
            } catch (ZipException e) {
                // On a wrong password, whatever already exists at pendingPath is synced before the
                // exception is rethrown.
                if (e.getMessage() != null && e.getMessage().contains("Wrong Password")) {
                    FileItem f = FileItem.fromPath(pendingPath);
                    if (f != null && f.isExisting()) {
                        f.sync(null, null);
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Instance state shared by extract and extractEntry; it holds the output path of the most
     * recent extraction on this handler.
     */
    private String pendingPath;

    /**
     * Unpacks the whole archive into a folder named after the archive file with its extension
     * removed. It uses the path resolveExisting returns and records that path in pendingPath
     * before extraction starts.
     */
    private void extractEntry(FileItem targetFolder, ZipFile zipFile, boolean preserveFolder) throws ZipException {
        String entryName = FileUtils.removeExtension(zipFile.getFile().getName());
        String entryFullPath = targetFolder.getFullPath() + File.separator + entryName;
        String resolvedName = nameResolver.resolveExisting(entryFullPath, targetFolder.getFullPath(), preserveFolder);
        pendingPath = resolvedName;
        try {
            zipFile.extractAll(resolvedName);
        } catch (ZipException e) {
            throw e;
        }
    }

    /**
     * Returns true only when zip4j reports the file as encrypted; a ZipException is logged and
     * yields false.
     */
    @Override
    public boolean isSupported(FileItem file) {
        boolean isValid = false;
        try {
            ZipFile zipFile = new ZipFile(file.getFullPath());
            isValid = zipFile.isEncrypted();
        } catch (ZipException e) {
            ErrorHandler.logException(e);
        }
        return isValid;
    }
}
