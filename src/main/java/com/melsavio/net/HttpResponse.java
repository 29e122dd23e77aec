package com.melsavio.net;

/**
 * The answer to an HttpRequest: the raw body of a successful (2xx) reply.
 */
public class HttpResponse {
    public byte[] body;
}
