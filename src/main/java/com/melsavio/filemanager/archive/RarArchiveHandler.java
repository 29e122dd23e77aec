/*
 * Extracts RAR archives into a target folder with junrar, walking the entry headers in order. Each
 * name goes through a PathResolver, and any entry whose canonical location falls outside the
 * target folder is skipped. Files are written one at a time, and the unpacked size of each is
 * reported to the progress callback after it is written. A cancel request stops the walk before
 * the next file entry. The support check reports true only for archives whose first entry is
 * encrypted.
 */
package com.melsavio.filemanager.archive;

import com.github.junrar.rarfile.FileHeader;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class RarArchiveHandler implements ArchiveExtractor {

    /**
     * Maps each entry's target path to the File to write, or to null when the entry should be
     * skipped.
     */
    private PathResolver resolver = new PathResolver();

    @Override
    public void compress(List<FileItem> selectedEntries, FileItem archiveSource, String password, int extractionMode, CancellableTask task, TaskCallback progressListener) throws Exception {
    }

    @Override
    public void extract(FileItem source, FileItem targetDir, String password, CancellableTask task, TaskCallback progressListener) throws Exception {
        com.github.junrar.Archive archive = null;
        OutputStream fileWriter = null;
        try {
            archive = new com.github.junrar.Archive(
                    ((ProxyLocalFile) source).getFile(), password);

            FileHeader entry = archive.nextFileHeader();
            while (entry != null) {
                // Entry names may use backslashes; turning them into forward slashes makes a name
                // such as dir\a.txt the nested path dir/a.txt under the target.
                String path = entry.getFileNameString().replaceAll("\\\\", "/");
                String entryFullPath = targetDir.getFullPath() + File.separator + path;

                File file = resolver.resolveEntry(entryFullPath, targetDir.getFullPath(), path);
                // An entry is skipped when the resolver gives no file or when its canonical path
                // lies outside the target folder, so names containing .. cannot write above it.
                if (file == null || !isInsideDirectory(file, targetDir.getFullPath())) {
                    entry = archive.nextFileHeader();
                    continue;
                }
                // Parent folders are created first, so a file listed before its own directory
                // entry can still be written.
                file.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                    file.mkdir();
                } else {
                    // Cancellation is checked only before file entries, so a file already being
                    // written always finishes; returning here still runs the finally block.
                    if (task.isCancelled()) {
                        archive.close();
                        return;
                    }
                    fileWriter = new FileOutputStream(file);
                    long unpackedSize = entry.getFullUnpackSize();
                    archive.extractFile(entry, fileWriter);

                    fileWriter.flush();
                    fileWriter.close();

                    // Progress is counted in unpacked bytes, using the size read from the header
                    // before extraction.
                    progressListener.onBytesProgress(unpackedSize);
                }
                entry = archive.nextFileHeader();
            }
            archive.close();
        } catch (com.github.junrar.exception.RarException e) {
            ErrorHandler.logException(e);
            // junrar's CrcErrorException (a wrong password or damaged data) has no message; the
            // error translation looks for "crcError".
            throw e instanceof com.github.junrar.exception.CrcErrorException
                    ? new com.github.junrar.exception.RarException("crcError") : e;
        } finally {
            if (archive != null) {
                archive.close();
            }
            // Closes a writer left open when extractFile throws partway through a file.
            org.apache.commons.compress.utils.IOUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Matching against the base
     * plus a separator keeps sibling folders out: with base /data/out, /data/out/a passes but
     * /data/outside fails.
     */
    private static boolean isInsideDirectory(File file, String baseDir) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Opens the archive without a password and returns true only when a first header exists and is
     * encrypted; any exception is logged and yields false.
     */
    @Override
    public boolean isSupported(FileItem file) {
        boolean isValid = false;
        try {
            com.github.junrar.Archive rarFile = new com.github.junrar.Archive(
                    ((ProxyLocalFile) file).getFile());
            FileHeader firstHeader = rarFile.nextFileHeader();
            isValid = firstHeader != null && firstHeader.isEncrypted();
            rarFile.close();
        } catch (Exception e) {
            ErrorHandler.logException(e);
        }
        return isValid;
    }
}
