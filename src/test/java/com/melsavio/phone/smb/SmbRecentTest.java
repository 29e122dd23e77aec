package com.melsavio.phone.smb;

import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A share folder worked in shows under "Recently used" on the phone's network
 * page, opens from there, and the list can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbRecentTest {

    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void folderWorkedInIsListedAsRecentAndTheListClears() throws Exception {
        File docs = new File(SambaShare.folder("recent"), "docs");
        docs.mkdirs();
        SambaShare.write(docs, "plan.txt", "plan");
        MainActivity main = SmbPhoneUi.startOnNetworkPage();
        RecyclerView content = SmbPhoneUi.openOnShare(main, "recent/docs");
        SmbPhoneUi.waitForText(content, "plan.txt");
        // The test selects plan.txt and presses the bar's exit1 button; this is the work it
        // expects to be recorded as recent.
        SmbPhoneUi.longPressRow(content, "plan.txt");
        SmbPhoneUi.bar(main, R.id.exit1);

        SmbPhoneUi.goHome(main);
        AppStart.tapText(main.getWindow().getDecorView(), main.getString(R.string.browse_net));
        final View servers = main.findViewById(R.id.smb_container);
        String recent = "smb://" + SambaShare.HOST + "/" + SambaShare.SHARE + "/recent/docs/";
        SmbPhoneUi.waitForText(servers, recent);
        // The heading is checked here, and its absence is checked at the end after clearing.
        SmbPhoneUi.waitForText(servers, main.getString(R.string.smb_recent_handle_dir));

        AppStart.tapText(servers, recent);
        SmbPhoneUi.waitForText(content, "plan.txt");

        SmbPhoneUi.goHome(main);
        AppStart.tapText(main.getWindow().getDecorView(), main.getString(R.string.browse_net));
        // The entry must be shown again before the clear button is used.
        SmbPhoneUi.waitForText(servers, recent);
        servers.findViewById(R.id.smb_clear_recent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_smb).performClick();
        // Running the main loop lets the cleared list redraw before its texts are read.
        AppStart.idle();
        assertFalse(AppStart.texts(servers).contains(recent));
        assertFalse(AppStart.texts(servers).contains(main.getString(R.string.smb_recent_handle_dir)));
    }
}
