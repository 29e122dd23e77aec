/*
 * Sends one file to a peer on a background thread, writing the stream the receiving task reads. If
 * a node list is given, it writes command 1, the serialized list and the share config's id and
 * name; otherwise it writes command 2. Then come the file's path as UTF text and the file's bytes
 * until end of file. Closing the socket marks the end of the file. Progress is updated after each
 * chunk. Success only logs, while failure or cancel marks the node failed; every path then asks
 * the listener to check whether all transfers are done.
 */
package com.melsavio.filemanager.transfer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.params.ShareConfig;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class SendFileTask extends AsyncTask<Object, Long, Throwable> {
    String host;
    int port;
    FileNode node;
    /**
     * When non-null and non-empty, the whole list is sent ahead of the file so the receiver can
     * look nodes up by path.
     */
    List<FileNode > nodes;
    byte[] buffer = new byte[4 * 1024 * 1024];
    ShareConfig config;
    ShareCallback listener;
    public SendFileTask(String host, int port,FileNode n,ShareCallback listener,List<FileNode > nodes,ShareConfig config){
        this.host = host;
        this.port = port;
        this.node =n;
        this.nodes = nodes;
        this.listener = listener;
        this.config = config;
    }

    @Override
    protected void onPreExecute(){
        DebugLog.logError("file_share_tag", "准备发送文件："+node.name);
    }
    @Override
    protected Throwable doInBackground(Object... params) {
        Exception error = null;
        Socket socket = null;

        OutputStream out = null;
        DataOutputStream dataOut = null;
        FileInputStream fileIn = null;
        try {
            socket = new Socket(host, port);
            out = socket.getOutputStream();
            dataOut = new DataOutputStream(out);
            if(nodes!=null && nodes.size()!=0) {
                // 1: node list and share config precede the file
                dataOut.writeInt(1);
                // writeUTF limits the encoded text to 65535 bytes, so a larger list raises
                // UTFDataFormatException, which is caught below as the task's error. An empty
                // serialization returns an error before the list is written.
                String listObj = FileRecordUtils.serializeFileList(nodes);
                if(TextUtils.isEmpty(listObj)){
                    error = new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
                    return error;
                }
                dataOut.writeUTF(listObj);
                dataOut.writeInt(config.id);
                dataOut.writeUTF(config.name);
            }else{
                // 2: a single file follows
                dataOut.writeInt(2);
            }
            if(node == null){
                error = new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
                return error;
            }
            // The receiver uses this path only to find the matching node; the saved file name
            // comes from that node.
            dataOut.writeUTF(node.path);
            File file = new File(node.path);
            if(file==null || !file.exists() || !file.canRead()) {
                error = new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
                return error;
            }
            fileIn = new FileInputStream(node.path);
            int off = -1;

            node.updateProgress(0);
            while ((off = fileIn.read(buffer)) != -1) {
                // Cancellation stops the loop. The close in finally then resets the connection
                // instead of ending the stream, so the receiver fails the incomplete file.
                if (isCancelled()) {
                    socket.setSoLinger(true, 0);
                    break;
                }
                dataOut.write(buffer, 0, off);
                // Flushing after every chunk hands the bytes to the socket before progress is
                // reported for them.
                dataOut.flush();
                DebugLog.logError("file_share_tag", node.name+" 文件又发送：　" + off);
                node.updateProgress(off);
                if(this.listener!=null){
                    listener.refreshProgress();
                }
            }
        } catch (Exception e) {
            error = e;
        } finally {
            // Closing the socket ends the receiver's stream, which is how the receiver detects the
            // end of the file; after a cancel it resets the connection instead.
            if(socket!=null){
                try{
                    socket.close();
                }catch (IOException e){
                    ErrorHandler.logException(e);
                }
            }
            FileRecordUtils.closeQuietly(out);
            FileRecordUtils.closeQuietly(dataOut);
            FileRecordUtils.closeQuietly(fileIn);
        }
        return error;
    }
    /**
     * Runs on the main thread. On failure it marks the node failed and refreshes. In every case it
     * asks the listener to check whether all transfers are done.
     */
    protected void onSendFinished(Throwable error) {
        if (error == null) {
            DebugLog.logError("file_share_tag", node.name+" 文件发送成功");
        } else {
            DebugLog.logError("file_share_tag", node.name+" 文件发送失败："+ error.getMessage());
            node.markFailed();

            if(this.listener!=null){
                listener.refreshProgress();
            }
        }
        if (listener!=null) {
            listener.checkFinished();
        }

    }
    @Override
    protected void onPostExecute(Throwable err) {
        onSendFinished(err);
    }

    @Override
    protected void onCancelled() {
        DebugLog.logError("file_share_tag", node.name+" 文件取消成功");
        node.markFailed();
        if(listener!=null){
            listener.refreshProgress();
            listener.checkFinished();
        }
    }
}
