package com.melsavio.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melsavio.filemanager.FileManagerApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for the app-store server. Requests go to the server whose address is the
 * setting "appstore_server_url" in the app's default SharedPreferences.
 * A failure (no connection, or a reply other than 2xx) is thrown as an unchecked exception.
 */
public class NetworkClient {
    private static final String KEY_SERVER_URL = "appstore_server_url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";

    private static final int TIMEOUT_MS = 15 * 1000;

    private NetworkClient() {
    }

    public static HttpResponse execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getServerUrl() + request.url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(request.body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request.body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IllegalStateException("HTTP " + status + " for " + request.url);
            }
            HttpResponse response = new HttpResponse();
            response.body = readAll(conn.getInputStream());
            return response;
        } catch (IOException e) {
            throw new RuntimeException("Request failed: " + request.url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getServerUrl() {
        Context context = FileManagerApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
