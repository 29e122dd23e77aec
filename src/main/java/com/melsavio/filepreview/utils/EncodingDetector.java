/*
 * Guesses the character encoding of a stream with jchardet's nsDetector, reading the stream in
 * 1024-byte chunks. While every chunk read is ASCII, the answer is ASCII. After the first
 * non-ASCII chunk, bytes go to the detector, which either confirms a charset through Notify or
 * falls back to its first probable charset. An instance reuses one detector, resetting it per
 * call, and keeps its result in shared fields.
 */
package com.melsavio.filepreview.utils;

import android.util.Log;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class EncodingDetector implements nsICharsetDetectionObserver {
    
    nsDetector detector = null;
    private boolean confirmed = false;
    private String encoding = "";

    /**
     * Returns null when the detector neither confirms nor proposes a charset; closing the buffered
     * wrapper also closes the given stream.
     */
    public String detectEncoding(InputStream aBuf) {
        confirmed = false;
        encoding = "";
        
		boolean found = true;
		byte[] buf = new byte[1024];

		if (detector == null) {
			detector = new nsDetector();
			detector.Init(this);
		} else {
			detector.Reset();
		}

		BufferedInputStream imp = null;
		byte[] head = null;

		try {
			imp = new BufferedInputStream(aBuf);
			boolean done = false;
			int nread;

			while (!done && (nread = imp.read(buf, 0, 1024)) != -1) {
				// Only the first chunk is copied, for the byte-order check at the end.
				if (head == null) head = Arrays.copyOf(buf, nread);
				// Once a chunk fails the ASCII check, later chunks skip it and all go to DoIt.
				if (found) found = detector.isAscii(buf, nread);

				// A true result from DoIt stops reading before the end of the stream.
				if (!found && !done) done = detector.DoIt(buf, nread, false);
			}

			detector.DataEnd();

			// An empty stream also leaves found true and gives "ASCII". A charset delivered
			// through Notify(String) is overwritten here.
			if (found) {
				encoding = "ASCII";
				confirmed = true;
			}
		} catch (Exception e) {
		} finally {
			if (imp != null) try {
				imp.close();
			} catch (IOException e) {
			}
		}

		if (!confirmed) {
		    Log.e("TextEncodingDetector", "Encoding confirmed: " + encoding);
		    
		    // Reached only when Notify(String) never fired and some chunk failed the first check.
		    String[] probableEncodings = detector.getProbableCharsets();
		    
		    // The first candidate becomes the answer, and every candidate is logged.
		    if (probableEncodings.length > 0) {
		        encoding = probableEncodings[0];
		        for (String enc : probableEncodings) {
		            Log.e("TextEncodingDetector", "Encoding confirmed: " + enc);
                }
		    } else {
		        Log.e("TextEncodingDetector", "Encoding can not be found...");
		        return null;
		    }
		}
		
		// jchardet names UTF-16 text that starts with a byte order mark windows-1252
		if (encoding.equals("windows-1252") && head != null && head.length >= 2
				&& ((head[0] == (byte) 0xFF && head[1] == (byte) 0xFE) || (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF))) {
		    encoding = "utf-16";
		}
		
		return encoding;
	}
    
    @Override
    public void Notify(String charset) {
        // Called by the detector while it processes data; setting confirmed skips the
        // probable-charset fallback.
        confirmed = true;
        
        encoding = charset;
    }

    /**
     * Opens and closes the file itself; a missing file gives null, as does data with no detectable
     * charset.
     */
    public String detectEncoding(File file) {
        FileInputStream fis = null;
        try {
            String result = null;
            fis = new FileInputStream(file);
            result = detectEncoding(fis);
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        
    }
}
