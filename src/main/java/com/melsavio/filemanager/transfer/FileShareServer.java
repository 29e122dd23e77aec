/*
 * Runs a TCP listener on port 4457 in its own thread and posts every accepted socket to a Handler
 * as message code 1. The Handler wraps each socket in a ReceiveFileTask and queues it on a shared
 * single-thread executor. storagePath and allowWrite are read only when a message is handled, so
 * changes to them affect only connections handled afterwards. stopServer closes the listening
 * socket, which ends the blocking accept loop.
 */
package com.melsavio.filemanager.transfer;

import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.ErrorHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Socket服务器，负责接收网络请求，新开线程处理请求
 */
public class FileShareServer extends Thread {
    /**
     * Holds only the most recently created task; earlier tasks are no longer reachable through it.
     */
    ReceiveFileTask connection;

    private ServerSocket serverSocket;

    private String storagePath = null;

    private boolean allowWrite = false;

    private boolean stopped = false;

    /**
     * Created with no looper argument, so it runs on the looper of the constructing thread;
     * constructing the server on a thread without a looper throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Socket client = (Socket) msg.obj;
                    connection = new ReceiveFileTask(client, config, storagePath, allowWrite);
                    connection.executeOnExecutor(executor);
                    break;
                default:
                    break;
            }
        }
    };

    private ShareCallback config;

    /**
     * Static and shared by every server instance, so at most one task runs at a time and later
     * ones wait in submission order.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);

    public FileShareServer(ShareCallback config) {
        this.config = config;
    }

    public void setStoragePath(String path) {
        DebugLog.logError("file_share_tag", "设置存储路径成功,路径为" + path);
        this.storagePath = path;
    }

    public void setAllowWrite(boolean allowWrite) {
        this.allowWrite = allowWrite;
        if (connection != null) {
            connection.setCancelled(allowWrite);
        }
    }

    /**
     * 接收连接并继续监听，把接收到的Socket交由主线程处理
     */
    private void acceptConnections() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                DebugLog.logError("file_share_tag", "有新连接: " + client.toString());
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = client;
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            // Reached when stopServer closes the socket during accept, as well as on real I/O
            // errors; either way the thread then ends.
            ErrorHandler.logException(e);
            DebugLog.logError("file_share_tag", "Service Socket断开: " + e.getMessage());
        }
    }

    @Override
    public void run() {
        DebugLog.logError("file_share_tag", "TCP_Service线程开启");
        // Holding the same lock as stopServer means a stop either lands before this check, so no
        // socket is opened, or after the socket exists, so it gets closed.
        synchronized (this) {
            if (stopped) {
                return;
            }
            if (serverSocket == null) {
                try {
                    serverSocket = new ServerSocket(4457);
                } catch (Exception e) {
                    DebugLog.logError("file_share_tag", "Service Socket创建失败: " + e.getMessage());
                    return;
                }
            }
        }

        acceptConnections();
    }

    public synchronized void stopServer() {
        DebugLog.logError("file_share_tag", "TCP_Service线程关闭");
        stopped = true;
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {

            }
        }
    }
}
