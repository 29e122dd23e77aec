package com.melsavio.filemanager.params;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbRandomAccessFile;

/**
 * Wraps an smb random access file so that it can be used by methods expecting a regular java
 * {@link OutputStream}. Writes go to the remote file at its current pointer.
 */
public class OutputStreamWrapper extends OutputStream {

  private SmbRandomAccessFile smbFile;

  public OutputStreamWrapper(SmbRandomAccessFile file) {
    this.smbFile = file;
  }

  @Override
  public void write(int b) throws IOException {
    smbFile.write(b);
  }

  @Override
  public void write(byte[] bytes, int off, int len) throws IOException {
    smbFile.write(bytes, off, len);
  }

  /**
   * Closing the stream also closes the wrapped smb file.
   */
  @Override
  public void close() throws IOException {
    smbFile.close();
  }
}
