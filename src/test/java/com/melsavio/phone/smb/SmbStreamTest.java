/*
 * Opens a video on the share and then acts as its player. The test takes the URL from the
 * ACTION_VIEW intent that the tap started and fetches it with HttpURLConnection. It expects a
 * whole 200 response, a 206 partial response with its Content-Range, and a 416 for a range past
 * the end. It also expects that the .srt name serves the subtitle file beside the video and that
 * an unwritten .avi gives 404.
 */
package com.melsavio.phone.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melsavio.filemanager.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A video on the share opens in a player as a local HTTP stream (127.0.0.1), which serves the
 * file's bytes, whole or by range, and the subtitle next to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbStreamTest {

    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void videoOnTheShareIsStreamedOverLocalHttpWithRanges() throws Exception {
        // Byte i is (i * 31 + 7) truncated to a byte, for example 38 at index 1. This gives a
        // pattern with period 256, so most offset mistakes change the bytes.
        byte[] video = new byte[50000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31 + 7);
        }
        File folder = SambaShare.folder("stream");
        Files.write(new File(folder, "clip.mp4").toPath(), video);
        SambaShare.write(folder, "clip.en.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        MainActivity main = SmbPhoneUi.startOnNetworkPage();
        RecyclerView content = SmbPhoneUi.openOnShare(main, "stream");
        SmbPhoneUi.waitForText(content, "clip.mp4");

        SmbPhoneUi.tapRow(content, "clip.mp4");
        // Under Robolectric the player is not launched; the started intent is recorded and read
        // back here.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertTrue(player.getType(), player.getType().startsWith("video/"));
        String url = player.getData().toString();
        // The stream is expected on the fixed port 23456 under the /smb/ path.
        assertTrue(url, url.startsWith("http://127.0.0.1:23456/smb/"));

        HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(video, read(whole.getInputStream()));

        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        // HTTP ranges are inclusive, so 1000-1999 is 1000 bytes, which matches copyOfRange(1000,
        // 2000) with its exclusive end. Content-Range reports the total of 50000.
        part.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 1000-1999/50000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(video, 1000, 2000), read(part.getInputStream()));

        HttpURLConnection beyond = (HttpURLConnection) new URL(url).openConnection();
        // The start of 60000 lies beyond the 50000-byte file, so the range cannot be satisfied.
        beyond.setRequestProperty("Range", "bytes=60000-");
        assertEquals(416, beyond.getResponseCode());

        // a player asking for the video's subtitle gets the English one; a missing file is not found
        HttpURLConnection subtitle = (HttpURLConnection) new URL(url.replace(".mp4", ".srt")).openConnection();
        // The share holds clip.en.srt, yet clip.srt is requested, and the English file is
        // expected.
        assertEquals(200, subtitle.getResponseCode());
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n", new String(read(subtitle.getInputStream()), "UTF-8"));
        // No clip.avi was written, so that name is not found.
        assertEquals(404, ((HttpURLConnection) new URL(url.replace(".mp4", ".avi")).openConnection()).getResponseCode());
    }

    /**
     * Reads until end of stream in 8192-byte chunks and closes the stream.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
