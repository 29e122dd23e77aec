/*
 * Stand-in for the splash-banner host: it serves the banner config and images that BannerInfo and
 * SplashActivity use (setting "banner_server_url") from the files in its folder:
 *
 *   GET /banner/<name>  -> the file <name> of the folder, e.g.
 *       promote_info_%23_<version>.config  the config {"enable":bool,"link":"..","img":"..","tvimg":".."}
 *       banner.png                         an image that the config's img/tvimg names ("/banner/banner.png")
 *   404 for a missing file.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class BannerService {
    static final String PREFIX = "/banner/";

    private final File dir;

    private BannerService(File dir) {
        this.dir = dir;
    }

    static void install(StubServer server, File dir) {
        final BannerService service = new BannerService(dir);
        server.handle(PREFIX, exchange -> {
            try {
                service.serveFile(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // getPath() is decoded, so "%23" arrives as the '#' of the config names
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".config") || name.endsWith(".json") ? "application/json; charset=utf-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
