/*
 * Stands in for the cloud file service ("cloud360") that the app's cloud client
 * (com.melsavio.filemanager.cloud.cloud360.ApiClient) and its sign-in stand-in (CloudAuthenticator)
 * talk to. Each account is a folder under the data folder:
 *   <dir>/<account>/files/...           the account's files (the cloud path "/" is this folder)
 *   <dir>/<account>/recycle/...         the recycle bin that "recycle" moves entries into
 *   <dir>/<account>/account.properties  optional: quota=<bytes> (default 1 GiB), nickname=<text>
 *   <dir>/<account>/avatar.png          optional avatar
 * Every answer is computed from those files. Replies are JSON {errno, data} (errno 0 = success).
 * Paths under /cloud/:
 *   POST login (account, scope)       -> {qid, userName, access_token}; only existing account folders
 *   GET  avatar?qid=                  -> the avatar image
 * and, with the cookie access_token=<token> given at login:
 *   GET  user/detail                  -> {qid, userName, nickName, image_url, used_size, total_size}
 *   GET  node?path=                   -> Node {name, modify_time, type, count_size, thumb}
 *   GET  list?path=&thumb=            -> {node_list:[Node]}, folders first, then by name (the app
 *                                        asks for every child in that order; its other list
 *                                        parameters are not read)
 *   POST rename (path, new_name)      POST recycle (paths, joined with "|")
 *   POST mkdir (path) -> Node         POST move (src, dest) -> Node
 *   GET  download_addr?path=          -> the download address (a string)
 *   GET  download?path=  (Range: bytes=a-[b])   GET thumb?path=&size=   -> the file's bytes
 * Tokens live in memory: after a restart of this server the app has to sign in again.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudService implements HttpHandler {
    static final long DEFAULT_QUOTA = 1L << 30;

    static final int OK = 0;
    static final int NOT_SIGNED_IN = 1;
    static final int NOT_FOUND = 2;
    static final int EXISTS = 3;
    static final int BAD_REQUEST = 4;

    private static final List<String> IMAGE_EXTENSIONS =
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private final File dir;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    CloudService(File dir) {
        this.dir = dir;
    }

    public static void install(StubServer server, File dir) {
        dir.mkdirs();
        server.handle("/cloud/", new CloudService(dir));
    }

    /** An error reply. */
    static class Failure extends Exception {
        final int errno;

        Failure(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String call = ex.getRequestURI().getPath().substring("/cloud/".length());
            Map<String, String> params = params(ex);
            if (call.equals("login")) {
                reply(ex, login(params.get("account")));
            } else if (call.equals("avatar")) {
                File avatar = new File(new File(dir, safeName(params.get("qid"))), "avatar.png");
                sendFile(ex, avatar, null, "image/png");
            } else {
                String account = tokens.get(cookie(ex, "access_token"));
                if (account == null) {
                    throw new Failure(NOT_SIGNED_IN, "not signed in");
                }
                serve(ex, call, account, params);
            }
        } catch (Failure f) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errno", f.errno);
            body.put("errmsg", f.getMessage());
            send(ex, 200, "application/json; charset=utf-8",
                    gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex, String call, String account, Map<String, String> p)
            throws Exception {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (call) {
            case "user/detail":
                reply(ex, user(account, base));
                break;
            case "node":
                reply(ex, node(account, existing(account, p.get("path")), base, true));
                break;
            case "list":
                reply(ex, list(account, p, base));
                break;
            case "rename": {
                File src = existing(account, p.get("path"));
                if (src.equals(files(account))) {
                    throw new Failure(BAD_REQUEST, "cannot rename the root");
                }
                File dst = new File(src.getParentFile(), safeName(p.get("new_name")));
                if (dst.exists()) {
                    throw new Failure(EXISTS, "exists: " + dst.getName());
                }
                Files.move(src.toPath(), dst.toPath());
                reply(ex, node(account, dst, base, true));
                break;
            }
            case "recycle": {
                File bin = new File(new File(dir, account), "recycle");
                bin.mkdirs();
                for (String path : String.valueOf(p.get("paths")).split("\\|")) {
                    File src = existing(account, path);
                    if (src.equals(files(account))) {
                        throw new Failure(BAD_REQUEST, "cannot recycle the root");
                    }
                    Files.move(src.toPath(), unique(bin, src.getName()).toPath());
                }
                reply(ex, null);
                break;
            }
            case "mkdir": {
                File folder = resolve(account, p.get("path"));
                if (folder.exists()) {
                    throw new Failure(EXISTS, "exists: " + p.get("path"));
                }
                if (!folder.mkdirs()) {
                    throw new Failure(BAD_REQUEST, "cannot create " + p.get("path"));
                }
                reply(ex, node(account, folder, base, true));
                break;
            }
            case "move": {
                File src = existing(account, p.get("src"));
                File destDir = existing(account, p.get("dest"));
                if (!destDir.isDirectory() || src.equals(files(account))) {
                    throw new Failure(BAD_REQUEST, "cannot move there");
                }
                if (destDir.getCanonicalPath().startsWith(src.getCanonicalPath() + File.separator)
                        || destDir.equals(src)) {
                    throw new Failure(BAD_REQUEST, "cannot move a folder into itself");
                }
                File dst = new File(destDir, src.getName());
                if (dst.exists()) {
                    throw new Failure(EXISTS, "exists: " + dst.getName());
                }
                Files.move(src.toPath(), dst.toPath());
                reply(ex, node(account, dst, base, true));
                break;
            }
            case "download_addr": {
                File file = existing(account, p.get("path"));
                if (!file.isFile()) {
                    throw new Failure(BAD_REQUEST, "not a file");
                }
                reply(ex, base + "/cloud/download?path=" + encode(cloudPath(account, file)));
                break;
            }
            case "download":
                sendFile(ex, resolve(account, p.get("path")),
                        ex.getRequestHeaders().getFirst("Range"), "application/octet-stream");
                break;
            case "thumb": {
                File file = resolve(account, p.get("path"));
                String ext = extension(file.getName());
                sendFile(ex, file, null, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
                break;
            }
            default:
                send(ex, 404, "text/plain", ("no such call: " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> login(String account) throws Failure {
        File folder = new File(dir, safeName(account));
        if (!folder.isDirectory()) {
            throw new Failure(NOT_FOUND, "no such account: " + account);
        }
        new File(folder, "files").mkdirs();
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qid", account);
        data.put("userName", account);
        data.put("access_token", token);
        return data;
    }

    private Map<String, Object> user(String account, String base) throws IOException {
        File folder = new File(dir, account);
        Properties props = new Properties();
        File propsFile = new File(folder, "account.properties");
        if (propsFile.isFile()) {
            try (InputStream in = new FileInputStream(propsFile)) {
                props.load(in);
            }
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("qid", account);
        user.put("userName", account);
        user.put("nickName", props.getProperty("nickname", ""));
        user.put("image_url", new File(folder, "avatar.png").isFile()
                ? base + "/cloud/avatar?qid=" + encode(account) : "");
        user.put("used_size", sizeOf(files(account)));
        user.put("total_size", Long.parseLong(props.getProperty("quota",
                String.valueOf(DEFAULT_QUOTA)).trim()));
        return user;
    }

    private Map<String, Object> list(String account, Map<String, String> p, String base)
            throws Failure {
        File folder = existing(account, p.get("path"));
        if (!folder.isDirectory()) {
            throw new Failure(BAD_REQUEST, "not a folder");
        }
        File[] all = folder.listFiles();
        List<File> children = new ArrayList<>(Arrays.asList(all == null ? new File[0] : all));
        children.sort(Comparator.comparing((File f) -> !f.isDirectory())
                .thenComparing(f -> f.getName().toLowerCase(Locale.ROOT)));
        boolean withThumb = "true".equals(p.get("thumb"));
        List<Object> nodes = new ArrayList<>();
        for (File f : children) {
            nodes.add(node(account, f, base, withThumb));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("node_list", nodes);
        return data;
    }

    private Map<String, Object> node(String account, File f, String base, boolean withThumb) {
        String path = cloudPath(account, f);
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("name", path);
        node.put("modify_time", f.lastModified() / 1000L);
        node.put("type", f.isDirectory() ? 1 : 0);
        node.put("count_size", f.isFile() ? f.length() : 0L);
        node.put("thumb", withThumb && f.isFile() && IMAGE_EXTENSIONS.contains(extension(f.getName()))
                ? base + "/cloud/thumb?path=" + encode(path) + "&size=72_72" : "");
        return node;
    }

    private File files(String account) {
        return new File(new File(dir, account), "files");
    }

    /** The file of a cloud path; "." and ".." are refused, empty segments and a trailing "/" dropped. */
    private File resolve(String account, String path) throws Failure {
        File f = files(account);
        if (path == null) {
            throw new Failure(BAD_REQUEST, "no path");
        }
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                f = new File(f, safeName(segment));
            }
        }
        return f;
    }

    private File existing(String account, String path) throws Failure {
        File f = resolve(account, path);
        if (!f.exists()) {
            throw new Failure(NOT_FOUND, "no such entry: " + path);
        }
        return f;
    }

    private String cloudPath(String account, File f) {
        String root = files(account).getAbsolutePath();
        String rel = f.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
        return rel.isEmpty() ? "/" : rel;
    }

    /** A single name: a trailing "/" is dropped; "", ".", ".." and names with "/" are refused. */
    private static String safeName(String name) throws Failure {
        String n = name == null ? "" : name.replaceAll("/+$", "");
        if (n.isEmpty() || n.equals(".") || n.equals("..") || n.contains("/") || n.contains("\\")) {
            throw new Failure(BAD_REQUEST, "bad name: " + name);
        }
        return n;
    }

    private static File unique(File folder, String name) {
        File f = new File(folder, name);
        for (int i = 1; f.exists(); i++) {
            f = new File(folder, name + " (" + i + ")");
        }
        return f;
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return "";
    }

    /** Query parameters, then the form fields of a POST body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"),
                    kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void reply(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errno", OK);
        body.put("data", data);
        send(ex, 200, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a file whole (200) or the part a "bytes=a-[b]" range asks for (206, or 416). */
    private static void sendFile(HttpExchange ex, File file, String range, String type)
            throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring("bytes=".length()).split("-", 2);
            try {
                start = Long.parseLong(se[0].trim());
                if (se.length > 1 && !se[1].trim().isEmpty()) {
                    end = Math.min(end, Long.parseLong(se[1].trim()));
                }
            } catch (NumberFormatException e) {
                start = length;
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }
}
