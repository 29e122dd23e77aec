package com.melsavio.filemanager.views;

import android.os.Environment;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DvProbe {
    @Test
    public void probe() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "dvtest");
        dir.mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.png").createNewFile();
        MainActivity main = AppStart.startFromLauncher("desktop");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();
        System.out.println("ROOT " + root + " parent=" + classical.getParentItem() + " frag=" + classical.getCurrentFragment());
    }
}
