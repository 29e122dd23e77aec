/*
 * Stand-in for the app's update server, which com.melsavio.appupdate.UpdateManager asks
 * (setting "update_server_url"). It answers the check from the file "latest.json" in its folder,
 * which describes the newest version:
 *
 *   GET /update/check?package=<pkg>&versionCode=<n>&versionName=<s>
 *       -> 200 with {"versionCode": int, "versionName": "...", "downloadUrl": "..."} (latest.json)
 *       -> 404 when there is no latest.json, 400 without a package
 *
 * The client compares versionCode with the installed one.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class UpdateService {
    static final String CHECK_PATH = "/update/check";

    private final File dir;

    private UpdateService(File dir) {
        this.dir = dir;
    }

    static void install(StubServer server, File dir) {
        final UpdateService service = new UpdateService(dir);
        server.handle(CHECK_PATH, exchange -> {
            try {
                service.answerCheck(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    private void answerCheck(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only");
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !("&" + query).contains("&package=")) {
            send(exchange, 400, "text/plain", "package expected");
            return;
        }
        File latest = new File(dir, "latest.json");
        if (!latest.isFile()) {
            send(exchange, 404, "text/plain", "no latest.json");
            return;
        }
        JsonElement json = new JsonParser().parse(new String(Files.readAllBytes(latest.toPath()), StandardCharsets.UTF_8));
        JsonObject info = json.getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("versionCode", info.get("versionCode").getAsInt());
        answer.addProperty("versionName", info.has("versionName") ? info.get("versionName").getAsString() : "");
        answer.addProperty("downloadUrl", info.has("downloadUrl") ? info.get("downloadUrl").getAsString() : "");
        send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
