package com.melsavio.phone.smb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The Samba server of the tests, as .ci/run starts it: smbd on 127.0.0.1:445, the share "share"
 * served from /tmp/fm-smb/share, the user smbuser with the password smbpass1.
 */
final class SambaShare {
    static final String HOST = "127.0.0.1";
    static final String SHARE = "share";
    static final String USER = "smbuser";
    static final String PASSWORD = "smbpass1";
    static final File ROOT = new File("/tmp/fm-smb/share");

    private SambaShare() {
    }

    /** An empty folder of the share for one test (a leftover of an earlier run is removed). */
    static File folder(String name) throws IOException {
        File dir = new File(ROOT, name);
        delete(dir);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir + " (is Samba set up as .ci/run does?)");
        }
        return dir;
    }

    static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
