package com.melsavio.testing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartProbeTmp {
    @Test
    public void probe() {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + android.os.SystemProperties.class.getClassLoader());
    }
}
