package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.SideBarItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbe {
    @Test
    public void probe() throws Throwable {
        ArchiveUi.start();
        for (Map.Entry<String, List<SideBarItem>> e : SidebarManager.getInstance().getSections().entrySet()) {
            for (SideBarItem i : e.getValue()) System.out.println("PROBE " + e.getKey() + " label=" + i.label + " path=" + i.path);
        }
        System.out.println("PROBE storage " + com.melsavio.filemanager.settings.AppSettings.storageRoot + " env=" + android.os.Environment.getExternalStorageDirectory());
    }
}
