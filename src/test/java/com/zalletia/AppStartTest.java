/*
 * Robolectric tests of the first launch, the main menu and the about screen. Each test builds the
 * activity, clicks its buttons, and reads the next started intent or the latest dialog from
 * Robolectric's shadows. Because opensLauncher returns true, the base setup does not start the
 * app, so the first test sees a launch on a device where the app never ran.
 */
package com.zalletia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.SoundMeterActivity;
import com.zalletia.record.AboutActivity;
import com.zalletia.record.DownloadCropusActivity;
import com.zalletia.record.EntryForRecordActivity;
import com.zalletia.record.ExportForZipActivity;
import com.zalletia.record.LoadingActivity;
import com.zalletia.record.MainActivity;
import com.zalletia.record.ReverbActivity;
import com.zalletia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, main menu and about. */
public class AppStartTest extends AppTestBase {
    /**
     * These are the four permissions the launcher needs. Granting them lets entry go straight to
     * the main menu, and the refusal test checks that the dialog's request has this many.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected boolean opensLauncher() {
        return true;
    }

    @Test
    public void startShowsTitleCopiesAssetsAndEntersWithPermissions() throws Exception {
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("录音采集 V1.0", ((TextView) screen.findViewById(android.support.coreui.R.id.title)).getText().toString());
        // Setup returns before these files exist, so waitFor polls while idling the main looper.
        waitFor(() -> new File("/data/data/com.data.client.ecloud.record/databases/Province.db").exists()
                && new File("/data/data/com.data.client.ecloud.record/files/assets/task.info").exists());

        // Granting the permissions before the click is what makes entry start MainActivity instead
        // of showing the permission dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        screen.findViewById(R.id.account_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself after starting the menu.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enterWithoutPermissionsShowsDialogThatAsksForThem() {
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(screen).getNextStartedActivity(); // the permission request from onCreate
        screen.findViewById(R.id.account_button).performClick();
        // Null means the click started no activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the count is compared, not which permissions were requested.
        assertEquals(PERMISSIONS.length, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void startLoadsTheCurrentTaskSettings() throws Exception {
        startApp();
        downloadTask("34", "1");
        SharedPreferencesUtils.setSoundMeter(RuntimeEnvironment.getApplication(), 0, 0);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Task 34 stores a sound meter of 45. After it is reset to 0, only a fresh launcher start
        // that reloads the current task's settings brings it back to 45.
        waitFor(() -> SharedPreferencesUtils.getSoundMeter(RuntimeEnvironment.getApplication(), 0) == 45);
    }

    @Test
    public void mainMenuOpensEachScreen() throws Exception {
        startApp();
        SharedPreferencesUtils.setSoundMeter(RuntimeEnvironment.getApplication(), 0, 0);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the sound meter at 0, the start button opens the entry screen; help opens
        // AboutActivity and about_button opens ReverbActivity, as the ids are wired.
        assertEquals(EntryForRecordActivity.class, opened(menu, R.id.start_button));
        assertEquals(DownloadCropusActivity.class, opened(menu, R.id.test_button));
        assertEquals(ExportForZipActivity.class, opened(menu, R.id.export_button));
        assertEquals(AboutActivity.class, opened(menu, R.id.help));
        assertEquals(ReverbActivity.class, opened(menu, R.id.about_button));
        menu.findViewById(R.id.image_more).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());

        // A nonzero sound meter, here 45, sends the start button to the sound meter screen
        // instead.
        SharedPreferencesUtils.setSoundMeter(RuntimeEnvironment.getApplication(), 0, 45);
        assertEquals(SoundMeterActivity.class, opened(menu, R.id.start_button));
    }

    @Test
    public void aboutShowsTheAppAndVersion() throws Exception {
        startApp();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = (TextView) shadowOf(about).getContentView();
        // The about screen's whole content view is one TextView carrying the same title as the
        // launcher.
        assertEquals("录音采集 V1.0", text.getText().toString());
    }

    private static Class<?> opened(Activity from, int button) {
        from.findViewById(button).performClick();
        try {
            // If the click started nothing, getNextStartedActivity gives null and the test fails
            // with an exception; a class name that cannot be loaded becomes an AssertionError.
            return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
