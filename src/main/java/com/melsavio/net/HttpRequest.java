package com.melsavio.net;

/**
 * One request for NetworkClient: a path on the configured server (starting with "/") and the JSON
 * body that is POSTed to it.
 */
public class HttpRequest {
    public String url;
    public byte[] body;
}
