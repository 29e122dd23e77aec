package com.melsavio.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a request. The base fills in who is asking (the package name);
 * subclasses add their own fields in injectExtraData.
 */
public class JsonRequestBuilder {

    protected void injectExtraData(JSONObject object) {
    }

    public String toJsonString(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("package", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        injectExtraData(object);
        return object.toString();
    }
}
