package com.melsavio.filemanager.operations;

import android.widget.ListView;

import com.melsavio.filemanager.adapters.NavigationAdapter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeSidebar {
    @Test
    public void probe() throws Exception {
        Desk desk = Desk.start();
        java.lang.reflect.Field f = com.melsavio.filemanager.fragments.ClassicalFragment.class.getDeclaredField("navigation"); f.setAccessible(true);
        ListView list = (ListView) ((android.support.v4.app.Fragment) f.get(desk.classical)).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            System.out.println("DBG row " + i + " " + (o instanceof NavigationAdapter2.NavItem ? ((NavigationAdapter2.NavItem) o).path : o));
        }
        System.out.println("DBG recycle=" + com.melsavio.filemanager.settings.AppSettings.recyclePath);
    }
}
