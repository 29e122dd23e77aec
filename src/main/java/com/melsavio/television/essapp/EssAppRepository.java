/*
 * Fetches the recommended-app list and the banner list from the market service, with a file cache
 * per list keyed by the service's current version number. Each load first asks the server for that
 * version, then getDatas reads the cached file for that version if it exists, or requests the list
 * and stores the raw response under cacheName plus version. loadApps and loadBanners wrap this in
 * Observables that subscribe on the io scheduler and emit a non-empty list or an error. One shared
 * instance is reached through getInstance.
 */
package com.melsavio.television.essapp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavio.net.HttpRequest;
import com.melsavio.net.HttpResponse;
import com.melsavio.net.JsonRequestBuilder;
import com.melsavio.net.NetworkClient;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.television.essapp.EssAppModel.EssApp;
import com.melsavio.television.exception.LoadException;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EssAppRepository {

    private static EssAppRepository mEssRepository = null;
    /**
     * Application files directory with a trailing separator; cache files are named by appending
     * cacheName and version, such as apps7. It is evaluated when the class loads, so the
     * application instance must exist by then.
     */
    public static String mCacheDir = FileManagerApplication.getInstance().getFilesDir()
            .getAbsolutePath() + File.separator;

    private void EssAppRepository() {
    }

    public static EssAppRepository getInstance() {
        // Checked once without the lock and again inside it, so concurrent first calls create only
        // one instance.
        if (null == mEssRepository) {
            synchronized (EssAppRepository.class) {
                if (null == mEssRepository) {
                    mEssRepository = new EssAppRepository();
                }
            }
        }
        return mEssRepository;
    }

    public Observable<List<EssApp>> loadApps() {
        return Observable.create(new Observable.OnSubscribe<List<EssApp>>() {
            @Override
            public void call(final Subscriber<? super List<EssApp>> subscriber) {
                // Blocking network call for the version, made on the io thread the Observable
                // subscribes on.
                final int version = getVersion();
                JsonRequestBuilder builder = new JsonRequestBuilder() {
                    @Override
                    protected void injectExtraData(JSONObject object) {
                        super.injectExtraData(object);
                        try {
                            getBaseJsonObject(object);
                            object.put("category", "all");
                            object.put("lang", DeviceUtils.getLocaleString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error while building the request body is sent to the
                            // subscriber as an error.
                            subscriber.onError(e);
                        }
                    }
                };
                try {
                    String URI = "/v1/markettv/recommendation/apps";
                    List<EssApp> appList = getDatas(builder, URI, "apps", version);
                    // A null or empty result, from cache or network, becomes a LoadException
                    // instead of an emitted list.
                    if (appList != null && appList.size() != 0) {
                        subscriber.onNext(appList);
                    } else {
                        subscriber.onError(new LoadException());
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<List<EssApp>> loadBanners() {
        return Observable.create(new Observable.OnSubscribe<List<EssApp>>() {
            @Override
            public void call(final Subscriber<? super List<EssApp>> subscriber) {
                final int version = getVersion();
                JsonRequestBuilder builder = new JsonRequestBuilder() {
                    @Override
                    protected void injectExtraData(JSONObject object) {
                        super.injectExtraData(object);
                        try {
                            getBaseJsonObject(object);
                            object.put("category", "all");
                            object.put("lang", DeviceUtils.getLocaleString());
                        } catch (JSONException e) {
                            // Unlike loadApps, a JSON error while building the banner request is
                            // only printed.
                            e.printStackTrace();
                        }
                    }
                };

                try {
                    String URL = "/v1/markettv/recommendation/banners";
                    List<EssApp> appList = getDatas(builder, URL, "banners", version);
                    if (appList != null && appList.size() != 0) {
                        subscriber.onNext(appList);
                    } else {
                        subscriber.onError(new LoadException());
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public int getVersion() {
        // Stays -1 when the response is not JSON with an integer version field; cache files are
        // then named with -1, for example banners-1.
        int version = -1;
        JsonRequestBuilder builder = new JsonRequestBuilder() {
            @Override
            protected void injectExtraData(JSONObject object) {
                super.injectExtraData(object);
                try {
                    getBaseJsonObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The body carries only the base fields from getBaseJsonObject: the app version name and
        // the channel string.
        String json = builder.toJsonString(FileManagerApplication.getInstance());
        HttpRequest request = new HttpRequest();
        request.url = "/v1/markettv/recommendation/version";
        request.body = json.getBytes();
        HttpResponse response = NetworkClient.execute(request);
        String temp = new String(response.body);
        try {
            version = new JSONObject(temp).getInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Adds the app version name and the channel resource string to the given object and returns
     * that same object.
     */
    public JSONObject getBaseJsonObject(JSONObject object) throws JSONException {
        object.put("version", DeviceUtils.getAppVersionName());
        object.put("channel", FileManagerApplication.getInstance().getString(R.string.umeng_channel));
        return object;
    }

    public void saveCache(String cacheName, int version, byte[] response) {
        OutputStream outputStream = null;
        try {
            // Writes to cacheName followed by the version, replacing any file already there, one
            // byte at a time from the raw response body.
            outputStream = new FileOutputStream(mCacheDir + cacheName + version);
            for (int i = 0; i < response.length; i++) {
                outputStream.write(response[i]);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<EssApp> getDatas(JsonRequestBuilder builder,
                                 String URI, String cacheName, int version) throws Exception {
        List<EssApp> essApps;
        // With a cached file for this version, a read that throws falls back to the network and
        // rethrows any network failure; a read that yields null or an empty list also tries the
        // network, but a failure there is only printed and the empty result is returned. Without a
        // cached file, the network result or its exception is passed straight through.
        if (isReadFromCache(cacheName, version)) {
            try {
                essApps = getDataFromCache(cacheName, version);
            } catch (Exception e) {
                try {
                    essApps = getDataFromNetwork(builder, URI, cacheName, version);
                } catch (Exception e1) {
                    throw e1;
                }
            }
            if (essApps == null || essApps.size() == 0) {
                try {
                    essApps = getDataFromNetwork(builder, URI, cacheName, version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                essApps = getDataFromNetwork(builder, URI, cacheName, version);
            } catch (Exception e) {
                throw e;
            }
        }
        return essApps;
    }

    public List<EssApp> getDataFromNetwork(JsonRequestBuilder builder,
                                           String URI, final String cacheName, final int version) throws Exception {
        String json = builder.toJsonString(FileManagerApplication.getInstance());
        HttpRequest request = new HttpRequest();
        request.url = URI;
        request.body = json.getBytes();
        // The request is sent synchronously, and the response body is parsed with Gson as a JSON
        // array of EssApp.
        final HttpResponse response = NetworkClient.execute(request);
        List<EssApp> appList;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<EssApp>>() {
            }.getType();
            appList = gson.fromJson(new String(response.body), type);
            // The raw body is saved on a separate io-scheduler task only after parsing succeeded,
            // so the caller gets the list without waiting for the file write.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    saveCache(cacheName, version, response.body);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            // Any parse failure is rethrown as a bare Exception with no message or cause.
            throw new Exception();
        }
        return appList;
    }

    /**
     * True when the file for this version exists. Otherwise the file for the previous version is
     * deleted: with version 5 and no apps5, apps4 is removed, while older files such as apps3 are
     * left in place.
     */
    private boolean isReadFromCache(String cacheName, int version) {
        File cacheFile = new File(mCacheDir + cacheName + version);
        if (cacheFile.exists()) {
            return true;
        }
        // Delete old cache data
        File oldCache = new File(mCacheDir + cacheName + (version - 1));
        if (oldCache.exists()) {
            oldCache.delete();
        }
        return false;
    }

    public List<EssApp> getDataFromCache(String cacheName, int version) throws Exception {

        List<EssApp> appList;
        try {
            File cache = new File(mCacheDir + cacheName + version);
            FileInputStream inputStream = new FileInputStream(cache);
            Gson gson = new Gson();
            Type type = new TypeToken<List<EssApp>>() {
            }.getType();
            InputStreamReader reader = new InputStreamReader(inputStream);
            try {
                // Gson reads the whole file into the list; a missing file or bad JSON throws,
                // which getDatas handles by going to the network.
                appList = gson.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw e;
        }
        return appList;

    }
}
