/*
 * Stand-in for the outside servers that the app talks to and that can't be had here: the cloud file
 * service (CloudService), the TV app store (AppStoreService), the update server (UpdateService) and the
 * splash-banner host (BannerService). One small HTTP server on 127.0.0.1; each service computes its
 * answers from the files in its own folder under the data folder. Runs and tests point the app's
 * server settings at getBaseUrl().
 *
 * Start by hand: java -cp target/classes stubserver.StubServer <port> <data folder>
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final File dataDir;

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        CloudService.install(this, new File(dataDir, "cloud"));
        AppStoreService.install(this, new File(dataDir, "appstore"));
        UpdateService.install(this, new File(dataDir, "update"));
        BannerService.install(this, new File(dataDir, "banner"));
    }

    /** Serves every request whose path starts with the prefix. */
    public void handle(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    public File getDataDir() {
        return dataDir;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer server = new StubServer(port, dir).start();
        System.out.println("stub server at " + server.getBaseUrl() + " serving " + dir.getAbsolutePath());
    }
}
