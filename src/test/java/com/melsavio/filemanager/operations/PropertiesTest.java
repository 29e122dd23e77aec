package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Properties of a folder from the desktop's right-click menu (FilePropertyDialog, its size counted
 * by SizeCounterThread), and the device info that the computer view's status line opens
 * (DeviceInfoDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    @Test
    public void folderPropertiesShowTheCountedSize() throws Exception {
        File dir = Desk.folder("props", "album/", "album/a.bin=" + repeat('a', 1000),
                "album/deep/", "album/deep/b.bin=" + repeat('b', 234));
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("album");
        desk.rightClick("album");
        desk.menu(R.string.property);

        TextView name = (TextView) Desk.dialog().findViewById(R.id.property_file_name);
        assertEquals("album", name.getText().toString());
        TextView size = (TextView) Desk.dialog().findViewById(R.id.property_size_value);
        Desk.waitFor("the counted size", () -> size.getText().toString().contains("1,234 bytes"));
    }

    @Test
    public void computerStatusLineOpensTheDeviceInfo() throws Exception {
        Desk desk = Desk.start();
        desk.classical.openItem(FileItem.fromPath("#"), true);
        TextView status = (TextView) desk.main.findViewById(R.id.status_text);
        Desk.waitFor("the status link", status::isClickable);
        status.performClick();
        Desk.waitFor("the device info", () -> Desk.dialog().findViewById(R.id.cpu_value) != null);

        String cpu = ((TextView) Desk.dialog().findViewById(R.id.cpu_value)).getText().toString();
        assertTrue(cpu, cpu.trim().length() > 0);
        Desk.press(R.id.property_copy);
        ClipboardManager clip = (ClipboardManager) desk.main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(desk.main.getString(R.string.cpu_label) + cpu));
    }

    static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
