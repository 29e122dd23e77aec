/*
 * Checks the properties dialogs through the desktop UI. A folder's dialog shows its name, its
 * location and a size counted through nested folders; a file's dialog shows the app registered to
 * view it and opens that app's system settings page; and the computer view's status line opens
 * device info that can be copied to the clipboard. installViewer registers a viewer app in
 * Robolectric's package manager before the desktop starts, and repeat builds file contents of
 * exact lengths so the expected size is known.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Properties of a folder from the desktop's right-click menu (FilePropertyDialog, its size counted
 * by SizeCounterThread) with a file's default app and a link to its settings, and the device info that the computer view's status line opens
 * (DeviceInfoDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    @Test
    public void folderPropertiesShowTheCountedSize() throws Exception {
        // The files hold 1000 and 234 characters, one a level deeper, so a count through both
        // levels gives 1,234 bytes.
        File dir = Desk.folder("props", "album/", "album/a.bin=" + repeat('a', 1000),
                "album/deep/", "album/deep/b.bin=" + repeat('b', 234));
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("album");
        desk.rightClick("album");
        desk.menu(R.string.property);

        TextView name = (TextView) Desk.dialog().findViewById(R.id.property_file_name);
        assertEquals("album", name.getText().toString());
        TextView location = (TextView) Desk.dialog().findViewById(R.id.property_path_value);
        // The location shown is the folder's path without its first character, so /x/props is
        // shown as x/props.
        assertEquals(dir.getPath().substring(1), location.getText().toString());
        TextView size = (TextView) Desk.dialog().findViewById(R.id.property_size_value);
        // The size is polled because it is filled in after the dialog opens; the match expects a
        // grouping comma.
        Desk.waitFor("the counted size", () -> size.getText().toString().contains("1,234 bytes"));
    }

    @Test
    public void fileDefaultAppIsShownAndItsSettingsOpened() throws Exception {
        // The viewer is installed before the desktop starts, so it can be resolved when the
        // properties dialog opens.
        installViewer("com.example.docs", "Docs");
        File dir = Desk.folder("props-app", "report.docx=r");
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("report.docx");
        desk.rightClick("report.docx");
        desk.menu(R.string.property);

        // "Docs" comes from the viewer's nonLocalizedLabel.
        assertEquals("Docs", ((TextView) Desk.dialog().findViewById(R.id.property_default_app_value)).getText().toString());
        Desk.press(R.id.icon_edit_default_app);
        Intent settings = shadowOf(desk.main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the viewer's package in a package: uri.
        assertEquals("package:com.example.docs", settings.getDataString());
    }

    @Test
    public void computerStatusLineOpensTheDeviceInfo() throws Exception {
        Desk desk = Desk.start();
        // The path "#" opens the computer view whose status line is tested below.
        desk.classical.openItem(FileItem.fromPath("#"), true);
        TextView status = (TextView) desk.main.findViewById(R.id.status_text);
        // The status line is polled until it is clickable, which marks the link as ready.
        Desk.waitFor("the status link", status::isClickable);
        status.performClick();
        Desk.waitFor("the device info", () -> Desk.dialog().findViewById(R.id.cpu_value) != null);

        String cpu = ((TextView) Desk.dialog().findViewById(R.id.cpu_value)).getText().toString();
        // Only checks that the CPU text is not blank, since its value depends on the host.
        assertTrue(cpu, cpu.trim().length() > 0);
        Desk.press(R.id.property_copy);
        ClipboardManager clip = (ClipboardManager) desk.main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with the CPU label followed directly by the shown value.
        assertTrue(copied, copied.startsWith(desk.main.getString(R.string.cpu_label) + cpu));
    }

    /** An installed app that views any file type. */
    static void installViewer(String pkg, String label) {
        // The activity is exported and shares the package's ApplicationInfo, so a resolved
        // activity leads back to the app's package and label.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        ActivityInfo viewer = new ActivityInfo();
        viewer.packageName = pkg;
        viewer.name = pkg + ".Viewer";
        viewer.applicationInfo = app;
        viewer.nonLocalizedLabel = label;
        viewer.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // The package and activity are added before the filter, since addIntentFilterForActivity
        // needs the activity to be known to the package manager.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.addOrUpdateActivity(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(new ComponentName(pkg, viewer.name), filter);
    }

    /**
     * Returns n copies of c; n of 0 gives an empty string.
     */
    static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
