package com.melsavio.phone.smb;

import android.preference.PreferenceManager;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.lenovo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The network page scans the network around the device's address (a setting that keeps it on
 * this machine's loopback range) and lists the Samba server it finds there.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbScanTest {

    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void scanFindsTheServerOnTheLoopbackRange() throws Exception {
        // a process that has not scanned yet (the finder is a process-wide singleton)
        Field instance = SmbServerFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SmbServerStore.KEY_SCAN_ADDRESS, "127.0.0.2").commit();

        MainActivity main = SmbPhoneUi.startOnNetworkPage();

        // found by its address, as the test server answers no NetBIOS name queries
        SmbPhoneUi.waitForText(main.findViewById(R.id.smb_container), "smb://" + SambaShare.HOST);
    }
}
