package com.melsavio.filemanager.cache;

import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * An SmbFile shown under a name of its own: a server found on the network under its host name, or
 * a recent SMB place under its saved name.
 */
public class AuthSmbFile extends SmbFile {

    private final String displayName;

    public AuthSmbFile(String name, String url) throws MalformedURLException {
        super(url);
        this.displayName = name;
    }

    public AuthSmbFile(String name, String url, NtlmPasswordAuthentication auth) throws MalformedURLException {
        super(url, auth);
        this.displayName = name;
    }

    @Override
    public String getName() {
        return displayName == null || displayName.length() == 0 ? super.getName() : displayName;
    }
}
