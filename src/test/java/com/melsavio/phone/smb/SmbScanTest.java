package com.melsavio.phone.smb;

import android.preference.PreferenceManager;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * J19: the network page scans the network around the device's address (a setting that keeps it on
 * this machine's loopback range) and lists the Samba server it finds there.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbScanTest {

    @Test
    public void scanFindsTheServerOnTheLoopbackRange() throws Exception {
        Field f = SmbServerFinder.class.getDeclaredField("scanning"); f.setAccessible(true);
        Field g = SmbServerFinder.class.getDeclaredField("finished"); g.setAccessible(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SmbServerStore.KEY_SCAN_ADDRESS, "127.0.0.2").commit();
        MainActivity main = SmbPhoneUi.startOnNetworkPage();
        View servers = main.findViewById(R.id.smb_container);
        SmbPhoneUi.waitForText(servers, "smb://" + SambaShare.HOST);
        for (int i = 0; i < 300 && !(Boolean) g.get(SmbServerFinder.getInstance()); i++) { Thread.sleep(50); com.melsavio.testing.AppStart.idle(); }
        System.out.println("DBG done " + f.get(SmbServerFinder.getInstance()) + g.get(SmbServerFinder.getInstance()));
        SmbPhoneUi.pullToRefresh(servers);
        System.out.println("DBG refreshing " + ((android.support.v4.widget.SwipeRefreshLayout) servers.getParent()).isRefreshing());
        System.out.println("DBG after pull " + f.get(SmbServerFinder.getInstance()) + g.get(SmbServerFinder.getInstance()));
        android.support.v4.widget.SwipeRefreshLayout srl = (android.support.v4.widget.SwipeRefreshLayout) servers.getParent();
        Field l = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener"); l.setAccessible(true);
        System.out.println("DBG listener " + l.get(srl) + " h=" + srl.getHeight() + " enabled=" + srl.isEnabled() + " canScroll=" + srl.canChildScrollUp());
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) l.get(srl)).onRefresh();
        com.melsavio.testing.AppStart.idle();
        System.out.println("DBG after direct " + f.get(SmbServerFinder.getInstance()) + g.get(SmbServerFinder.getInstance()));
    }
}
