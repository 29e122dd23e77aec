/*
 * Robolectric tests of file previews in the desktop UI for images, PDF, Word documents, text in
 * three encodings, files with no specific previewer, and the separate preview activity. Each test
 * writes its files into a folder made by Desktop and opens it. previewOf then selects a file,
 * sends a Space key-up to the list and returns the pager inside the newest popup window.
 * currentPage unwraps the adapter's current page to the previewer view itself, whose content is
 * awaited with Desktop.waitFor, which fails on timeout. The helpers build the test files at run
 * time with ImageIO, PDFBox and a class-path resource.
 */
package com.melsavio.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.filemanager.activities.PreviewActivity;
import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filepreview.docFileViewer.DocFileView;
import com.melsavio.filepreview.pdfviewer.PhxPdfView;
import com.melsavio.filepreview.zoom.ZoomImageView;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

/**
 * The inline preview of the desktop UI: a file is selected in the list and Space opens the
 * preview pager over the window.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void pngPreviewZoomsOnDoubleTap() throws Exception {
        File dir = Desktop.makeFolder("png");
        // 80 × 60 pixels: wider than tall, with two coloured halves.
        writePng(new File(dir, "photo.png"), 80, 60);
        ClassicalFragment classical = Desktop.openDesktop(dir);

        PPreviewViewPager pager = previewOf(classical, "photo.png");
        final ZoomImageView image = (ZoomImageView) currentPage(pager);
        // The image arrives after the page is shown; the starting scale is read only once it is
        // there.
        Desktop.waitFor(() -> image.getDrawable() != null);
        float fit = scaleOf(image);
        doubleTap(image);
        // Passes only if the horizontal scale grows past the starting one within the wait.
        Desktop.waitFor(() -> scaleOf(image) > fit);
    }

    @Test
    public void pdfPreviewShowsPageCountAndARenderedPage() throws Exception {
        File dir = Desktop.makeFolder("pdf");
        // Two A6 pages, so the indicator reads 1/2 and the rendered page is taller than wide.
        writePdf(new File(dir, "two.pdf"), 2);
        ClassicalFragment classical = Desktop.openDesktop(dir);

        final PhxPdfView pdf = (PhxPdfView) currentPage(previewOf(classical, "two.pdf"));
        // pageImage is null until the page pager exists, hence the null check before reading its
        // drawable.
        Desktop.waitFor(() -> pageImage(pdf) != null && pageImage(pdf).getDrawable() != null);
        TextView indicator = (TextView) pdf.findViewById(com.melsavio.filepreview.R.id.page_indicator);
        assertEquals("1/2", indicator.getText().toString());
        Bitmap page = ((BitmapDrawable) pageImage(pdf).getDrawable()).getBitmap();
        // A6 is portrait, so a correct render has a height greater than its width.
        assertTrue(page.getWidth() > 0 && page.getHeight() > page.getWidth());
    }

    @Test
    public void docPreviewShowsTheDocumentText() throws Exception {
        File dir = Desktop.makeFolder("doc");
        // sample.doc is a class-path resource beside this class; the text awaited below must be in
        // it.
        copyResource("sample.doc", new File(dir, "sample.doc"));
        ClassicalFragment classical = Desktop.openDesktop(dir);

        DocFileView doc = (DocFileView) currentPage(previewOf(classical, "sample.doc"));
        // The document text sits in the previewer's first child.
        final TextView text = (TextView) doc.getChildAt(0);
        Desktop.waitFor(() -> text.getText().toString().contains("Preview test document"));
    }

    @Test
    public void textIsDecodedInItsEncoding() throws Exception {
        // A line of CJK text, repeated eight times below for the GBK file.
        String chinese = "\u6587\u4ef6\u7ba1\u7406\u5668\u9884\u89c8\u6d4b\u8bd5\uff1a\u8fd9\u662f\u4e00\u4e2a"
                + "\u7528\u56fd\u6807\u7f16\u7801\u4fdd\u5b58\u7684\u6587\u672c\u6587\u4ef6\u3002\n";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            text.append(chinese);
        }
        // Accented Latin letters, whose bytes differ between windows-1252 and UTF-16LE.
        String western = "Caf\u00e9 na\u00efve r\u00e9sum\u00e9, cr\u00e8me br\u00fbl\u00e9e \u00e0 la fran\u00e7aise.\n";
        // name, text, encoding (UTF-16 little-endian after its byte order mark, as Windows saves it)
        String[][] files = {{"gbk.txt", text.toString(), "GBK"}, {"latin.txt", western, "windows-1252"},
                {"unicode.txt", western, "UTF-16LE"}};
        File dir = Desktop.makeFolder("encodings");
        for (String[] file : files) {
            FileOutputStream out = new FileOutputStream(new File(dir, file[0]));
            // getBytes with UTF-16LE writes no byte order mark, so the two mark bytes are written
            // first by hand.
            if (file[2].equals("UTF-16LE")) {
                out.write(new byte[] {(byte) 0xFF, (byte) 0xFE});
            }
            out.write(file[1].getBytes(file[2]));
            out.close();
        }
        ClassicalFragment classical = Desktop.openDesktop(dir);

        // Each file is previewed on its own, in the order the files were written.
        for (String[] file : files) {
            DocFileView view = (DocFileView) currentPage(previewOf(classical, file[0]));
            final TextView shown = (TextView) view.getChildAt(0);
            Desktop.waitFor(() -> shown.getText().length() > 0);
            // The file name is the failure message, so a mismatch names the encoding that went
            // wrong.
            assertEquals(file[0], file[1], shown.getText().toString());
            // Closes this preview so the next file's Space press starts with no preview popup
            // open.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        }
    }

    @Test
    public void aFileWithoutPreviewerShowsTheNormalPreview() throws Exception {
        File dir = Desktop.makeFolder("mixed");
        // The PNG has an image previewer; the 1234 zero bytes of b.bin have no previewer of their
        // own.
        writePng(new File(dir, "a.png"), 20, 20);
        FileOutputStream out = new FileOutputStream(new File(dir, "b.bin"));
        out.write(new byte[1234]);
        out.close();
        ClassicalFragment classical = Desktop.openDesktop(dir);

        // A click on the first file, Ctrl+click on the second: the preview pages through both.
        BaseFileFragment files = classical.getCurrentFragment();
        // A plain click selects only a.png.
        files.onItemClick(Desktop.positionOf(files, "a.png"));
        // Adds b.bin to the selection and presses Space; the pager opens on a.png at index 0.
        PPreviewViewPager pager = previewOf(classical, "b.bin", false);
        View popup = pager.getRootView();
        popup.findViewById(R.id.next).performClick();
        // Advances the main looper a second so the page change started by the next button can
        // finish, then drains the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.idle();
        assertEquals(1, pager.getCurrentItem());
        NormalPreview normal = (NormalPreview) currentPage(pager);
        // The generic preview still names the file it stands for.
        assertEquals("b.bin", ((TextView) normal.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void previewActivityPagesToTheNextFile() throws Exception {
        File dir = Desktop.makeFolder("paging");
        // Two PNGs in the folder, so the activity's caption counts 1/2 and then 2/2.
        writePng(new File(dir, "first.png"), 30, 20);
        writePng(new File(dir, "second.png"), 20, 30);
        ClassicalFragment classical = Desktop.openDesktop(dir);
        BaseFileFragment files = classical.getCurrentFragment();
        files.onItemClick(Desktop.positionOf(files, "first.png"));

        // With the desktop plugin, the preview opens in its own activity (BaseFileFragment.togglePreview).
        assertTrue(classical.navigationState.prepareSelection());
        IntentHelper.openPreviewActivity(classical.getActivity());
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand.
        Intent started = shadowOf(classical.getActivity()).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        AppStart.idle();
        TextView desc = (TextView) preview.findViewById(R.id.preview_desc);
        // The caption is the name followed by the 1-based position and the total.
        assertEquals("first.png (1/2)", desc.getText().toString());

        preview.findViewById(R.id.next).performClick();
        AppStart.idle();
        assertEquals("second.png (2/2)", desc.getText().toString());
        PPreviewViewPager pager = (PPreviewViewPager) preview.findViewById(R.id.preview_container);
        assertEquals(1, pager.getCurrentItem());
        // The second page is also shown by the image previewer.
        assertTrue(currentPage(pager) instanceof ZoomImageView);
    }

    static PPreviewViewPager previewOf(ClassicalFragment classical, String name) {
        return previewOf(classical, name, true);
    }

    /** Selects the file in the current list (alone, or added to the selection) and presses Space. */
    static PPreviewViewPager previewOf(ClassicalFragment classical, String name, boolean alone) {
        BaseFileFragment files = classical.getCurrentFragment();
        AdapterView<?> list = (AdapterView<?>) files.getListContainer();
        // alone replaces the selection with this file; otherwise the file is added to it, as a
        // Ctrl+click would.
        if (alone) {
            files.onItemClick(Desktop.positionOf(files, name));
        } else {
            files.toggleItemSelection(Desktop.positionOf(files, name));
        }
        // Sends only the Space key-up, straight to the list container, with no key-down before it.
        list.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        AppStart.idle();
        // The application's newest popup window is taken to be the preview.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return (PPreviewViewPager) popup.getContentView().findViewById(R.id.preview_container);
    }

    /** The preview view of the page the pager shows. */
    static View currentPage(PPreviewViewPager pager) {
        // The adapter's current view wraps the previewer; its first child is the previewer itself.
        View page = ((PreviewPagerAdapter) pager.getAdapter()).getCurrentView();
        assertNotNull(page);
        return ((ViewGroup) page).getChildAt(0);
    }

    static ImageView pageImage(PhxPdfView pdf) {
        // The first ViewPager child holds the pages; null is returned while there is none yet.
        for (int i = 0; i < pdf.getChildCount(); i++) {
            if (pdf.getChildAt(i) instanceof ViewPager) {
                ViewPager pages = (ViewPager) pdf.getChildAt(i);
                // Page views are tagged with their index, so the image of the shown page is found
                // by the current item number.
                return (ImageView) pages.findViewWithTag(pages.getCurrentItem());
            }
        }
        return null;
    }

    static void writePdf(File file, int pages) throws Exception {
        // The PDFBox Android port is initialised with the application context before any document
        // is built.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            // Blank A6 portrait pages.
            document.addPage(new PDPage(PDRectangle.A6));
        }
        document.save(file);
        document.close();
    }

    static void copyResource(String name, File target) throws Exception {
        // Resolved relative to this class's package; if the resource is missing the stream is null
        // and the assert fails with its name.
        InputStream in = PreviewTest.class.getResourceAsStream(name);
        assertNotNull(name, in);
        FileOutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[4096];
        int read;
        // Copies 4096-byte chunks until read returns -1 at the end of the stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }

    static float scaleOf(ZoomImageView image) {
        float[] values = new float[9];
        Matrix matrix = image.getImageMatrix();
        matrix.getValues(values);
        // MSCALE_X of the 3 × 3 image matrix is the horizontal scale; without rotation it equals
        // the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    static void doubleTap(View view) {
        // Taps the centre, e.g. (50, 25) for a 100 × 50 view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps whose downs are 100 ms apart, each released 30 ms after its down, close enough
        // to count as a double tap.
        for (long down : new long[]{t, t + 100}) {
            // Meta state 0: no modifier keys held.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Lets the zoom set off by the gesture run before the caller polls the scale.
        AppStart.idle();
    }

    static void writePng(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns left of width / 2 get the first colour and the rest the second: for
                // width 80, that is columns 0–39 and 40–79.
                image.setRGB(x, y, x < width / 2 ? 0x3366CC : 0xFFCC00);
            }
        }
        // ImageIO.write returns false when no PNG writer is available, and the assert catches
        // that.
        assertTrue(ImageIO.write(image, "png", file));
    }
}
