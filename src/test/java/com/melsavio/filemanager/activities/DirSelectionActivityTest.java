/*
 * Robolectric tests of DirSelectionActivity in both roles it plays. One drives the compress
 * dialog's browse button, builds the picker from the recorded start-for-result request, walks the
 * picker's list by row name and feeds the result back to MainActivity. One checks
 * FileUtils.resolveRealPath on a share path. One resolves a GET_CONTENT intent through the
 * manifest, picks a file and reads the returned extras.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.views.Desktop;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The folder picker: the compress dialog's "browse" asks it for a folder and gets the chosen one
 * back; another app's GET_CONTENT gets the chosen file.
 */
@RunWith(RobolectricTestRunner.class)
public class DirSelectionActivityTest {

    @Test
    public void pickedFolderGoesBackToTheCompressDialog() throws Exception {
        // A folder inside the sidebar's default favourite, the downloads folder.
        File dir = new File(AppSettings.downloadPath, "pick");
        // The target sits two levels under the downloads folder, so the picker walk below needs
        // three row clicks to reach it.
        File target = new File(dir, "target");
        assertTrue(target.mkdirs());
        // a.txt exists only to be selected, so the compress menu entry has a file to work on.
        assertTrue(new File(dir, "a.txt").createNewFile());
        ClassicalFragment classical = Desktop.openDesktop(dir);
        MainActivity main = (MainActivity) classical.getActivity();
        BaseFileFragment files = classical.getCurrentFragment();
        files.onItemClick(Desktop.positionOf(files, "a.txt"));
        files.onItemSelected(new ListEntry(R.id.compress, 0));
        AppStart.idle();
        Dialog compress = ShadowDialog.getLatestDialog();
        compress.findViewById(R.id.browse_path).performClick();

        // The browse button starts the picker for a result; the recorded intent is what a real
        // start would carry, so the picker is built from it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, request.intent)
                .setup().get();
        AppStart.idle();
        ListView list = (ListView) picker.findViewById(R.id.list);
        AppStart.clickRow(list, Environment.DIRECTORY_DOWNLOADS);
        AppStart.clickRow(list, "pick");
        AppStart.clickRow(list, "target");
        picker.findViewById(R.id.btn_select).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker is not linked to MainActivity here, so its result is handed over by hand with
        // the same request intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        AppStart.idle();
        // The dialog shows the folder under its sidebar label and resolves it back when it compresses.
        String shown = ((EditText) compress.findViewById(R.id.path_edit)).getText().toString();
        // The shown path starts at the sidebar label rather than the real storage path; the next
        // assert maps it back to the folder made above.
        assertEquals("/" + Environment.DIRECTORY_DOWNLOADS + "/pick/target", shown);
        assertEquals(target.getPath(), FileUtils.resolveRealPath(SidebarManager.getInstance().getSections(), shown));
    }

    @Test
    public void aShareWhosePathHasADollarResolvesBack() {
        // The share's path has a dollar sign, and resolving /host/docs must return that path
        // verbatim with docs appended.
        SideBarItem share = new SideBarItem("smb://host/C$/", "host", true, null);
        assertEquals("smb://host/C$/docs", FileUtils.resolveRealPath(
                Collections.singletonMap("net", Collections.singletonList(share)), "/host/docs"));
    }

    @Test
    public void getContentReturnsThePickedFile() throws Exception {
        File dir = Desktop.makeFolder("content", "photo.jpg", "notes.txt");
        AppStart.setDevice("desktop");
        AppStart.grantRuntimePermissions(RuntimeEnvironment.getApplication());
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        // Resolving through the package manager checks that the manifest routes GET_CONTENT of any
        // type to the picker, as the system would.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(DirSelectionActivity.class.getName(), handler.activityInfo.name);
        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, request).setup().get();
        // Advances the main looper by 100 ms so delayed posts made during start run before the
        // rest of the work is drained.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppStart.idle();
        assertTrue(picker.fragment.getCurrentNode() instanceof ComputerRootFile);

        Desktop.open(picker.fragment, dir);
        BaseFileFragment files = picker.fragment.getCurrentFragment();
        files.onItemClick(Desktop.positionOf(files, "notes.txt"));
        // For GET_CONTENT the confirm button is main_positive, not the folder-select button the
        // compress flow uses.
        picker.findViewById(R.id.main_positive).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the picked file both as the ret_dir_path extra and as the intent's
        // data.
        assertEquals(new File(dir, "notes.txt").getPath(), result.getStringExtra("ret_dir_path"));
        assertNotNull(result.getData());
    }
}
