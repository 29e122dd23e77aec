package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.television.fragment.FragmentTelevision;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start path: launcher entry, splash, permissions, MainActivity picks the UI by device. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void launcherStartShowsPhoneUiWithModeTabs() {
        MainActivity main = AppStart.startFromLauncher("phone");

        assertTrue(main.getCurrentFragment() instanceof FragmentPhone);
        assertEquals(3, main.displayMode.getCurrentType());
        assertNotNull(main.getCurrentFragment().getView().findViewById(R.id.phone_toolbar_container));
        // phone and classical tabs with a separator
        LinearLayout tabs = (LinearLayout) ((LinearLayout) main.findViewById(R.id.container_root)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void largeScreenStartShowsClassicalUi() {
        MainActivity main = AppStart.startFromLauncher("desktop");

        assertTrue(main.getCurrentFragment() instanceof ClassicalFragment);
        assertSame(main.getCurrentFragment(), main.fragment);
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.container_root)).getChildCount());
    }

    @Test
    public void televisionStartShowsTvUi() {
        MainActivity main = AppStart.startFromLauncher("tv");

        assertTrue(main.getCurrentFragment() instanceof FragmentTelevision);
        assertEquals(4, main.displayMode.getCurrentType());
        assertNull(main.fragment);
    }
}
