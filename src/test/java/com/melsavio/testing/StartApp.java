package com.melsavio.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.phone.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (not a test of a job, and not in the default test run: its name does not end in
 * Test). It starts the app as a device's launcher does and writes a PNG of the window:
 *
 * <pre>
 * mvn -B -ntp -o test -Dtest=StartApp [-Ddevice=phone|desktop|tv] [-Dentry=home]
 * </pre>
 *
 * -Ddevice picks the device (default phone), -Dentry=home starts the manifest's HOME entry
 * instead of its LAUNCHER entry. The PNG goes to &lt;build dir&gt;/start-&lt;device&gt;[-home].png
 * (the build dir is target/ unless -Dbuild.dir is given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        String device = System.getProperty("device", "phone");
        boolean home = "home".equals(System.getProperty("entry", "launcher"));
        String category = home ? Intent.CATEGORY_HOME : Intent.CATEGORY_LAUNCHER;
        String entry = AppStart.resolveEntry(org.robolectric.RuntimeEnvironment.getApplication(), category)
                .getComponent().getClassName();
        System.out.println("START device=" + device + " entry=" + category + " -> " + entry);

        MainActivity main = AppStart.startEntry(device, category);
        BaseFragment shown = main.getCurrentFragment();
        int type = main.displayMode.getCurrentType();
        System.out.println("START shows activity " + main.getClass().getName());
        System.out.println("START UI mode " + type + " (" + modeName(type) + "), fragment "
                + (shown == null ? "none" : shown.getClass().getName()));

        File png = new File(System.getProperty("build.dir", "target"),
                "start-" + device + (home ? "-home" : "") + ".png");
        writePng(main, png);
        System.out.println("START screenshot " + png.getAbsolutePath());
        assertTrue("MainActivity shows no UI", AppStart.uiShown(main));
    }

    private static String modeName(int type) {
        switch (type) {
            case 1:
                return "classical";
            case 2:
                return "launcher";
            case 3:
                return "phone";
            case 4:
                return "tv";
            default:
                return "none";
        }
    }

    /** Draws the activity's window (its decor view) into a PNG. */
    static void writePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
