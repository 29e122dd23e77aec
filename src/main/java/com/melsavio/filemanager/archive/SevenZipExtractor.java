/*
 * Writes FileItems into a 7z file and extracts 7z files through Commons Compress, reporting bytes
 * to TaskCallback and polling CancellableTask. Extraction sends every entry through the instance's
 * single PathResolver, so renamed top-level folders stay consistent across all entries. Because
 * that resolver state lasts as long as the instance, names seen in earlier calls also affect later
 * ones.
 */
package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SevenZipExtractor implements ArchiveExtractor {
    private PathResolver resolver = new PathResolver();

    @Override
    public void compress(List<FileItem> fileList, FileItem destination, String password, int conflictMode, CancellableTask task, TaskCallback callback) throws Exception {
        SevenZOutputFile out = new SevenZOutputFile(
                ((ProxyLocalFile) destination).getFile());
        try {
        for (FileItem file : fileList) {
            if (task.isCancelled()) {
                out.close();
                return;
            }
            if (file.isDirectory()) {
                writeTree(out, file, "", task, callback);
            } else {
                writeFile(out, file, "", task, callback);
            }
        }
        } finally {
            out.close();
        }
    }

    /**
     * An empty directory becomes a single entry. A non-empty directory adds no entry of its own,
     * only entries for its contents, joined with File.separator; for example, folder docs holding
     * a.txt gives docs/a.txt with a '/' separator.
     */
    private void writeTree(SevenZOutputFile out, FileItem item, String parentPath, CancellableTask task, TaskCallback callBack) throws Exception {
        List<FileItem> list = item.listChildren(true);
        String entryPath = parentPath + item.getName();
        if (list.size() == 0) {
            SevenZArchiveEntry arcEntry = out.createArchiveEntry(((ProxyLocalFile) item).getFile(), entryPath);
            out.putArchiveEntry(arcEntry);
            out.closeArchiveEntry();
            return;
        }
        for (FileItem arcFile : list) {
            if (task.isCancelled()) {
                return;
            }
            if (arcFile.isDirectory()) {
                writeTree(out, arcFile, entryPath + File.separator, task, callBack);
            } else {
                writeFile(out, arcFile, entryPath + File.separator, task, callBack);
            }
        }
    }

    private void writeFile(SevenZOutputFile out, FileItem item, String parentPath, CancellableTask task, TaskCallback callBack) throws Exception {
        String entryPath = parentPath + item.getName();
        SevenZArchiveEntry arcEntry = out.createArchiveEntry(((ProxyLocalFile) item).getFile(), entryPath);
        out.putArchiveEntry(arcEntry);
        // Each file gets its own 1 MiB buffer, and progress is reported once per chunk read.
        byte buffer[] = new byte[1024 * 1024];
        InputStream is = item.openInputStream();
        try {
        int len = 0;
        while ((len = is.read(buffer)) > 0) {
            if (task.isCancelled()) {
                return;
            }
            out.write(buffer, 0, len);
            callBack.onBytesProgress(len);
        }
        out.closeArchiveEntry();
        } finally {
            is.close();
        }
    }

    @Override
    public void extract(FileItem source, FileItem destination, String password, CancellableTask task, TaskCallback callBack) throws Exception {
        SevenZFile inArchive = null;
        // A null password opens the archive with no key.
        if (password == null) {
            inArchive = new SevenZFile((new File(source.getFullPath())));
        } else {
            // 7z keys are derived from the UTF-16LE bytes of the password.
            inArchive = new SevenZFile((new File(source.getFullPath())), password.getBytes("UTF-16LE"));
        }
        try {
        SevenZArchiveEntry entry = inArchive.getNextEntry();
        while (entry != null) {
            String outFilePath = destination.getFullPath() + File.separator + entry.getName();
            File outFile = resolver.resolveEntry(outFilePath, destination.getFullPath(), entry.getName());
            if (outFile == null) {
                entry = inArchive.getNextEntry();
                continue;
            }
            // Parent directories are created before the directory check, so a directory entry only
            // needs mkdir.
            outFile.getParentFile().mkdirs();
            if (entry.isDirectory()) {
                outFile.mkdir();
                entry = inArchive.getNextEntry();
                continue;
            }
            // Cancellation is checked once per file entry, before copying starts, not inside the
            // copy loop.
            if (task.isCancelled()) {
                inArchive.close();
                return;
            }
            // Copies exactly getSize() bytes in chunks of at most 1 MiB. For example, 2.5 MiB is
            // requested as 1048576, 1048576 and 524288 bytes when every read is full.
            long fileSize = entry.getSize();
            long remain = fileSize;
            FileOutputStream out = new FileOutputStream(outFile);
            try {
            while (remain > 0) {
                int need = (remain > 1024 * 1024) ? 1024 * 1024 : (int) remain;
                byte[] bytes = new byte[need];
                int got = inArchive.read(bytes, 0, bytes.length);
                // A negative read before remain reaches zero raises IOException. The finally
                // blocks then close the output file and the archive.
                if (got < 0) {
                    throw new IOException("Unexpected end of archive entry");
                }
                out.write(bytes, 0, got);
                remain -= got;
                callBack.onBytesProgress(got);
            }
            } finally {
                out.close();
            }
            entry = inArchive.getNextEntry();
        }
        } finally {
            inArchive.close();
        }
    }

    @Override
    public boolean isSupported(FileItem source) {
        SevenZFile inArchive = null;
        boolean isEncrypted = false;
        try {
            inArchive = new SevenZFile((new File(source.getFullPath())));
            inArchive.getNextEntry();
        } catch (Exception e) {
            ErrorHandler.logException(e);
            String msg = e.getMessage();
            isEncrypted = "Cannot read encrypted files without a password".equals(msg);
        }
        if (inArchive != null) {
            try {
                inArchive.close();
            } catch (IOException e1) {
                ErrorHandler.logException(e1);
            }
        }
        return isEncrypted;
    }
}
