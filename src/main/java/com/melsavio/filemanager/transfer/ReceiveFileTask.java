/*
 * Receives one file from a peer over an accepted socket on a background thread and writes it into
 * a save folder. The stream starts with an int command: 3 is a connection check that only marks
 * the listener's files finished, and 1 carries a node list and the share config's id and name.
 * After any command other than 3, the stream holds the sender's path as UTF text, then raw file
 * bytes until the stream ends. The path selects a node through the listener, and that node's
 * progress is updated per chunk. finishReceive runs from onPostExecute and closes the socket. On
 * success it media-scans the saved file; on error it deletes the file and marks the node failed.
 */
package com.melsavio.filemanager.transfer;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.error.CancelException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.params.ShareConfig;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

/**
 * 接收文件的线程
 */
public class ReceiveFileTask extends AsyncTask<Object, Long, Throwable> {
    ShareCallback listener;
    /**
     * A 4 MiB read buffer allocated per task, so each concurrent transfer holds its own.
     */
    byte[] buffer = new byte[4 * 1024 * 1024];
    String savedPath;
    /**
     * Checked before the file is opened and after every chunk. When set, CancelException is
     * thrown, and finishReceive then deletes the partial file.
     */
    boolean cancelled;
    private String saveDir;
    FileNode node;
    Socket socket;


    /**
     * Instantiates a new receive file task.
     *
     * @param socket    the socket
     * @param listener  the listener
     * @param saveDir   the save dir
     * @param cancelled the cancelled
     */
    public ReceiveFileTask(Socket socket, ShareCallback listener, String saveDir, boolean cancelled) {
        this.socket = socket;
        this.listener = listener;
        // An empty or null save folder falls back to the global download path.
        this.saveDir = TextUtils.isEmpty(saveDir) ? AppSettings.downloadPath : saveDir;
        this.cancelled = cancelled;
    }

    @Override
    protected void onPreExecute() {
        DebugLog.logError("file_share_tag", "准备开始接受文件");
    }

    /**
     * Sets the cancelled.
     *
     * @param cancelled the new cancelled
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        // Cancelling marks every listener file finished and refreshes right away, without waiting
        // for the worker to see the flag.
        if (cancelled && listener != null) {
            FileRecordUtils.finishAll(listener.getShareFiles());
            listener.refreshProgress();
            listener.checkFinished();
        }
    }

    @Override
    protected Throwable doInBackground(Object... params) {
        InputStream in = null;
        DataInputStream dataIn = null;
        FileOutputStream fileIn = null;
        BufferedOutputStream readerOut = null;
        Exception err = null;
        try {
            in = socket.getInputStream();
            dataIn = new DataInputStream(in);
            int cmd = dataIn.readInt();
            // 3: connection check, 1: node list and share config precede the file
            if (cmd == 3) {
                if (listener != null) {
                    FileRecordUtils.finishAll(listener.getShareFiles());
                } else {
                    FileRecordUtils.finishAll(null);
                }
                return null;
            } else if (cmd == 1) {
                String listObj = dataIn.readUTF();
                // A null or empty list is an error, since the path lookup below searches the files
                // set from it.
                List<FileNode> nodes = FileRecordUtils.parseFileList(listObj.toString());
                if (nodes == null || nodes.size() == 0) {
                    throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
                }
                int id = dataIn.readInt();
                String name = dataIn.readUTF();

                if (listener != null) {
                    ShareConfig config = new ShareConfig(id, name);
                    listener.setConnectionInfo(config);
                    listener.setShareFiles(nodes);
                }
            }
            // Commands other than 1 and 3, such as 2, reach this point directly, so the path is
            // matched against whatever files the listener already holds.
            String newPath = dataIn.readUTF().toString();

            if (listener != null) {
                node = listener.findFileByPath(newPath);
            }

            if (cancelled) {
                throw new CancelException(ResourceUtils.getStringRes(R.string.cancel));
            }

            if (node == null) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
            }
            // For example, saveDir /sdcard/Download and node name a.txt give
            // /sdcard/Download/a.txt. If the name helper returns a different non-null name, the
            // file is saved under that name in the same folder.
            String targetPath = saveDir + File.separator + node.name;
            String expectName = FileUtils.getNonConflictingName(targetPath);
            if (expectName != null && !expectName.equals(node.name)) {
                targetPath = saveDir + File.separator + expectName;
            }
            // The canonical target must start with the canonical folder plus a separator. A node
            // name with .. segments that resolves outside saveDir is therefore refused before any
            // file is created.
            if (!isInsideDir(saveDir, targetPath)) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
            }
            savedPath = targetPath;
            DebugLog.logError("file_share_tag", "开始接收文件：" + node.name);
            fileIn = new FileOutputStream(new File(savedPath));
            readerOut = new BufferedOutputStream(fileIn);
            int offset = -1;

            node.updateProgress(0);
            // There is no length prefix: the file ends when the sender closes its socket and read
            // returns -1.
            while ((offset = dataIn.read(buffer)) != -1) {
                DebugLog.logError("file_share_tag", "文件又接收：　" + offset);
                readerOut.write(buffer, 0, offset);
                node.updateProgress(offset);
                if (listener != null) {
                    listener.refreshProgress();
                }
                if (cancelled) {
                    throw new CancelException(ResourceUtils.getStringRes(R.string.cancel));
                }
            }
            readerOut.flush();
            readerOut.close();
            fileIn.close();
        } catch (Exception e) {
            err = e;

        } finally {
            if (readerOut != null) {
                try {
                    readerOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileRecordUtils.closeQuietly(in);
            FileRecordUtils.closeQuietly(dataIn);
        }
        return err;
    }

    /**
     * Throws IOException if canonicalization fails, which doInBackground catches as a receive
     * error.
     */
    private static boolean isInsideDir(String dir, String filePath) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Finish receive.
     *
     * @param err the err
     */
    protected void finishReceive(Throwable err) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (err == null) {
            DebugLog.logError("file_share_tag", "接收文件成功");
            // savedPath stays null for a connection check or a failure before the file is opened,
            // so then there is nothing to scan or delete.
            if (savedPath != null) {
                MediaScannerConnection.scanFile(FileManagerApplication.getInstance(), new String[]{savedPath}, null, null);
            }
        } else {
            DebugLog.logError("file_share_tag", "接收文件失败:" + err.getMessage());
            //出错则删除存储文件
            if (savedPath != null) {
                File file = new File(savedPath);
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
            }
            if (node != null) {
                node.markFailed();
            }
        }
        if (listener != null) {
            listener.refreshProgress();
            listener.checkFinished();
        }
    }

    @Override
    protected void onPostExecute(Throwable err) {
        finishReceive(err);
    }
}
