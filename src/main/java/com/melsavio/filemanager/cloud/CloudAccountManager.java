/*
 * Holds one process-wide registry of cloud sessions. It is loaded once from a private preferences
 * file as a JSON array and rewritten in full after every change. Each static accessor fetches the
 * lazily built singleton and locks on it, so threads see one consistent map. getSessions hands out
 * a copy of the list, but the Session objects in it are the stored ones, so later changes made
 * through updateUserName or updateToken show through them.
 */
package com.melsavio.filemanager.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cloud.cloud360.model.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the signed-in cloud accounts, keyed by account id, and saves them in the app's
 * preferences so that they outlive the process.
 */
public class CloudAccountManager {
    private static final String PREFS_NAME = "cloud_accounts";
    private static final String KEY_SESSIONS = "sessions";

    private static CloudAccountManager instance;

    /**
     * Insertion order is kept, so the saved array and getSessions list accounts in the order they
     * were first added; putting an existing id again replaces its session but keeps its place.
     */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private CloudAccountManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SESSIONS, null);
        if (!TextUtils.isEmpty(json)) {
            // Gson rebuilds the sessions from the saved array; when two entries share an id, the
            // later one wins.
            Session[] saved = gson.fromJson(json, Session[].class);
            if (saved != null) {
                for (Session session : saved) {
                    sessions.put(session.id, session);
                }
            }
        }
    }

    /**
     * Locks the class rather than the instance, so the first call builds the manager exactly once
     * even when threads race; the context is the application, which lives as long as the process.
     */
    public static synchronized CloudAccountManager getInstance() {
        if (instance == null) {
            instance = new CloudAccountManager(FileManagerApplication.getInstance());
        }
        return instance;
    }

    /**
     * Writes the whole map each time as one JSON array; apply queues the disk write instead of
     * blocking, and every caller holds the manager's lock, so the array is taken from a map no
     * other thread is changing.
     */
    private void save() {
        prefs.edit().putString(KEY_SESSIONS, gson.toJson(sessions.values().toArray(new Session[0])))
                .apply();
    }

    public static Collection<Session> getSessions() {
        CloudAccountManager manager = getInstance();
        synchronized (manager) {
            return new ArrayList<>(manager.sessions.values());
        }
    }

    /**
     * Returns null when the account is not signed in.
     */
    public static Session getSession(String id) {
        CloudAccountManager manager = getInstance();
        synchronized (manager) {
            // A null id short-circuits before the lookup, so it always gives null.
            return id == null ? null : manager.sessions.get(id);
        }
    }

    public static Session findAccount(String id) {
        return getSession(id);
    }

    public static Session getAccount(String id) {
        return getSession(id);
    }

    public static void removeSession(String id) {
        CloudAccountManager manager = getInstance();
        synchronized (manager) {
            // Only an id that was present causes a write; removing an unknown id leaves the stored
            // file untouched.
            if (manager.sessions.remove(id) != null) {
                manager.save();
            }
        }
    }

    /**
     * Returns true only when the account exists and its name changed.
     */
    public static boolean updateUserName(String id, String name) {
        CloudAccountManager manager = getInstance();
        synchronized (manager) {
            Session session = manager.sessions.get(id);
            // TextUtils.equals treats two nulls as equal, so giving a null name to a session whose
            // name is already null also counts as no change.
            if (session == null || TextUtils.equals(session.username, name)) {
                return false;
            }
            session.username = name;
            manager.save();
            return true;
        }
    }

    /**
     * Stores a session of the given cloud type for the account of a sign-in result. Returns null
     * when the result names no account.
     */
    public static Session createSession(CloudResult result, int type) {
        if (result == null || TextUtils.isEmpty(result.accountId)) {
            return null;
        }
        // The session is built outside the lock, and only the map update and the save run under
        // it; a stored session with the same id is replaced by this new object, so holders of the
        // old object no longer see later updates.
        Session session = new Session();
        session.id = result.accountId;
        session.username = result.userName;
        session.type = type;
        session.accessToken = result.accessToken;
        CloudAccountManager manager = getInstance();
        synchronized (manager) {
            manager.sessions.put(session.id, session);
            manager.save();
        }
        return session;
    }

    public static Session toSession(CloudResult result, int type) {
        return createSession(result, type);
    }

    /**
     * Gives an account that is already signed in the token of its newest sign-in.
     */
    static void updateToken(Session session, String accessToken) {
        CloudAccountManager manager = getInstance();
        synchronized (manager) {
            // The token is set on the object passed in, while save writes the map's sessions, so
            // the change is only persisted when that object is the stored one, as returned by
            // getSession.
            session.accessToken = accessToken;
            manager.save();
        }
    }
}
