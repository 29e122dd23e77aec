package com.melsavio.phone.smb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmbBrowseProbe {
    static void dump(View v, String indent) {
        if (!v.isShown()) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void probe() throws Exception {
        File dir = SambaShare.folder("browse");
        File docs = new File(dir, "docs");
        docs.mkdirs();
        SambaShare.write(docs, "report.txt", "quarterly numbers");
        MainActivity main = SmbPhoneUi.startOnNetworkPage();
        SmbPhoneUi.addServer(main, "127.0.0.1/share", "smbuser", "smbpass1");
        SmbPhoneUi.tapText(main.findViewById(R.id.smb_container), "127.0.0.1/share");
        RecyclerView content = SmbPhoneUi.content(main);
        SmbPhoneUi.waitForText(content, "browse");
        SmbPhoneUi.tapRow(content, "browse");
        SmbPhoneUi.waitForText(content, "docs");
        SmbPhoneUi.tapRow(content, "docs");
        SmbPhoneUi.waitForText(content, "report.txt");
        SmbPhoneUi.longPressRow(content, "report.txt");
        dump(main.findViewById(R.id.phone_status_bar), "S ");
        main.findViewById(R.id.phone_status_bar).findViewById(R.id.copy).performClick(); com.melsavio.testing.AppStart.idle();
        dump(main.findViewById(R.id.phone_status_bar), "T ");
        main.findViewById(R.id.phone_second_page_backhome).performClick();
        com.melsavio.testing.AppStart.idle();
        SmbPhoneUi.tapText(main.getWindow().getDecorView(), new File(AppSettings.downloadPath).getName());
        SmbPhoneUi.waitFor(() -> main.findViewById(R.id.phone_status_bar).findViewById(R.id.paste).isShown());
        dump(main.findViewById(R.id.phone_status_bar), "U ");
        main.findViewById(R.id.phone_status_bar).findViewById(R.id.paste).performClick(); com.melsavio.testing.AppStart.idle();
        for (int i = 0; i < 60; i++) { Thread.sleep(50); com.melsavio.testing.AppStart.idle(); }
        System.out.println("LOCAL " + java.util.Arrays.toString(new File(AppSettings.downloadPath).list()));
        dump(main.getWindow().getDecorView(), "V ");
    }
}
