/*
 * Robolectric tests of app start-up as a user meets it. AppStart.startFromLauncher brings up
 * MainActivity for a given device kind, and each test then checks which fragment is current, the
 * mode tabs at the head of container_root, saved preferences or dialogs. The permission tests
 * build MainActivity without granting first and answer its request by hand, and the splash test
 * seeds the banner files before SplashActivity is built and then advances the main looper's clock.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.views.Desktop;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.television.fragment.FragmentTelevision;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start path: launcher entry, splash, permissions, MainActivity picks the UI by device. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void launcherStartShowsPhoneUiWithModeTabs() {
        MainActivity main = AppStart.startFromLauncher("phone");

        assertTrue(main.getCurrentFragment() instanceof FragmentPhone);
        assertEquals(3, main.displayMode.getCurrentType());
        assertNotNull(main.getCurrentFragment().getView().findViewById(R.id.phone_toolbar_container));
        LinearLayout tabs = tabs(main);
        assertEquals(3, tabs.getChildCount()); // phone, separator, classical
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void largeScreenStartShowsClassicalUi() throws InterruptedException {
        MainActivity main = AppStart.startFromLauncher("desktop");

        assertTrue(main.getCurrentFragment() instanceof ClassicalFragment);
        assertSame(main.getCurrentFragment(), main.fragment);
        // On a large screen container_root stays empty: no mode tabs are added.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.container_root)).getChildCount());
        // The classical fragment reaches the computer root later, so the test polls rather than
        // asserting at once.
        Desktop.waitFor(() -> ((ClassicalFragment) main.fragment).getCurrentNode() instanceof ComputerRootFile);
    }

    @Test
    public void televisionStartShowsTvUiAndSwitchesToClassicAndBack() {
        MainActivity main = AppStart.startFromLauncher("tv");

        assertTrue(main.getCurrentFragment() instanceof FragmentTelevision);
        assertEquals(4, main.displayMode.getCurrentType());
        // Under the TV UI main.fragment stays null while getCurrentFragment returns the TV
        // fragment; in the classical starts both point at one fragment.
        assertNull(main.fragment);

        // The two switch buttons live in different layouts, each found only while its UI is
        // current; idling lets each swap finish before the next lookup.
        main.findViewById(R.id.tv_home_mode_switch).performClick();
        AppStart.idle();
        assertTrue(main.getCurrentFragment() instanceof ClassicalFragment);
        main.findViewById(R.id.classical_home_mode_switch).performClick();
        AppStart.idle();
        assertTrue(main.getCurrentFragment() instanceof FragmentTelevision);
    }

    @Test
    public void modeTabSwitchesUiAndNextStartKeepsIt() {
        MainActivity main = AppStart.startFromLauncher("phone");
        // Child 2 is the classical tab, in the phone, separator, classical order checked above.
        tabs(main).getChildAt(2).performClick();
        AppStart.idle();

        assertTrue(main.getCurrentFragment() instanceof ClassicalFragment);
        assertSame(main.getCurrentFragment(), main.fragment);
        // The default of -1 makes a missing key fail the check, so the tab click must have written
        // it.
        assertEquals(1, PreferenceUtils.getIntOrDefault(main, "FRAGMENT_TYPE_KEY", -1));

        // The first activity is torn down so the second start is a fresh one that can only learn
        // the choice from the saved preference.
        AppStart.controller.pause().stop().destroy();
        MainActivity again = AppStart.startFromLauncher("phone");
        assertTrue(again.getCurrentFragment() instanceof ClassicalFragment);
    }

    @Test
    public void switchModeDialogHidesTabs() {
        MainActivity main = AppStart.startFromLauncher("phone");
        LinearLayout tabs = tabs(main);
        // The switch_mode_button inside the classical tab opens a confirm dialog instead of
        // switching; its hide button hides the whole tab strip and clears the switch-view setting.
        tabs.getChildAt(2).findViewById(R.id.switch_mode_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.phone_mode_change_tips),
                ((TextView) dialog.findViewById(R.id.dialog_confirm_msg)).getText().toString());
        dialog.findViewById(R.id.hide).performClick();

        assertEquals(View.GONE, tabs.getVisibility());
        assertFalse(AppSettings.isSwitchView());
    }

    @Test
    public void firstPhoneStartOffersHomeShortcut() {
        MainActivity main = AppStart.startFromLauncher("phone");
        Dialog offer = ShadowDialog.getLatestDialog();
        // The button with id clear_smb is the one that accepts the shortcut offer here.
        offer.findViewById(R.id.clear_smb).performClick();

        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        // The pinned shortcut targets SplashActivity, so a start from it goes through the splash
        // like a launcher start.
        assertEquals(SplashActivity.class.getName(),
                shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
        // The default is true, so only a stored false passes: the offer is marked as done and not
        // shown again.
        assertFalse(PreferenceUtils.getBooleanOrDefault(main, "is:need:install:shortcut", true));
    }

    @Test
    public void backTwiceAtHomeExits() {
        MainActivity main = AppStart.startFromLauncher("phone");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press only shows the confirm_exit toast; the second, with no time advanced in
        // between, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionsAskedThenGrantedShowUi() {
        ActivityController<MainActivity> c = startUngranted();
        MainActivity main = c.get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        assertFalse(AppStart.uiShown(main));

        // Permissions are granted in the runtime before the callback, so any check the activity
        // makes after the result sees them granted.
        AppStart.grantRuntimePermissions(RuntimeEnvironment.getApplication());
        // One result per asked permission, as results() builds them.
        main.onRequestPermissionsResult(10, asked, results(asked.length, PackageManager.PERMISSION_GRANTED));
        AppStart.idle();
        assertTrue(AppStart.uiShown(main));
    }

    @Test
    public void deniedPermissionOffersSettingsAndFinishesOnDismiss() {
        MainActivity main = startUngranted().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(10, asked, results(asked.length, PackageManager.PERMISSION_DENIED));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_need),
                ((TextView) dialog.findViewById(R.id.dialog_confirm_msg)).getText().toString());
        assertFalse(AppStart.uiShown(main));
        // Dismissing the settings offer without acting on it is what ends the activity.
        dialog.dismiss();
        AppStart.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashBannerCountsDownThenOpensMain() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Seeds an enabled banner config and, below, a cached 8 by 8 PNG, so the splash finds a
        // banner to show.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "promote_info_#_3.config"))) {
            out.write("{\"enable\":true,\"link\":\"http://127.0.0.1/promo\",\"img\":\"/banner/b.png\",\"tvimg\":\"/banner/t.png\"}".getBytes("UTF-8"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "banner_img"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppStart.setDevice("phone");
        Intent launch = AppStart.resolveEntry(RuntimeEnvironment.getApplication(), Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertNotNull(splash.mBannerBg.getDrawable());
        // After 3 s of clock the count reads 1 and nothing is started yet; one more second brings
        // the MainActivity start, so the splash hands over between 3 and 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1", splash.mBannerCloseCount.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Builds MainActivity for a phone without granting permissions first, so start-up has to ask
     * for them.
     */
    private static ActivityController<MainActivity> startUngranted() {
        AppStart.setDevice("phone");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.idle();
        return c;
    }

    private static int[] results(int n, int value) {
        int[] r = new int[n];
        java.util.Arrays.fill(r, value);
        return r;
    }

    private static LinearLayout tabs(MainActivity main) {
        // The tab strip is the first child of container_root.
        return (LinearLayout) ((LinearLayout) main.findViewById(R.id.container_root)).getChildAt(0);
    }
}
