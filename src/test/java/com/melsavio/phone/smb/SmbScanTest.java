package com.melsavio.phone.smb;

import android.preference.PreferenceManager;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J19: the network page scans the network around the device's address (a setting that keeps it on
 * this machine's loopback range) and lists the Samba server it finds there.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbScanTest {

    @Test
    public void scanFindsTheServerOnTheLoopbackRange() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SmbServerStore.KEY_SCAN_ADDRESS, "127.0.0.2").commit();
        MainActivity main = SmbPhoneUi.startOnNetworkPage();
        View servers = main.findViewById(R.id.smb_container);

        // a fresh scan, whatever an earlier visit found
        java.lang.reflect.Field f = com.melsavio.filemanager.cache.SmbServerFinder.class.getDeclaredField("scanning"); f.setAccessible(true);
        java.lang.reflect.Field g = com.melsavio.filemanager.cache.SmbServerFinder.class.getDeclaredField("finished"); g.setAccessible(true);
        System.out.println("DBG before " + f.get(com.melsavio.filemanager.cache.SmbServerFinder.getInstance()) + g.get(com.melsavio.filemanager.cache.SmbServerFinder.getInstance()));
        SmbPhoneUi.pullToRefresh(servers);
        System.out.println("DBG after " + f.get(com.melsavio.filemanager.cache.SmbServerFinder.getInstance()) + g.get(com.melsavio.filemanager.cache.SmbServerFinder.getInstance()));
        long t0 = System.currentTimeMillis();
        SmbPhoneUi.waitForText(servers, "smb://" + SambaShare.HOST);
        System.out.println("DBG found after " + (System.currentTimeMillis() - t0));
    }
}
