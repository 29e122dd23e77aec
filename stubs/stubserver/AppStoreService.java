/*
 * Stand-in for the TV app-store ("essential apps") server that EssAppRepository asks through
 * com.melsavio.net.NetworkClient (setting "appstore_server_url"). It answers the three POST
 * requests from the files in its folder and serves the files that the lists point at:
 *
 *   POST /v1/markettv/recommendation/version  -> {"version": <int in the file "version", 1 if none>}
 *   POST /v1/markettv/recommendation/apps     -> the JSON array in "apps.json"
 *   POST /v1/markettv/recommendation/banners  -> the JSON array in "banners.json"
 *   GET  /appstore/files/<name>               -> the file "files/<name>" (APKs, logos, banner images)
 *
 * The requests carry a JSON object body (package, version, channel; category and lang for the
 * lists). Each list entry has the EssApp fields app_id, name, apk_md5, logo_url, banner_url,
 * download_url, is_banner. A logo_url, banner_url or download_url that is not an http(s) address
 * names a file in "files/" and is answered as that file's address on this server; an entry without
 * apk_md5 whose download is such a file gets that file's MD5.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class AppStoreService {
    static final String API_PREFIX = "/v1/markettv/recommendation/";
    static final String FILES_PREFIX = "/appstore/files/";

    private final StubServer server;
    private final File dir;

    private AppStoreService(StubServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    static void install(StubServer server, File dir) {
        final AppStoreService service = new AppStoreService(server, dir);
        server.handle(API_PREFIX, exchange -> {
            try {
                service.answerApi(exchange);
            } finally {
                exchange.close();
            }
        });
        server.handle(FILES_PREFIX, exchange -> {
            try {
                service.serveFile(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement request;
        try {
            request = new JsonParser().parse(body);
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || !request.isJsonObject()) {
            send(exchange, 400, "text/plain", "JSON object body expected");
            return;
        }
        String name = exchange.getRequestURI().getPath().substring(API_PREFIX.length());
        switch (name) {
            case "version":
                JsonObject version = new JsonObject();
                version.addProperty("version", readVersion());
                sendJson(exchange, version);
                break;
            case "apps":
            case "banners":
                File list = new File(dir, name + ".json");
                if (!list.isFile()) {
                    send(exchange, 404, "text/plain", "no " + list.getName());
                    return;
                }
                sendJson(exchange, completeEntries(list));
                break;
            default:
                send(exchange, 404, "text/plain", "unknown request " + name);
        }
    }

    private int readVersion() throws IOException {
        File file = new File(dir, "version");
        if (!file.isFile()) {
            return 1;
        }
        return Integer.parseInt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
    }

    private JsonArray completeEntries(File list) throws IOException {
        JsonArray entries;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(list), StandardCharsets.UTF_8)) {
            entries = new JsonParser().parse(reader).getAsJsonArray();
        }
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            File download = localFile(entry, "download_url");
            if (!entry.has("apk_md5") && download != null && download.isFile()) {
                entry.addProperty("apk_md5", md5(download));
            }
            for (String key : new String[]{"logo_url", "banner_url", "download_url"}) {
                if (localFile(entry, key) != null) {
                    entry.addProperty(key, server.getBaseUrl() + FILES_PREFIX + entry.get(key).getAsString());
                }
            }
        }
        return entries;
    }

    /** The file in "files/" that the field names, or null when it is an http(s) address or absent. */
    private File localFile(JsonObject entry, String key) {
        if (!entry.has(key) || entry.get(key).isJsonNull()) {
            return null;
        }
        String value = entry.get(key).getAsString();
        if (value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return null;
        }
        return new File(new File(dir, "files"), value);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES_PREFIX.length());
        File file = new File(new File(dir, "files"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
