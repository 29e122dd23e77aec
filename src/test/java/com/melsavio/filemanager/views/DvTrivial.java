package com.melsavio.filemanager.views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DvTrivial {
    @Test
    public void t() {
        System.out.println("APP " + RuntimeEnvironment.getApplication() + " sdk=" + android.os.Build.VERSION.SDK_INT);
    }
}
