package com.melsavio.filemanager.cache;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ServerShortcut;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.ChannelUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.television.util.DeviceBlacklistLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SMB server store.
 * Manages SMB server configurations with password storage.
 */
public class SmbServerStore {

    /**
     * Null until initSmbStore runs; each entry is "label##host/path" or, from older data, a bare
     * "host/path" without the scheme.
     */
    private static Set<String> smbServers;
    /**
     * Keyed by the stripped path a login belongs to, such as "nas/" for a whole server or
     * "nas/docs/" for one share; a value is used as user and password only when it has exactly two
     * elements.
     */
    private static Map<String, String[]> smbCredentials;
    /**
     * Shared instance handed out by listNetworkEntries and read by saveSmbStore, so callers see
     * every rebuild.
     */
    private static List<SideBarItem> networkEntries = new ArrayList<>();

    /**
     * Blanks the older strings so later starts no longer migrate them; it runs only after both new
     * sets were written.
     */
    private static void clearLegacySettings(Context context) {
        PreferenceUtils.setString(context, "KEY:SMB:SERVERS", "");
        PreferenceUtils.setString(context, "KEY:SMB:SERVERS:PASS", "");
    }

    /**
     * Each half fills only a collection that is still null. Logins are "user:password@host" joined
     * by "#": "u:p@nas/#v:q@nas/docs/" gives two entries, while an entry with an extra "@" or ":",
     * or with an empty user:password part, is dropped.
     */
    private static void loadLegacySettings(Context context) {
        String[] parts;
        String[] credentials;
        String addrStr;
        String authStr;
        String serverLine;
        String[] servers;

        if (smbCredentials == null) {
            smbCredentials = new HashMap<>();
            authStr = PreferenceUtils.getStringMigrated(context, "KEY:SMB:SERVERS:PASS", null);
            if (!TextUtils.isEmpty(authStr)) {
                servers = authStr.split("#");
                for (String server : servers) {
                    if (!TextUtils.isEmpty(server)) {
                        parts = server.split("@");
                        if (parts.length == 2 && !TextUtils.isEmpty(parts[0])) {
                            credentials = parts[0].split(":");
                            if (credentials.length == 2) {
                                smbCredentials.put(parts[1], credentials);
                            }
                        }
                    }
                }
            }
        }

        // Empty pieces from doubled "#" separators are skipped.
        if (smbServers == null) {
            smbServers = new HashSet<>();
            serverLine = PreferenceUtils.getStringMigrated(context, "KEY:SMB:SERVERS", null);
            if (!TextUtils.isEmpty(serverLine)) {
                String[] args = serverLine.split("#");
                for (String arg : args) {
                    addrStr = arg;
                    if (!TextUtils.isEmpty(addrStr)) {
                        smbServers.add(addrStr);
                    }
                }
            }
        }
    }

    /**
     * Adds to what is already loaded, so both collections must be non-null, which initSmbStore
     * ensures; a login for a host already present replaces it. Each login is a JSON array [host,
     * user, password], and arrays of another length or unparsable text are skipped.
     */
    private static void loadSettings(Context context) {
        smbServers.addAll(PreferenceUtils.getStringSetMigrated(context, "KEY:SMB:SERVERS:NEW"));
        Set<String> creds = PreferenceUtils.getStringSetMigrated(context, "KEY:SMB:SERVERS:PASS:NEW");
        for (String s : creds) {
            try {
                JSONArray jArr = new JSONArray(s);
                if (jArr.length() == 3) {
                    smbCredentials.put(jArr.getString(0), new String[]{jArr.getString(1), jArr.getString(2)});
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Initializes SMB store: migrate legacy settings if present, then load current settings.
     */
    public static void initSmbStore(Context context) {
        boolean migrate = false;

        String legacyServers = PreferenceUtils.getStringMigrated(context, "KEY:SMB:SERVERS", null);
        String legacyCreds = PreferenceUtils.getStringMigrated(context, "KEY:SMB:SERVERS:PASS", null);

        // Either old string being non-empty triggers migration; otherwise any missing collection
        // is just created empty.
        if (!TextUtils.isEmpty(legacyServers) || !TextUtils.isEmpty(legacyCreds)) {
            migrate = true;
            loadLegacySettings(context);
        } else {
            if (smbServers == null) {
                smbServers = new HashSet<String>();
            }
            if (smbCredentials == null) {
                smbCredentials = new HashMap<String, String[]>();
            }
        }

        loadSettings(context);

        if (migrate) {
            // Order matters: saveSmbStore rebuilds smbServers from networkEntries, so the list
            // must first be built from the merged set, or the save would empty it.
            listNetworkEntries(context);
            // The old strings are blanked only if both sets were stored, so a failed write leaves
            // them to migrate on the next start.
            if (saveSmbStore(context)) {
                clearLegacySettings(context);
            }
        }
    }

    /**
     * Add a shortcut for network file.
     */
    public static Point addShortcut(Context context, NetworkFile file) {
        String fullPath = FileUtils.ensureTrailingSeparator(file.getFullPath());
        String shortcutStr = stripSmbUrl(fullPath);
        shortcutStr = toSmbUrl(shortcutStr);

        String serverName = FileUtils.getSmbHost(fullPath);
        SideBarItem shortcut = new SideBarItem(shortcutStr, serverName, true, null);

        List<SideBarItem> shortcuts = SidebarManager.getInstance().getSections().get(
                SidebarManager.getInstance().networkLabel);

        // A shortcut already in the section, by SideBarItem.equals, yields (-1, -1), and nothing
        // is saved or broadcast.
        if (shortcuts.contains(shortcut)) {
            return new Point(-1, -1);
        }

        // The new shortcut goes first, which is why the refresh and the returned point use item
        // index 0; x is the section index.
        shortcuts.add(0, shortcut);

        saveSmbStore(context);

        int sectionIndex = SidebarManager.getInstance().getNetworkIndex();
        LocalBroadcasts.sendNavigationRefresh(1, sectionIndex, 0);

        return new Point(sectionIndex, 0);
    }

    public static boolean saveSmbStore(Context context) {
        smbServers.clear();

        for (SideBarItem item : networkEntries) {
            if (!item.selected) {
                String entry = item.label + "##" + stripSmbUrl(item.path);
                smbServers.add(entry);
            }
        }

        boolean saved1 = PreferenceUtils.setStringSet(context, "KEY:SMB:SERVERS:NEW", smbServers);

        Set<String> credSet = new HashSet<>();
        // Empty hosts, and values that are not two-element pairs, are left out of the stored set.
        for (String host : smbCredentials.keySet()) {
            String[] authCreds = smbCredentials.get(host);
            if (!TextUtils.isEmpty(host) && authCreds.length == 2) {
                JSONArray jArr = new JSONArray();
                jArr.put(host);
                jArr.put(authCreds[0]);
                jArr.put(authCreds[1]);
                credSet.add(jArr.toString());
            }
        }

        boolean saved2 = PreferenceUtils.setStringSet(context, "KEY:SMB:SERVERS:PASS:NEW", credSet);

        // True only when both writes report success.
        return saved1 && saved2;
    }

    public static Set<String> getServerSet(Context context) {
        // If either collection is null, both are loaded; the returned set is the live static one.
        if (smbServers == null || smbCredentials == null) {
            initSmbStore(context);
        }
        return smbServers;
    }

    public static List<FileItem> listServerItems(Context context) {
        List<FileItem> items = new ArrayList<FileItem>();
        getServerSet(context);
        for (String s : smbServers) {
            if (!TextUtils.isEmpty(s)) {
                String[] parts = s.split("##");
                String serverName, serverPath;
                if (parts.length == 1) {
                    serverName = FileUtils.getSmbHost(s);
                    serverPath = s;
                } else {
                    serverName = parts[0];
                    serverPath = parts[1];
                }
                String path = toSmbUrl(serverPath);
                items.add(new ServerShortcut(path, serverName));
            }
        }
        return items;
    }

    /**
     * List network entries for sidebar.
     */
    public static List<SideBarItem> listNetworkEntries(Context context) {
        getServerSet(context);

        // Clearing also drops cloud entries added by addCloudEntry; only the stored servers and
        // the fixed entries come back.
        networkEntries.clear();

        for (String s : smbServers) {
            if (!TextUtils.isEmpty(s)) {
                String[] parts = s.split("##");
                String serverName, serverPath;
                if (parts.length == 1) {
                    serverName = FileUtils.getSmbHost(s);
                    serverPath = s;
                } else {
                    serverName = parts[0];
                    serverPath = parts[1];
                }
                SideBarItem item = new SideBarItem(toSmbUrl(serverPath), serverName, true, null);
                networkEntries.add(item);
            }
        }

        // Fixed entries are marked selected so saveSmbStore never stores them as servers.
        SideBarItem cloudRoot = new SideBarItem("#2", R.string.cloud, false);
        cloudRoot.selected = true;
        networkEntries.add(cloudRoot);

        SideBarItem browseTemplate = new SideBarItem(
                "smb://", R.string.browse_net, false, true);
        browseTemplate.selected = true;
        networkEntries.add(browseTemplate);

        boolean showFileShare;
        // File share is shown only when the upper-cased model is not blacklisted, the API level is
        // 23 or lower, and the channel check is false; API 24, for example, hides it on any
        // device.
        String model = Build.MODEL.trim().toUpperCase();
        if (DeviceBlacklistLoader.blacklist.contains(model)) {
            showFileShare = false;
        } else if (Build.VERSION.SDK_INT > 23) {
            showFileShare = false;
        } else if (ChannelUtils.isLenovoChannel()) {
            showFileShare = false;
        } else {
            showFileShare = true;
        }

        if (showFileShare) {
            SideBarItem fileShare = new SideBarItem(
                    "fileshare://", context.getString(R.string.file_share), false, null, true);
            fileShare.selected = true;
            networkEntries.add(fileShare);
        }

        return networkEntries;
    }

    /**
     * Add a cloud 360 entry to sidebar.
     */
    public static void addCloudEntry(Session session) {
        // Labels that already start with the cloud name are collected so that
        // FileUtils.getUniqueName can return a distinct one.
        List<String> existingCloudLabels = new ArrayList<String>();
        for (SideBarItem item : networkEntries) {
            if (item.label.startsWith(ResourceUtils.getStringRes(R.string.cloud360))) {
                existingCloudLabels.add(item.label);
            }
        }

        String cloudLabel = FileUtils.getUniqueName(
                ResourceUtils.getStringRes(R.string.cloud360), existingCloudLabels);

        SideBarItem cloudItem = new SideBarItem(
                "360cloudfile://" + session.id + File.separator, cloudLabel, false, null, false);
        cloudItem.selected = true;

        networkEntries.add(cloudItem);

        int sectionIndex = SidebarManager.getInstance().getNetworkIndex();
        // The entry was appended last, so its position is size - 1.
        LocalBroadcasts.sendNavigationRefresh(1, sectionIndex, networkEntries.size() - 1);
    }

    /**
     * Remove a cloud 360 entry from sidebar.
     */
    public static void removeCloudEntry(String sessionId) {
        // This probe carries the base label rather than a uniquified one, so a match depends on
        // which fields SideBarItem.equals compares.
        SideBarItem cloudItem = new SideBarItem(
                "360cloudfile://" + sessionId + File.separator,
                ResourceUtils.getStringRes(R.string.cloud360), false, null, false);

        int index = networkEntries.indexOf(cloudItem);
        // With no match nothing is removed, but the refresh below is still sent with index -1.
        if (index >= 0) {
            networkEntries.remove(index);
        }

        hasCloudAlias(FileManagerApplication.getInstance(), cloudItem.path);

        int sectionIndex = SidebarManager.getInstance().getNetworkIndex();
        LocalBroadcasts.sendNavigationRefresh(2, sectionIndex, index);
    }

    /**
     * Remove the stored credentials for an SMB path.
     */
    public static void removeServer(Context context, String path) {
        if (path.startsWith("smb://") && smbCredentials != null) {
            String host = stripSmbUrl(path);
            smbCredentials.remove(host);
            saveSmbStore(context);
        }
    }

    /**
     * Null when the map is not loaded, the host is empty, or no login is stored for it.
     */
    public static String[] getCredentials(String host) {
        if (smbCredentials != null && !TextUtils.isEmpty(host)) {
            return smbCredentials.get(host);
        }
        return null;
    }

    /**
     * Null unless hostName and ip are both non-empty and a two-element login is found; the domain
     * is left null.
     */
    public static NtlmPasswordAuthentication buildAuthentication(String shareName, String hostName, String ip) {
        if (TextUtils.isEmpty(hostName) || TextUtils.isEmpty(ip)) {
            return null;
        }
        String[] creds;
        // Share login first, then the server one: host "nas" with share "docs" tries "nas/docs/"
        // then "nas/", and without a share only "nas/" is tried.
        if (shareName == null) {
            creds = getCredentials(hostName + "/");
        } else {
            creds = getCredentials(hostName + "/" + shareName + "/");
            if (creds == null) {
                creds = getCredentials(hostName + "/");
            }
        }
        if (creds != null && creds.length == 2) {
            return new NtlmPasswordAuthentication(null, creds[0], creds[1]);
        }
        return null;
    }

    public static String toSmbUrl(String path) {
        // Adds the scheme once; a path that already has it is returned unchanged.
        if (!path.startsWith("smb://")) {
            return "smb://" + path;
        }
        return path;
    }

    public static String stripSmbUrl(String path) {
        String[] parts = path.split("@");
        if (parts.length == 2 && !TextUtils.isEmpty(parts[0])) {
            path = parts[1];
        }

        if (path.startsWith("smb://")) {
            path = path.substring("smb://".length());
        }

        return path;
    }

    public static void saveCredentials(Context context, String host, String[] creds) {
        // Ignored before the map is loaded, or when host is empty or creds is null; otherwise
        // replaces any earlier login for host and saves everything.
        if (smbCredentials != null && !TextUtils.isEmpty(host) && creds != null) {
            smbCredentials.put(host, creds);
            saveSmbStore(context);
        }
    }

    public static String getHostName(String path) {
        String stripped = stripSmbUrl(path);
        int slashIndex = stripped.indexOf("/");
        return slashIndex > 0 ? stripped.substring(0, slashIndex) : stripped;
    }

    public static String getShareName(String path) {
        String stripped = stripSmbUrl(path);
        int slashIndex = stripped.indexOf("/");
        if (slashIndex > 0) {
            int nextSlash = stripped.indexOf("/", slashIndex + 1);
            if (nextSlash > 0) {
                stripped = stripped.substring(slashIndex + 1, nextSlash);
            } else {
                stripped = stripped.substring(slashIndex + 1);
            }
        }
        return stripped;
    }

    /**
     * Setting: the address that the server scan takes as this device's own; it probes the /24
     * around it (and x.x.1.0/24 when x.x.1.1 answers) and skips the address itself. The default
     * keeps the scan on this machine's loopback range, where it still reaches a server on
     * 127.0.0.1.
     */
    public static final String KEY_SCAN_ADDRESS = "smb_scan_address";
    public static final String DEFAULT_SCAN_ADDRESS = "127.0.0.2";
    /**
     * Setting: the only address jcifs sends NetBIOS name queries to (its broadcast address) and
     * binds its NetBIOS socket to; a name that query doesn't find is looked up by DNS.
     */
    public static final String KEY_NETBIOS_ADDRESS = "smb_netbios_address";
    public static final String DEFAULT_NETBIOS_ADDRESS = "127.0.0.1";

    public static String getScanAddress(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SCAN_ADDRESS, DEFAULT_SCAN_ADDRESS);
    }

    /**
     * Hands the NetBIOS setting to jcifs. It must run before jcifs is first used, since jcifs
     * reads its configuration once.
     */
    public static void applyNetworkSettings(Context context) {
        String netbiosAddress = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_NETBIOS_ADDRESS, DEFAULT_NETBIOS_ADDRESS);
        Config.setProperty("jcifs.resolveOrder", "BCAST,DNS");
        Config.setProperty("jcifs.netbios.baddr", netbiosAddress);
        Config.setProperty("jcifs.netbios.laddr", netbiosAddress);
    }

    public static void saveCloudAlias(Context context, String sessionId, String alias) {
        // One preference key per session, "KEY_CLOUD_ALIAS:" followed by the id.
        PreferenceUtils.setString(context, "KEY_CLOUD_ALIAS:" + sessionId, alias);
    }

    public static boolean hasCloudAlias(Context context, String sessionId) {
        // Passes that key to PreferenceUtils.removeValue and returns its result.
        return PreferenceUtils.removeValue(context, "KEY_CLOUD_ALIAS:" + sessionId);
    }
}
