/*
 * Drives the phone's connect dialog against the test Samba share through SmbPhoneUi. Each test
 * starts the app on the network page, fills in host, user and password with addServer, and then
 * checks whether the dialog closed or stayed open with an error. The dialog's error text serves as
 * the assertion message, so a refused connection reports its reason.
 */
package com.melsavio.phone.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connect to the test Samba share with a user and a password from the phone's network page.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbConnectTest {

    /**
     * Runs after each test, even a failed one, so the activity is destroyed and
     * AppStart.controller is cleared before the next test starts.
     */
    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void connectsWithUserAndPasswordAndListsTheShare() throws Exception {
        // The listing is later expected to show this folder under the name connect.
        SambaShare.write(SambaShare.folder("connect"), "hello.txt", "hello");
        MainActivity main = SmbPhoneUi.startOnNetworkPage();

        Dialog dialog = SmbPhoneUi.addServer(main, SambaShare.HOST + "/" + SambaShare.SHARE,
                SambaShare.USER, SambaShare.PASSWORD);
        // addServer returns once the dialog closed or error_tips became visible, so a dialog that
        // is not showing means the connection succeeded.
        assertFalse(((TextView) dialog.findViewById(R.id.error_tips)).getText().toString(), dialog.isShowing());

        // the server is on the network page; opening it lists the share
        AppStart.tapText(main.findViewById(R.id.smb_container), SambaShare.HOST + "/" + SambaShare.SHARE);
        // waitFor polls up to 600 times, 50 ms apart (about 30 seconds), running the main loop
        // between checks while the listing loads on other threads.
        SmbPhoneUi.waitForText(SmbPhoneUi.content(main), "connect");
    }

    @Test
    public void connectsToAServerByItsHostName() throws Exception {
        MainActivity main = SmbPhoneUi.startOnNetworkPage();

        // This is the same share, but the host is given as localhost rather than SambaShare.HOST.
        Dialog dialog = SmbPhoneUi.addServer(main, "localhost/" + SambaShare.SHARE,
                SambaShare.USER, SambaShare.PASSWORD);
        assertFalse(((TextView) dialog.findViewById(R.id.error_tips)).getText().toString(), dialog.isShowing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        MainActivity main = SmbPhoneUi.startOnNetworkPage();

        Dialog dialog = SmbPhoneUi.addServer(main, SambaShare.HOST + "/" + SambaShare.SHARE,
                SambaShare.USER, "not-the-password");
        // The dialog stays open here; addServer returned because error_tips became visible.
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.error_connection_fail),
                ((TextView) dialog.findViewById(R.id.error_tips)).getText().toString());
    }
}
