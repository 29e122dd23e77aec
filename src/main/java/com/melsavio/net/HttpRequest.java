package com.melsavio.net;

/**
 * One request for NetworkClient. The url is either a path on the configured server (starting with
 * "/") or a full http(s) address. A request with a body is POSTed as JSON; one without is a GET.
 */
public class HttpRequest {
    public String url;
    public byte[] body;
}
