/*
 * Network entry for a saved server, shown as a directory with the server-shortcut icon and the
 * given server name, and always reporting itself as a server.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

public class ServerShortcut extends NetworkFile {

    public ServerShortcut(String path, String serverName) {
        super(path);
        name = serverName;
        iconRes= ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server_shortcut"));
        directory = true;
    }

    @Override
    public boolean isServer() {
        return true;
    }

}
