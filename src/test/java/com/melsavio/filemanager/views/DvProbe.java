package com.melsavio.filemanager.views;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DvProbe {
    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        MainActivity main = AppStart.startFromLauncher("desktop");
        System.out.println("DV start " + (System.currentTimeMillis() - t0));
        for (int i = 0; i < 3; i++) {
            long t = System.currentTimeMillis();
            AppStart.idle();
            System.out.println("DV idle " + (System.currentTimeMillis() - t) + " idle=" + shadowOf(Looper.getMainLooper()).isIdle()
                + " next=" + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
        long t = System.currentTimeMillis();
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DV 50 looper idles " + (System.currentTimeMillis() - t));
    }
}
