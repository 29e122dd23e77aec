/*
 * Checks that a peer is reachable. On a background thread it opens a socket to host and port,
 * sends the single command 3 and closes the connection. The receiving task treats 3 as a
 * connection check and returns without reading a file. The task's result is the exception caught
 * while connecting or writing, or null on success.
 */
package com.melsavio.filemanager.transfer;

import android.os.AsyncTask;

import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileRecordUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectCheckTask extends AsyncTask<Object,Long,Throwable> {
    String host;
    int port;
    public ConnectCheckTask(String host,int port){
        this.host = host;
        this.port = port;
    }
    @Override
    protected Throwable doInBackground(Object... params) {
        Exception err = null;
        Socket socket = null;

        OutputStream out = null;
        DataOutputStream dataOut = null;

        try {
            socket = new Socket(host, port);
            out = socket.getOutputStream();
            dataOut = new DataOutputStream(out);
            // connection check command
            dataOut.writeInt(3);
        } catch (Exception e) {
            err = e;
        } finally {
            if(socket!=null){
                try{
                    socket.close();
                }catch (IOException e){
                   ErrorHandler.logException(e);
                }
            }
            FileRecordUtils.closeQuietly(out);
            FileRecordUtils.closeQuietly(dataOut);
        }

        return err;
    }
}
