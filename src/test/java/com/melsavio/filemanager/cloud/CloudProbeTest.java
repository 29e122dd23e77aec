package com.melsavio.filemanager.cloud;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudProbeTest {
    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    static ListView findNav(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0 && ((ListView) v).getAdapter().getItem(0) instanceof NavigationAdapter2.NavItem) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { ListView l = findNav(((ViewGroup) v).getChildAt(i)); if (l != null) return l; }
        return null;
    }

    @Test
    public void probe() throws Exception {
        File dir = Files.createTempDirectory("cloud").toFile();
        File files = new File(dir, "cloud/alice/files");
        new File(files, "docs").mkdirs();
        Files.write(new File(files, "docs/readme.txt").toPath(), "hello cloud".getBytes());
        StubServer server = new StubServer(0, dir).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cloud_server_url", server.getBaseUrl()).commit();
        MainActivity main = AppStart.startFromLauncher("desktop");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();
        ListView list = findNav(main.getWindow().getDecorView());
        int cloud = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NavigationAdapter2.NavItem item = (NavigationAdapter2.NavItem) list.getAdapter().getItem(i);
            System.out.println("NAV " + i + " depth=" + item.depth + " name=" + item.name + " path=" + item.path);
            if ("#2".equals(item.path)) cloud = i;
        }
        System.out.println("cloud at " + cloud);
        list.performItemClick(list.getAdapter().getView(cloud, null, list), cloud, cloud);
        AppStart.idle();
        System.out.println("CURRENT " + classical.getParentItem());
        dump(main.getWindow().getDecorView(), "");
        server.stop();
    }
}
