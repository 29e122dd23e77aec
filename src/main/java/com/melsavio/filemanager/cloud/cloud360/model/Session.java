package com.melsavio.filemanager.cloud.cloud360.model;

/**
 * A signed-in cloud account: its id (the user's qid), the name shown for it, the cloud type and
 * the token sent with each request.
 */
public class Session {
    public String id;
    public String username;
    public int type;
    public String accessToken;
}
