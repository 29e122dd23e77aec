/*
 * Tests the desktop sidebar's network section. The sidebar is found as the first ListView in the
 * view tree whose adapter is a NavigationAdapter2, and its rows are matched by their NavItem path.
 * The first test connects through the network header's icon, then restarts the app and checks that
 * the server is kept both in the sidebar and in the KEY:SMB:SERVERS:NEW string set. The second
 * test writes the older single-string key and clears SmbServerStore's static fields by reflection
 * so they are read again. It then checks that the old entry is listed once and carried into the
 * new set.
 */
package com.melsavio.phone.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.StorageFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * On the desktop, a server connected from the sidebar's network section is saved
 * there and opened at once, listed again when the app starts again, and opens its own list page when
 * clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbSidebarTest {

    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void serverConnectedFromTheSidebarIsSavedThere() throws Exception {
        // This gives the share a folder named sidebar, which the listing is awaited by below.
        SambaShare.folder("sidebar");
        final MainActivity main = AppStart.startFromLauncher("desktop");
        final ListView sidebar = sidebar(main.getWindow().getDecorView());
        final String server = "smb://" + SambaShare.HOST + "/" + SambaShare.SHARE + "/";

        // The network header is the row named network with an empty path; row() matches both name
        // and path.
        View networkHeader = row(sidebar, main.getString(R.string.network), "");
        // Clicking this icon opens the connect dialog that is fetched next.
        networkHeader.findViewById(R.id.icon_behind).performClick();
        AppStart.idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(SambaShare.HOST + "/" + SambaShare.SHARE);
        ((EditText) dialog.findViewById(R.id.edit2)).setText(SambaShare.USER);
        ((EditText) dialog.findViewById(R.id.edit3)).setText(SambaShare.PASSWORD);
        dialog.findViewById(R.id.connect_positive).performClick();
        SmbPhoneUi.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required: the dialog closed and a sidebar row with the
                // server's path exists.
                return !dialog.isShowing() && position(sidebar, server) >= 0;
            }
        });
        // the new server is opened and its row highlighted
        SmbPhoneUi.waitForText(main.findViewById(R.id.content), "sidebar");
        // The opened node's full path equals the saved path, including its trailing slash.
        assertEquals(server, ((ClassicalFragment) main.fragment).getCurrentNode().getFullPath());
        // The highlighted row is the ListView's checked item, which must be the server's row.
        assertEquals(position(sidebar, server), sidebar.getCheckedItemPosition());

        // saved: the app started again lists it in the sidebar
        SmbPhoneUi.closeApp();
        // The preferences written by the first activity are still there for this new start.
        MainActivity again = AppStart.startFromLauncher("desktop");
        assertTrue(position(sidebar(again.getWindow().getDecorView()), server) >= 0);
        assertTrue(PreferenceUtils.getStringSetMigrated(again, "KEY:SMB:SERVERS:NEW").toString()
                .contains(SambaShare.HOST + "/" + SambaShare.SHARE));

        // a click on the saved server, once the start has opened its default place, lists the share
        final ClassicalFragment desktop = (ClassicalFragment) again.fragment;
        // The click is made only after the restarted desktop has a current node.
        SmbPhoneUi.waitFor(() -> desktop.getCurrentNode() != null);
        ListView list = sidebar(again.getWindow().getDecorView());
        int row = position(list, server);
        // getChildAt counts visible children only, so the adapter position is offset by the first
        // visible one; for example, row 5 with first visible 2 is child 3.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        SmbPhoneUi.waitForText(again.findViewById(R.id.content), "sidebar");
        // The click must have opened the share's listing rather than a StorageFragment.
        assertFalse(desktop.currentFragment instanceof StorageFragment);
    }

    @Test
    public void serversSavedByTheOlderVersionAreListedOnceAndKept() throws Exception {
        MainActivity main = AppStart.startFromLauncher("desktop");
        // The older format is one plain string under KEY:SMB:SERVERS rather than a set.
        main.getSharedPreferences(PreferenceUtils.prefsName, Context.MODE_PRIVATE).edit()
                .putString("KEY:SMB:SERVERS", "nas/docs/").commit();
        // Clearing these static fields makes SmbServerStore read the preferences again on its next
        // use.
        for (String name : new String[] {"smbServers", "smbCredentials"}) { // unread, as in a new process
            Field field = SmbServerStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        int rows = 0;
        // Exactly one matching entry shows that the old and new keys are not both listed.
        for (SideBarItem item : SmbServerStore.listNetworkEntries(main)) {
            rows += "smb://nas/docs/".equals(item.path) ? 1 : 0;
        }
        assertEquals(1, rows);
        assertTrue(PreferenceUtils.getStringSetMigrated(main, "KEY:SMB:SERVERS:NEW").toString().contains("nas/docs/"));
    }

    /**
     * A depth-first search that returns the first matching ListView, or null when the tree has
     * none.
     */
    private static ListView sidebar(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof NavigationAdapter2) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = sidebar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first adapter index whose path matches, or -1; callers test presence with >= 0.
     */
    private static int position(ListView sidebar, String path) {
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            if (path.equals(((NavigationAdapter2.NavItem) sidebar.getAdapter().getItem(i)).path)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView sidebar, String name, String path) {
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            NavigationAdapter2.NavItem item = (NavigationAdapter2.NavItem) sidebar.getAdapter().getItem(i);
            if (name.equals(item.name) && path.equals(item.path)) {
                // The row view exists only while it is on screen, hence the null check.
                View row = sidebar.getChildAt(i - sidebar.getFirstVisiblePosition());
                assertNotNull(row);
                return row;
            }
        }
        throw new AssertionError("no sidebar row " + name);
    }
}
