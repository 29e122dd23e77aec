package com.melsavio.filemanager.cloud.cloud360.model;

/**
 * Envelope of every cloud reply: errno 0 means success, and data holds the answer.
 */
public class ResponseType<T> {
    public int errno;
    public T data;
}
