package com.melsavio.filemanager.views;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.AdapterView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.testing.AppStart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test data and the steps the desktop tests share: a folder on the storage, shown in the UI. */
public final class Desktop {

    private Desktop() {
    }

    /** A folder on the external storage; children with a dot are empty files, others folders. */
    public static File makeFolder(String name, String... children) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        for (String child : children) {
            File f = new File(dir, child);
            assertTrue(child.contains(".") ? f.createNewFile() : f.mkdir());
        }
        return dir;
    }

    /** Starts the app on a large screen and shows the folder in the desktop UI. */
    public static ClassicalFragment openDesktop(File dir) throws InterruptedException {
        MainActivity main = AppStart.startFromLauncher("desktop");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();
        open(classical, dir);
        return classical;
    }

    /** Opens the folder the way the sidebar and the crumbs do, through the path navigator. */
    public static void open(final ClassicalFragment classical, final File dir) throws InterruptedException {
        classical.openItem(FileItem.fromPath(dir.getPath()), true);
        waitFor(() -> classical.getCurrentNode() != null && dir.getPath().equals(classical.getCurrentNode().getFullPath())
                && classical.getCurrentFragment() != null && listed(classical).size() == dir.list().length);
    }

    /** The names of the items the current view lists. */
    public static List<String> listed(ClassicalFragment classical) {
        List<String> names = new ArrayList<>();
        AdapterView<?> list = (AdapterView<?>) classical.getCurrentFragment().getListContainer();
        if (list != null && list.getAdapter() instanceof FileListAdapter) {
            for (FileItem item : ((FileListAdapter) list.getAdapter()).getAllItems()) {
                if (!(item instanceof PlaceholderFile)) {
                    names.add(item.getName());
                }
            }
        }
        return names;
    }

    public static int positionOf(BaseFileFragment files, String name) {
        FileListAdapter adapter = (FileListAdapter) ((AdapterView<?>) files.getListContainer()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getAllItems().get(i).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed in " + adapter.getAllItems());
    }

    /** The app starts some of its work on plain threads: waits for it (at most 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
