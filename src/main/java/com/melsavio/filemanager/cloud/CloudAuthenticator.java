/*
 * Runs a cloud sign-in in two steps. authenticate shows a dialog for the account name, and its OK
 * button starts login, which posts the name and the comma-joined scopes to the server and parses
 * the reply on a background thread. The result comes back on the main thread in onPostExecute: an
 * error goes to onAuthFailure, otherwise an account that already has a session gets its token
 * refreshed. onAuthResult then receives a CloudResult carrying that session, or null for a new
 * account. The userData passed to the callback is always null here.
 */
package com.melsavio.filemanager.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;
import com.melsavio.filemanager.cloud.cloud360.model.ResponseType;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.cloud.provider.CloudProvider;
import com.melsavio.filemanager.lenovo.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

/**
 * Stand-in for the cloud service's sign-in (the provider's login page is not rebuilt): it asks
 * for an account name in a dialog and has the cloud server (ApiClient's server address) give that
 * account a session with POST cloud/login (account, scope). The reply
 * {errno, data:{qid, userName, access_token}} is reported to the AuthCallback as
 * AuthState.CONNECTED; a refused account, a server error or a cancelled dialog is reported as a
 * CloudError.
 */
public class CloudAuthenticator {
    /**
     * Used only to look up the server address in login; the dialog itself is built on the Activity
     * passed to authenticate.
     */
    private final Activity activity;

    /**
     * Field names match the JSON keys of the reply's data, which Gson maps by name; qid becomes
     * the account id.
     */
    static class LoginData {
        String qid;
        String userName;
        String access_token;
    }

    public CloudAuthenticator(Activity activity, CloudProvider provider) {
        this.activity = activity;
    }

    public void authenticate(Activity activity, final List<String> scopes,
                             final AuthCallback callback) {
        // A single-line field keeps the name to one line, and the text is trimmed before it is
        // sent.
        final EditText accountInput = new EditText(activity);
        accountInput.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.login)
                .setView(accountInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login(accountInput.getText().toString().trim(), scopes, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling instead of dismissing routes the Cancel button through the
                        // same OnCancelListener as the back key, so both report one failure.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onAuthFailure(new CloudError(), null);
                    }
                })
                .show();
    }

    private void login(final String account, final List<String> scopes,
                       final AuthCallback callback) {
        // The address is read from the default preferences on each sign-in, so a changed server
        // setting applies to the next login.
        final String serverUrl = ApiClient.getServerUrl(activity);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    Request request = new Request.Builder()
                            .url(serverUrl + "/cloud/login")
                            .post(new FormEncodingBuilder()
                                    .add("account", account)
                                    .add("scope", TextUtils.join(",", scopes))
                                    .build())
                            .build();
                    // execute blocks until the reply arrives, which is why the request runs in
                    // doInBackground; a network failure throws and is caught below as a
                    // CloudError.
                    Response response = new OkHttpClient().newCall(request).execute();
                    ResponseType<LoginData> reply;
                    try {
                        reply = new Gson().fromJson(response.body().charStream(),
                                new TypeToken<ResponseType<LoginData>>() {
                                }.getType());
                    } finally {
                        // The body is closed in finally, so the connection is released even when
                        // Gson throws on a malformed reply.
                        response.body().close();
                    }
                    // Success needs a parsed reply, errno 0 and a non-empty qid; the name and
                    // token are taken as they come and may be null.
                    if (reply == null || reply.errno != 0 || reply.data == null
                            || TextUtils.isEmpty(reply.data.qid)) {
                        return new CloudError();
                    }
                    return reply.data;
                } catch (Exception e) {
                    // Any exception, whether a bad address or unreadable JSON, becomes the same
                    // empty CloudError, so the callback cannot tell the causes apart.
                    return new CloudError();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof CloudError) {
                    callback.onAuthFailure((CloudError) result, null);
                    return;
                }
                // Runs on the main thread; the cast cannot fail because doInBackground returns
                // only LoginData or CloudError.
                LoginData data = (LoginData) result;
                // An account that is already stored only gets its token updated here; a new
                // account is not stored by this method, and its CloudResult carries a null
                // session.
                Session session = CloudAccountManager.getSession(data.qid);
                if (session != null) {
                    CloudAccountManager.updateToken(session, data.access_token);
                }
                callback.onAuthResult(AuthState.CONNECTED,
                        new CloudResult(data.qid, data.userName, data.access_token, session), null);
            }
        }.execute();
    }
}
