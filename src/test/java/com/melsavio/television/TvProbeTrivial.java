package com.melsavio.television;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvProbeTrivial {
    @Test
    public void t() {
        System.out.println("APP " + RuntimeEnvironment.getApplication() + " sdk=" + android.os.Build.VERSION.SDK_INT);
        com.melsavio.testing.AppStart.startFromLauncher("tv");
    }
}
