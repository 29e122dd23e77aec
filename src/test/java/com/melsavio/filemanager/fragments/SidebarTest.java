package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Debug probe. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @Test
    public void probe() {
        MainActivity main = AppStart.startFromLauncher("desktop");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();
        ListView nav = (ListView) main.findViewById(R.id.navigation).findViewWithTag(null);
        ListView list = (ListView) classical.navigation.getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NavigationAdapter2.NavItem item = (NavigationAdapter2.NavItem) list.getAdapter().getItem(i);
            System.out.println("NAV " + i + " depth=" + item.depth + " name=" + item.name + " path=" + item.path);
        }
        System.out.println("CURRENT " + classical.getParentItem() + " frag=" + classical.currentFragment);
    }
}
