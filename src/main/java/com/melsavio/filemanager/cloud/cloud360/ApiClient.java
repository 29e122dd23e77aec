/*
 * Wraps the cloud file service's HTTP API for one account behind mostly blocking methods.
 * getInstance looks up the account's stored session and builds a client whose OkHttp interceptor
 * adds the token cookie to every request. Retrofit turns the CloudApi interface into calls against
 * the configured server, and the Gson converter decodes each JSON reply. The blocking helpers run
 * a call and reduce the envelope to its data or to a success flag, so a nonzero errno and a
 * missing body look the same to callers. getUserDetailAsync returns through a Retrofit callback
 * instead, and download streams a raw file body and can resume from an offset.
 */
package com.melsavio.filemanager.cloud.cloud360;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.cloud360.model.Node;
import com.melsavio.filemanager.cloud.cloud360.model.NodeList;
import com.melsavio.filemanager.cloud.cloud360.model.ResponseType;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.cloud.cloud360.model.User;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.http.Url;

/**
 * Client of the cloud file service for one signed-in account. Every request carries the
 * account's token as the cookie "access_token"; every JSON reply is a ResponseType whose errno 0
 * means success. The server address is the setting KEY_SERVER_URL in the default preferences.
 */
public class ApiClient {
    /**
     * Preference key read by getServerUrl; when it is unset, the default below is used.
     */
    public static final String KEY_SERVER_URL = "cloud_server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";

    /**
     * Paths are relative to the base URL built in the constructor, and each Query or Field is sent
     * under the name given; for example getNode("/a") requests cloud/node with path set to /a.
     */
    interface CloudApi {
        @GET("cloud/user/detail")
        Call<ResponseType<User>> getUserDetail(@Query("with_quota") boolean withQuota,
                                               @Query("avatar_size") String avatarSize);

        @GET("cloud/node")
        Call<ResponseType<Node>> getNode(@Query("path") String path);

        @GET("cloud/list")
        Call<ResponseType<NodeList>> getNodeList(@Query("path") String path,
                                                 @Query("page") int page,
                                                 @Query("page_size") int pageSize,
                                                 @Query("thumb") boolean withThumb,
                                                 @Query("thumb_size") String thumbSize,
                                                 @Query("desc") boolean desc,
                                                 @Query("order") String order,
                                                 @Query("type") String type,
                                                 @Query("dir_only") boolean dirOnly);

        /**
         * FormUrlEncoded sends the Fields as an application/x-www-form-urlencoded POST body.
         */
        @FormUrlEncoded
        @POST("cloud/rename")
        Call<ResponseType<Object>> rename(@Field("path") String path,
                                          @Field("new_name") String newName);

        @FormUrlEncoded
        @POST("cloud/recycle")
        Call<ResponseType<Object>> recycle(@Field("paths") String paths);

        @FormUrlEncoded
        @POST("cloud/mkdir")
        Call<ResponseType<Node>> mkdir(@Field("path") String path);

        @FormUrlEncoded
        @POST("cloud/move")
        Call<ResponseType<Node>> move(@Field("src") String src, @Field("dest") String destDir);

        @GET("cloud/download_addr")
        Call<ResponseType<String>> getDownloadAddr(@Query("path") String path);

        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url, @Header("Range") String range);
    }

    /**
     * Reads JSON replies with Gson; raw bodies (downloads) are left to Retrofit.
     */
    static class GsonConverterFactory extends Converter.Factory {
        private final Gson gson = new Gson();

        @Override
        public Converter<ResponseBody, ?> fromResponseBody(final Type type, Annotation[] annotations) {
            // Returning null makes Retrofit fall back to its built-in converters, which hand a
            // ResponseBody through unchanged; download relies on this.
            if (type == ResponseBody.class) {
                return null;
            }
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    try {
                        // The target type comes from the call's declared return type, so Gson can
                        // fill the generic data of ResponseType<T>; the body is closed even if
                        // parsing throws.
                        return gson.fromJson(body.charStream(), type);
                    } finally {
                        body.close();
                    }
                }
            };
        }
    }

    private final CloudApi api;

    /**
     * Private, so instances come from getInstance, which supplies the session's token.
     */
    private ApiClient(String serverUrl, final String accessToken) {
        OkHttpClient client = new OkHttpClient();
        // An application interceptor runs once per call, so the cookie is added to every request,
        // downloads at an absolute address included.
        client.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                // header replaces any Cookie the request already had instead of adding a second
                // one.
                return chain.proceed(chain.request().newBuilder()
                        .header("Cookie", "access_token=" + accessToken).build());
            }
        });
        // Retrofit appends relative paths such as cloud/node only to a base URL that ends in "/",
        // so a server address without one gets it added.
        api = new Retrofit.Builder()
                .baseUrl(serverUrl.endsWith("/") ? serverUrl : serverUrl + "/")
                .client(client)
                .addConverterFactory(new GsonConverterFactory())
                .build()
                .create(CloudApi.class);
    }

    /**
     * Returns null when the account has no session.
     */
    public static ApiClient getInstance(String accountId) {
        // A new client is built on each call, so the next getInstance uses a token refreshed by a
        // later sign-in.
        Session session = CloudAccountManager.getSession(accountId);
        if (session == null) {
            return null;
        }
        return new ApiClient(getServerUrl(FileManagerApplication.getInstance()), session.accessToken);
    }

    public static String getServerUrl(Context context) {
        // Read fresh on every call, so a changed setting takes effect for clients built
        // afterwards.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * The data of a reply, or null when the server answered with an error.
     */
    private static <T> T dataOf(Call<ResponseType<T>> call) throws IOException {
        // execute blocks the calling thread; a non-2xx status leaves the body null, and that gives
        // null just as a nonzero errno does.
        ResponseType<T> body = call.execute().body();
        return body != null && body.errno == 0 ? body.data : null;
    }

    private static boolean succeeded(Call<? extends ResponseType<?>> call) throws IOException {
        ResponseType<?> body = call.execute().body();
        return body != null && body.errno == 0;
    }

    /**
     * The callback runs off the calling thread and gets the whole envelope, so it has to check
     * errno itself.
     */
    public void getUserDetailAsync(boolean withQuota, String avatarSize,
                                   Callback<ResponseType<User>> callback) {
        api.getUserDetail(withQuota, avatarSize).enqueue(callback);
    }

    /**
     * Returns null when there is no node at that path.
     */
    public Node getNodeByName(String path) throws IOException {
        // Null also covers an error reply, since dataOf turns any nonzero errno into null.
        return dataOf(api.getNode(path));
    }

    /**
     * A page size of 0 lists every child; an empty order keeps the server's order (folders
     * first, then by name); an empty type keeps every kind of file.
     */
    public NodeList getNodeList(String path, int page, int pageSize, boolean withThumb,
                                String thumbSize, boolean desc, String order, String type,
                                boolean dirOnly) throws IOException {
        // Null on any error reply; otherwise the folder's children as the server sent them.
        return dataOf(api.getNodeList(path, page, pageSize, withThumb, thumbSize, desc, order,
                type, dirOnly));
    }

    /**
     * oldPath is the entry's path (a folder ends with "/"), newName its new name.
     */
    public boolean renameFile(String oldPath, String newName) throws IOException {
        return succeeded(api.rename(oldPath, newName));
    }

    /**
     * Moves the entries, paths joined with "|", to the account's recycle bin.
     */
    public boolean recycle(String paths) throws IOException {
        return succeeded(api.recycle(paths));
    }

    public Node createDir(String path) throws IOException {
        // Returns the created folder's node, or null when the server refused.
        return dataOf(api.mkdir(path));
    }

    public boolean move(String src, String destDir) throws IOException {
        // true only when the server answered with errno 0.
        return succeeded(api.move(src, destDir));
    }

    public String getDownloadAddr(String path) throws IOException {
        // The address returned is the one download expects as its url.
        return dataOf(api.getDownloadAddr(path));
    }

    /**
     * Opens the file at a download address; a length above 0 skips that many bytes already
     * fetched.
     */
    public InputStream download(String url, long length) throws IOException {
        // For example, a length of 1024 sends "Range: bytes=1024-", asking for everything from
        // byte 1024 on; a length of 0 sends no Range and fetches the whole file.
        Response<ResponseBody> response = api.download(url,
                length > 0 ? "bytes=" + length + "-" : null).execute();
        // Any status outside 2xx throws instead of returning a stream, including 416 for an offset
        // past the end.
        if (!response.isSuccess()) {
            throw new IOException("download failed: HTTP " + response.code());
        }
        // The caller owns the returned stream and has to close it to release the connection.
        return response.body().byteStream();
    }
}
