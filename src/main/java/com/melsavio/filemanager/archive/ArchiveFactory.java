package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.util.ErrorHandler;

import d.a.a.a.a.h.y;

import java.io.InputStream;

/**
 * Chooses an ArchiveExtractor either from a type code or by probing stream content.
 */
public class ArchiveFactory extends d.a.a.a.a.e_2 {

    // RAR file signature
    private static final byte[] signature = new byte[]{'R', 'a', 'r', '!', 0x1A, 0x07, 0};

    /**
     * Type 0 gives the zip handler and type 1 the 7z extractor; any other value returns null.
     */
    public static ArchiveExtractor createByType(int type) {
        ArchiveExtractor e = null;
        switch (type) {
            case 0:
                e = new ZipArchiveHandler();
                break;
            case 1:
                e = new SevenZipExtractor();
                break;
        }
        return e;
    }

    /**
     * Probing order: generic stream detection first, then the 7z case, then the RAR signature,
     * then single-stream decompression. Returns null when nothing matches.
     */
    public static ArchiveExtractor createFromStream(InputStream in) {
        ArchiveExtractor e = null;
        try {
            d.a.a.a.a.c_2 archive = new d.a.a.a.a.e_2().b(in);
            if (archive != null) {
                if (archive instanceof y) {
                    e = new ZipArchiveHandler();
                } else {
                    e = new ArchiveStreamExtractor(archive);
                }
            }
        } catch (Exception ce) {
            if (ce instanceof d.a.a.a.a.f_2 && "7z" == ((d.a.a.a.a.f_2) ce).a()) {
                e = new SevenZipExtractor();
            } else {
                try {
                    if (startsWithSignature(in)) {
                        return new RarArchiveHandler();
                    }
                } catch (Exception ignore) {
                }
                try {
                    d.a.a.a.b.b_2 singleArchive = new d.a.a.a.b.d_2().a(in);
                    if (singleArchive != null) {
                        return new SingleStreamExtractor(singleArchive);
                    }
                } catch (d.a.a.a.b.a_2 ae) {
                    ErrorHandler.logException(ae);
                    return null;
                }
            }
        }
        return e;
    }

    /**
     * Reads 12 bytes under a mark, then resets so later probes start from the same position. Only
     * the first signature.length (7) bytes are compared.
     */
    private static boolean startsWithSignature(final InputStream inputStream) throws Exception {
        final int signatureLength = 12;
        byte[] bytes = new byte[signatureLength];
        inputStream.mark(bytes.length);
        d.a.a.a.c.g.a(inputStream, bytes);
        inputStream.reset();
        return prefixMatches(bytes, signature);
    }

    /**
     * filehead must hold at least sig.length bytes.
     */
    private static boolean prefixMatches(byte[] filehead, byte[] sig) {
        for (int i = 0; i < sig.length; i++) {
            if (filehead[i] != sig[i]) {
                return false;
            }
        }
        return true;
    }
}
