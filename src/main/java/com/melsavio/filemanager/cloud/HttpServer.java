/*
 * Serves HTTP/1.1 on the loopback interface, so only clients on the device itself can connect.
 * startServer binds the socket and starts a daemon acceptor thread that hands each accepted
 * connection to a cached thread pool. handle reads the request line and headers, builds a Request
 * and passes it to serve, which subclasses override; Response.send then writes the status, headers
 * and body, and the socket is closed. A Response either holds fixed UTF-8 text or streams from a
 * RangeStream whose length sets Content-Length. The request body is never read.
 */
package com.melsavio.filemanager.cloud;

import com.melsavio.filemanager.util.ErrorHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on the loopback address. Each connection carries one request: the
 * request line and headers are read, {@link #serve(Request)} builds the answer, and the
 * connection is closed after the body is written.
 */
public class HttpServer {

    /**
     * Only these two verbs are recognised; any other request method leaves the Request's method
     * null.
     */
    public enum Method {
        GET, POST
    }

    /**
     * One parsed request. Header names are lower case; "http-client-ip" holds the address of the
     * client that sent it.
     */
    public static class Request {
        private final Method method;
        private final String uri;
        private final Map<String, String> headers;

        /**
         * Built by handle from the parsed request line; the headers map is kept as passed in.
         */
        Request(Method method, String uri, Map<String, String> headers) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
        }

        public Method getMethod() {
            return method;
        }

        public String getUri() {
            return uri;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    public static class Response {

        /**
         * Each constant pairs the numeric code with the reason phrase written into the status
         * line.
         */
        public enum Status {
            OK(200, "OK"),
            PARTIAL_CONTENT(206, "Partial Content"),
            NOT_FOUND(404, "Not Found"),
            RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable");

            private final int code;
            private final String description;

            Status(int code, String description) {
                this.code = code;
                this.description = description;
            }
        }

        private final Status status;
        private final String mimeType;
        private final byte[] text;
        private final SmbHttpServer.RangeStream data;
        private final List<String[]> headers = new ArrayList<>();

        /**
         * A null body becomes an empty array, so send still writes Content-Length: 0.
         */
        public Response(Status status, String mimeType, String body) {
            this.status = status;
            this.mimeType = mimeType;
            this.text = body == null ? new byte[0] : body.getBytes(java.nio.charset.Charset.forName("UTF-8"));
            this.data = null;
        }

        /**
         * From here on the response owns the stream: send reads at most getLength bytes from it,
         * and close shuts it after the answer is written.
         */
        public Response(Status status, String mimeType, SmbHttpServer.RangeStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.text = null;
            this.data = data;
        }

        /**
         * Extra headers are written after the fixed ones, in the order they were added.
         */
        public void addHeader(String name, String value) {
            headers.add(new String[]{name, value});
        }

        void send(OutputStream out) throws IOException {
            // Content-Length is written before any body byte, so for a stream it comes from the
            // declared length, not from the bytes actually read.
            long length = data != null ? data.getLength() : text.length;
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status.code).append(' ').append(status.description).append("\r\n");
            head.append("Content-Type: ").append(mimeType).append("\r\n");
            head.append("Content-Length: ").append(length).append("\r\n");
            head.append("Connection: close\r\n");
            for (String[] header : headers) {
                head.append(header[0]).append(": ").append(header[1]).append("\r\n");
            }
            head.append("\r\n");
            // Header text goes out as ISO-8859-1, the byte encoding HTTP uses for headers, while
            // body bytes are written unchanged.
            out.write(head.toString().getBytes(java.nio.charset.Charset.forName("ISO-8859-1")));
            if (data == null) {
                out.write(text);
            } else {
                byte[] buffer = new byte[16 * 1024];
                long left = length;
                while (left > 0) {
                    // Each read asks for at most the 16 KiB buffer or what is left; a 40,000-byte
                    // stream is read as 16,384, 16,384, then 7,232 bytes.
                    int read = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                    // A stream that ends early stops the copy, so the client gets fewer bytes than
                    // Content-Length before the connection closes.
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            out.flush();
        }

        /**
         * A text response holds nothing to release; a streamed one closes its stream and ignores
         * any error.
         */
        void close() {
            if (data != null) {
                closeQuietly(data);
            }
        }
    }

    private final int port;
    /**
     * volatile, so isRunning on any thread sees the socket set by startServer without taking a
     * lock.
     */
    private volatile ServerSocket serverSocket;

    public HttpServer(int port) {
        this.port = port;
    }

    public boolean isRunning() {
        ServerSocket socket = serverSocket;
        return socket != null && !socket.isClosed();
    }

    /**
     * Binds 127.0.0.1 at the port given to the constructor and answers requests on background
     * threads.
     */
    public synchronized void startServer() throws IOException {
        // The socket is created unbound so that SO_REUSEADDR can be set before bind, which lets a
        // restart take the port while old connections linger in TIME_WAIT.
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = socket;
        // Each started server gets its own pool; a new thread is made only when no idle one is
        // free, so a slow client does not hold up the others.
        final ExecutorService workers = Executors.newCachedThreadPool();
        Thread acceptor = new Thread("HttpServer:" + port) {
            @Override
            public void run() {
                // Once the socket is closed, accept throws and this check ends the loop.
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(client);
                            }
                        });
                    } catch (IOException e) {
                        // a failed accept: the loop goes on while the socket is open
                    }
                }
            }
        };
        // Daemon, so the acceptor thread does not keep the process alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Answers requests that a subclass does not handle.
     */
    public Response serve(Request request) {
        // Subclasses override this; an override that returns null is also answered with a 404 by
        // handle.
        return new Response(Response.Status.NOT_FOUND, "text/plain", "404 Not Found");
    }

    private void handle(Socket client) {
        Response response = null;
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            // A client that closes before sending anything yields null, and the connection is
            // closed with no answer.
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            // Splitting on single spaces gives method, target and version; a line with fewer than
            // two parts gets no answer at all.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            // Headers end at the first empty line; a line with no colon, or one that starts with a
            // colon, is skipped, and a repeated name keeps its last value.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
                            line.substring(colon + 1).trim());
                }
            }
            // Set after parsing, so it overrides any header of the same name sent by the client.
            headers.put("http-client-ip", client.getInetAddress().getHostAddress());
            Method method = null;
            for (Method m : Method.values()) {
                // The comparison is case-sensitive, so a request line starting with "get" leaves
                // method null.
                if (m.name().equals(parts[0])) {
                    method = m;
                }
            }
            // The path is handed on as sent (still percent-encoded); the query is dropped.
            String uri = parts[1];
            int query = uri.indexOf('?');
            if (query >= 0) {
                // For example "/a%20b.mp4?x=1" becomes "/a%20b.mp4".
                uri = uri.substring(0, query);
            }
            response = serve(new Request(method, uri, headers));
            if (response == null) {
                response = new Response(Response.Status.NOT_FOUND, "text/plain", "404 Not Found");
            }
            // send flushes the output; the socket is then closed in finally, which together with
            // the Connection: close header ends the exchange.
            response.send(client.getOutputStream());
        } catch (IOException e) {
            // Only I/O errors are caught and logged; the finally block still releases the response
            // and closes the socket for any exception.
            ErrorHandler.logException(e);
        } finally {
            if (response != null) {
                response.close();
            }
            closeQuietly(client);
        }
    }

    /**
     * Reads one CRLF-terminated line in ISO-8859-1; null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        // Bytes are read one at a time from the buffered stream, so each call stops right after
        // the newline and leaves the rest unread.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // Carriage returns are dropped anywhere in the line, so both CRLF and bare LF endings
            // are accepted.
            if (c != '\r') {
                line.write(c);
            }
        }
        // A last line without a newline is still returned; null comes only when the stream ended
        // before any byte was read.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), "ISO-8859-1");
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
