package com.melsavio.television;

import static org.junit.Assert.*;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.testing.AppStart;
import com.melsavio.television.fragment.FragmentTelevision;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvHomeTest {
    @Test
    public void tvHomeShowsTiles() {
        MainActivity main = AppStart.startFromLauncher("tv");
        assertTrue(main.displayMode.getFragment(main.displayMode.getCurrentType()) instanceof FragmentTelevision);
    }
}
