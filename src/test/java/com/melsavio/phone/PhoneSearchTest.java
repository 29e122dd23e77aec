/*
 * Drives a search from the phone home page in a Robolectric run. Three files are written under the
 * storage root, "report" is typed into the search box and submitted, and the test pumps the app
 * until the result line reports the search finished. It then checks the count, the rows shown for
 * both matching names, the absence of the third name, and that the cancel button makes the home
 * controller show its home list again.
 */
package com.melsavio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A search typed into the home page's search box finds files by name under the storage; its
 * button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSearchTest {

    @Test
    public void searchFromHomeFindsFilesByName() throws Exception {
        // Two of the three names contain "report": one with a capital R and one in a nested
        // folder. The expected count of 2 therefore needs a match that ignores case and a search
        // that goes down into subfolders, while other.mp3 must not match.
        write(new File(AppSettings.storageRoot, "Documents/Quarterly-Report.txt"));
        write(new File(AppSettings.storageRoot, "Music/old/report.mp3"));
        write(new File(AppSettings.storageRoot, "Music/other.mp3"));
        MainActivity main = AppStart.startFromLauncher("phone");

        main.findViewById(R.id.phone_home_page_search).performClick();
        EditText box = (EditText) main.findViewById(R.id.phone_home_page_text_search2);
        box.setText("report");
        // Calling onEditorAction with IME_ACTION_DONE does what the keyboard's Done key does;
        // setText alone only fills the box.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);

        TextView info = (TextView) main.findViewById(R.id.search_result_content);
        // The search runs beside the main thread, so one idle may not show its result. The loop
        // idles up to 100 rounds and looks the view up again each time, since it may not exist
        // until the result page is shown.
        for (int i = 0; i < 100 && (info == null || !info.getText().toString().contains("finished")); i++) {
            AppStart.idle();
            info = (TextView) main.findViewById(R.id.search_result_content);
        }
        assertEquals("Search for \"report\" finished, found 2 items", info.getText().toString());
        // The assertion messages print the whole list of shown texts, so a failure shows what the
        // result list held.
        List<String> shown = AppStart.texts(main.findViewById(R.id.content_recycler));
        assertTrue(shown.toString(), shown.contains("Quarterly-Report.txt"));
        assertTrue(shown.toString(), shown.contains("report.mp3"));
        assertTrue(shown.toString(), !shown.contains("other.mp3"));

        // The finished search's button closes it and goes back to the home page.
        main.findViewById(R.id.search_cancel_button).performClick();
        // The idle lets the close take effect before the home controller's current item is
        // checked.
        AppStart.idle();
        assertTrue(main.getHomeController().getCurrentItem() instanceof HomeListLoader);
    }

    /**
     * Creates any missing parent folders, then writes the file's own name as its content.
     */
    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(file.getName().getBytes());
        out.close();
    }
}
