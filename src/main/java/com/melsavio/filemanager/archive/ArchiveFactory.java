/*
 * Chooses an ArchiveExtractor either from a numeric type or by probing an InputStream with Commons
 * Compress. createFromStream tries the archive factory first. If that fails, it checks for the 7z
 * streaming refusal, then the leading-byte signature, and finally the compressor factory.
 */
package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.util.ErrorHandler;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import java.io.InputStream;

public class ArchiveFactory extends org.apache.commons.compress.archivers.ArchiveStreamFactory {

    // RAR file signature
    private static final byte[] signature = new byte[]{'R', 'a', 'r', '!', 0x1A, 0x07, 0};

    /**
     * Type 0 gives zip and type 1 gives 7z; any other value returns null.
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

    public static ArchiveExtractor createFromStream(InputStream in) {
        ArchiveExtractor e = null;
        try {
            org.apache.commons.compress.archivers.ArchiveInputStream archive = new org.apache.commons.compress.archivers.ArchiveStreamFactory().createArchiveInputStream(in);
            if (archive != null) {
                // A zip stream gets a fresh ZipArchiveHandler, which does not receive the opened
                // stream; other archive streams are wrapped as they are.
                if (archive instanceof ZipArchiveInputStream) {
                    e = new ZipArchiveHandler();
                } else {
                    e = new ArchiveStreamExtractor(archive);
                }
            }
        } catch (Exception ce) {
            // If the signature probe throws, the failure is swallowed and detection falls through
            // to the compressor factory. A CompressorException is logged and returns null.
            if (ce instanceof org.apache.commons.compress.archivers.StreamingNotSupportedException && "7z" == ((org.apache.commons.compress.archivers.StreamingNotSupportedException) ce).getFormat()) {
                e = new SevenZipExtractor();
            } else {
                try {
                    if (startsWithSignature(in)) {
                        return new RarArchiveHandler();
                    }
                } catch (Exception ignore) {
                }
                try {
                    org.apache.commons.compress.compressors.CompressorInputStream singleArchive = new org.apache.commons.compress.compressors.CompressorStreamFactory().createCompressorInputStream(in);
                    if (singleArchive != null) {
                        return new SingleStreamExtractor(singleArchive);
                    }
                } catch (org.apache.commons.compress.compressors.CompressorException ae) {
                    ErrorHandler.logException(ae);
                    return null;
                }
            }
        }
        return e;
    }

    /**
     * Marking and resetting leaves the probed bytes in the stream for the compressor factory, so
     * the stream must support mark. Twelve bytes are read, but only signature.length of them are
     * compared.
     */
    private static boolean startsWithSignature(final InputStream inputStream) throws Exception {
        final int signatureLength = 12;
        byte[] bytes = new byte[signatureLength];
        inputStream.mark(bytes.length);
        org.apache.commons.compress.utils.IOUtils.readFully(inputStream, bytes);
        inputStream.reset();
        return prefixMatches(bytes, signature);
    }

    /**
     * Checks only the first sig.length bytes, so filehead must be at least that long.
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
