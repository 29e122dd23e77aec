package com.melsavio.filemanager.cloud;

import android.net.Uri;
import android.text.TextUtils;

import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

public class SmbHttpServer extends HttpServer {

    /**
     * Created on the first call to start() and reused by every later call.
     */
    public static SmbHttpServer instance = null;
    private static Map<String, Principal> principals = Collections.synchronizedMap(new HashMap<String, Principal>());

    /**
     * When a requested file is missing and its extension is in this list, serve looks for a copy
     * with a language suffix. The match is case-sensitive.
     */
    private List<String> subtitleExtensions = Arrays.asList("srt", "ass", "smi", "sub", "txt", "ssa", "mpl", "psb");
    /**
     * Tried in this order, and the first file that exists is used.
     */
    private String[] subtitleLanguages = new String[]{"chn", "en"};

    private SmbHttpServer(int port) {
        super(port);
    }

    private SmbHttpServer() {
        this(23456);
    }

    /**
     * Creates the instance on the first call and starts it whenever it is not running. Any
     * exception from construction or startup is dropped, so the caller gets no signal if the
     * server did not come up.
     */
    public static void start() {
        try {
            if (instance == null) {
                instance = new SmbHttpServer();
            }
            if (!instance.isRunning()) {
                instance.startServer();
            }
        } catch (Exception e) {
        }
    }

    public static String createUrl(NetworkFile smbFile) {
        start();
        String filePath = smbFile.getFullPath();
        String fileTitle = smbFile.getTitle();
        if (filePath.startsWith("smb://")) {
            filePath = filePath.substring("smb://".length());
        }
        principals.put(FileUtils.getParentPath(filePath), smbFile.getSmbFile().getPrincipal());
        return "http://127.0.0.1:23456/smb/" + Uri.encode(filePath);
    }

    /**
     * Reverses createUrl. It strips /smb/, decodes the rest and looks up credentials by parent
     * path. A path without the /smb/ prefix is used as it is, with null credentials. The decoded
     * path must yield the same parent string that was used as the key when the URL was created.
     */
    public static SmbFile resolveFile(String url) throws MalformedURLException {
        Principal principal = null;

        if (url.startsWith("/smb/")) {
            url = Uri.decode(url.substring("/smb/".length()));
            String parent = FileUtils.getParentPath(url);
            if (principals.containsKey(parent) && principals.get(parent) != null) {
                principal = principals.get(parent);
            }
        }

        // A stored Principal that is not an NtlmPasswordAuthentication makes this cast throw
        // ClassCastException.
        return new SmbFile("smb://" + url, (NtlmPasswordAuthentication) principal);
    }

    @Override
    public Response serve(Request request) {
        Method method = request.getMethod();
        if (Method.GET.equals(method)) {
            SmbRandomAccessFile input = null;
            try {
                Map<String, String> headers = request.getHeaders();
                String url = request.getUri();
                // only local clients may stream shared files
                if (headers.containsKey("http-client-ip") &&
                        headers.get("http-client-ip").equals("127.0.0.1")) {

                    if (url.startsWith("/smb/")) {
                        SmbFile smbFile = resolveFile(url);
                        // Example: a request for movie.srt that does not exist tries movie.chn.srt
                        // and then movie.en.srt. The language plus a dot is inserted before the
                        // last occurrence of the extension, and each try keeps the same
                        // credentials.
                        if (!smbFile.exists()) {
                            // try load subtitle
                            boolean subtitleFound = false;
                            String extension = FileUtils.getFileExtension(smbFile.getName());
                            String path = smbFile.getPath();
                            if (!TextUtils.isEmpty(extension) && subtitleExtensions.contains(extension)) {
                                for (String lang : subtitleLanguages) {
                                    StringBuilder sb = new StringBuilder(path);
                                    sb.insert(path.lastIndexOf(extension), lang + ".");
                                    smbFile = new SmbFile(sb.toString(), (NtlmPasswordAuthentication) smbFile.getPrincipal());
                                    if (smbFile.exists()) {
                                        subtitleFound = true;
                                        break;
                                    }
                                }
                            }
                            if (!subtitleFound) {
                                // The outer catch logs this exception and then falls through to
                                // super.serve at the end of the method.
                                throw new PreviewException("404 Not Found");
                            }
                        }
                        // On success this handle goes into the RangeStream inside the Response. On
                        // the 416 path it is closed here, and on an exception the catch closes it.
                        input = new SmbRandomAccessFile(smbFile, "r");
                        long resourceLength = input.length();

                        // With no Range header the whole file is sent: offset 0 up to the last
                        // byte index. For an empty file dataLen is -1.
                        long offset = 0, fileLength = resourceLength, dataLen = fileLength - 1;

                        // Header names are looked up in lowercase. Example on a 1000-byte file:
                        // bytes=100- gives values ["100"], so offset is 100 and dataLen 999.
                        // bytes=100-5000 is clamped to end at 999. bytes=-500 splits into ["",
                        // "500"], parsing "" throws, so offset stays 0 and dataLen 999 and the
                        // whole file is sent. If only the end fails to parse, the parsed offset is
                        // kept.
                        if (headers.containsKey("range")) {
                            String rangeValue = headers.get("range").substring("bytes=".length());
                            String[] values = rangeValue.split("-");

                            try {
                                offset = Long.parseLong(values[0]);
                                if (values.length > 1 && !TextUtils.isEmpty(values[1])) {
                                    dataLen = Long.parseLong(values[1]);
                                } else {
                                    dataLen = fileLength - 1;
                                }
                            } catch (NumberFormatException ignored) {

                            }
                            if (dataLen > fileLength - 1) {
                                dataLen = fileLength - 1;
                            }
                        }

                        Response r;
                        // An empty file always lands here because offset 0 is not below length 0.
                        // An end before the start also returns 416.
                        if (offset >= resourceLength || dataLen < offset) {
                            r = new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                            r.addHeader("Content-Range", "bytes 0-0/" + resourceLength);
                            input.close();
                        } else {
                            // Example: bytes=100-199 on a 1000-byte file gives length 100, status
                            // 206 and Content-Range bytes 100-199/1000.
                            long length = dataLen - offset + 1;
                            RangeStream inputStream = new RangeStream(input, length);
                            if (offset == 0 && length == resourceLength) {
                                r = new Response(Response.Status.OK, "application/octet-stream", inputStream);
                            } else {
                                r = new Response(Response.Status.PARTIAL_CONTENT, "application/octet-stream", inputStream);
                                // Only partial responses seek. For a 200 response the offset is 0
                                // and the fresh handle already starts there.
                                inputStream.seek(offset);
                            }
                            r.addHeader("Content-Range", "bytes " + offset + "-" + dataLen + "/" + resourceLength);
                        }
                        r.addHeader("Accept-Ranges", "bytes");

                        return r;
                    }
                }
                return super.serve(request);
            } catch (Exception e) {
                ErrorHandler.logException(e);
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else if (Method.POST.equals(method)) {
            // POST requests are left to the base server
        }
        return super.serve(request);
    }

    /**
     * Pairs an open SMB file with the byte count of the response. Reads pass straight to the file
     * from its current position and are not capped at length.
     */
    public class RangeStream implements Closeable {
        private SmbRandomAccessFile file;
        private long length;

        public RangeStream(SmbRandomAccessFile file, long length) {
            this.file = file;
            this.length = length;
        }

        public long getLength() throws IOException {
            return length;
        }

        /**
         * An SmbException is logged and reported as 0 bytes read. The three-argument form passes
         * IOException up instead.
         */
        public int read(byte[] data) {
            try {
                return file.read(data);
            } catch (SmbException e) {
                ErrorHandler.logException(e);
                return 0;
            }
        }

        public int read(byte[] data, int offset, int len) throws IOException {
            return file.read(data, offset, len);
        }

        @Override
        public void close() throws IOException {
            file.close();
        }

        /**
         * Moves the file pointer to an absolute position and returns that same position.
         */
        public long seek(final long offset) throws IOException {
            file.seek(offset);
            return offset;
        }

    }
}
