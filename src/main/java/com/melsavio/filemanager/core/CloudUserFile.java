package com.melsavio.filemanager.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;
import com.melsavio.filemanager.cloud.cloud360.model.ResponseType;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.cloud.cloud360.model.User;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.SessionEvent;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CloudUserFile extends CloudAccountFile implements Callback<ResponseType<User>> {
    Context context;
    /**
     * Shared by all instances and keyed by qid; onResponse is the only place that fills it.
     */
    public static Map<String, User> userCache = new HashMap<>();

    public CloudUserFile(Session session) {
        super();
        sessionId = session.id;
        // Falls back to the cloud360 label when the session has no user name.
        name = session.username == null ? ResourceUtils.getStringRes(R.string.cloud360) : session.username;
        fullPath = "360cloud://" + session.id;
        uri = fullPath;
        iconRes = R.drawable.cloud360;
        context = FileManagerApplication.getInstance();
        directory = true;
        existing = true;
        readable = true;
        writable = false;
        visible = true;
        deletable = false;
        enabled = false;
        sortable = false;
        searchable = false;
        // The root is built from "/", which the path constructor marks as an existing folder.
        parentNode = new CloudFile(sessionId, "/");
        if (null != ApiClient.getInstance(sessionId)) {
            try {
                // Errors while starting the request are ignored, so the entry keeps the session's
                // user name.
                ApiClient.getInstance(sessionId).getUserDetailAsync(true, "72_72", this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null unless the URI uses the 360cloud scheme with a non-empty account that has a
     * stored session.
     */
    public static CloudUserFile fromUri(String uri) {
        CloudUserFile userFile = null;
        if (uri.startsWith("360cloud://")) {
            String account = uri.substring("360cloud://".length());
            if (!TextUtils.isEmpty(account)) {
                Session session = CloudAccountManager.getSession(account);
                if (null != session) {
                    userFile = new CloudUserFile(session);
                }
            }
        }
        return userFile;
    }

    @Override
    public void onResponse(Response<ResponseType<User>> response, Retrofit retrofit) {
        ResponseType<User> responseType = response.body();
        // Only replies with errno 0 and a user with a non-empty qid are used; anything else is
        // dropped silently, as onFailure also does.
        if (null != responseType && responseType.errno == 0
                && null != responseType.data && !TextUtils.isEmpty(responseType.data.qid)) {
            User user = responseType.data;
            String qid = user.qid;
            userCache.put(qid, user);
            PreferenceUtils.setString(context, "userinfo_" + qid, new com.google.gson.Gson().toJson(user));
            // Only the reply for this account's qid renames the entry, keeping the old name when
            // the user's name is empty; the event and refresh go out only when updateUserName
            // returns true.
            if (sessionId.equals(user.qid)) {
                this.name = TextUtils.isEmpty(user.getName()) ? name : user.getName();
                if (CloudAccountManager.updateUserName(sessionId, name)) {
                    RxBus.getInstance().post(new SessionEvent(CloudAccountManager.getSession(sessionId), true));
                    LocalBroadcasts.sendRefreshUri("#2", false);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {

    }

    @Override
    public FileItem getParentNode() {
        return this.parentNode;
    }

    /**
     * An account opens its cloud root folder, as BaseFileFragment.openNode does on the desktop.
     */
    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception {
        getParentNode().open(activity, listener);
    }

}
