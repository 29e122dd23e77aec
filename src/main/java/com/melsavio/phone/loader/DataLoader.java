package com.melsavio.phone.loader;

import android.content.Context;

import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.receiver.MediaRefreshReceiver;

/**
 * Keeps the content page in step with the media database: while started, a refresh broadcast from
 * the media service reloads the current virtual item through the controller.
 */
public class DataLoader {
    private MediaRefreshReceiver receiver;
    private boolean started;

    public DataLoader(Context context, HomeController controller) {
        this.receiver = new MediaRefreshReceiver(context, controller);
    }

    public void start() {
        if (!started) {
            receiver.register();
            started = true;
        }
    }

    public void stop() {
        if (started) {
            receiver.unregister();
            started = false;
        }
    }
}
