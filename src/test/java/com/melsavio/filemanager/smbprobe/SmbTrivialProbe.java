package com.melsavio.filemanager.smbprobe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class SmbTrivialProbe {
    @Test public void t() throws Exception {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.class.getClassLoader());
        System.out.println("RX " + rx.Observable.class.getClassLoader() + " " + rx.Observable.class.getProtectionDomain().getCodeSource());
        System.out.println("PD " + Class.forName("rx.internal.util.PlatformDependent").getClassLoader());
        System.out.println("B2 " + Class.forName("android.os.Build$VERSION", true, rx.Observable.class.getClassLoader()).getClassLoader());
    }
}
