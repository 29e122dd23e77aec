package com.melsavio.filemanager.params;

import java.io.IOException;
import java.io.InputStream;

import com.melsavio.filemanager.util.ErrorHandler;

import jcifs.smb.SmbException;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Wraps an smb random access file so that it can be used by methods expecting a regular java
 * {@link InputStream}.
 */
public class SmbInputStream extends InputStream {

  /**
   * Every read goes straight to the remote file and advances its pointer, so the stream starts
   * wherever the file is positioned.
   */
  private SmbRandomAccessFile smbFile;

  public SmbInputStream(SmbRandomAccessFile file) {
    this.smbFile = file;
  }

  @Override
  public int read() throws IOException {
    return smbFile.read();
  }

  @Override
  public int read(byte[] bytes) throws IOException {

    int ret = 0;

    try {
      ret = smbFile.read(bytes);
    } catch (SmbException e) {
      ErrorHandler.logException(e);
      throw e;
    }

    return ret;
  }

  @Override
  public int read(byte[] bytes, int off, int len) throws IOException {
    return smbFile.read(bytes, off, len);
  }

  /**
   * Closing the stream also closes the wrapped smb file, so that file cannot be read through
   * another wrapper afterwards.
   */
  @Override
  public void close() throws IOException {
    smbFile.close();
  }
}
