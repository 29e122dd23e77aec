// Stand-in for the splash ad of a TV ad SDK (com.db.android.api; not served by any registry). It
// shows no ad: open() and onClear() do nothing.
package com.db.android.api.type;

import android.content.Context;

import com.db.android.api.listener.AdListener;

public class SplashAd {
    private AdListener listener;

    public SplashAd(Context context) {
    }

    public void setmListener(AdListener listener) {
        this.listener = listener;
    }

    public void open() {
    }

    public void onClear() {
        listener = null;
    }
}
