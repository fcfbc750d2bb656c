/*
 * Tests the update check that LoadingActivity runs on launch, steered through the server's static
 * versionCode and versionName. The server reports these in RecorderVersion.xml and packs them into
 * the apk it serves. The first test raises the version to 2.0 and follows the app through the
 * offer dialog, the download, the install-permission request and opening the package. The second
 * keeps version 1 and expects no dialog. restoreVersion resets the fields after every test because
 * they outlive it.
 */
package com.zalletia;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.zalletia.config.UiConfig;
import com.zalletia.record.LoadingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipFile;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check, started by LoadingActivity. */
public class UpdateCheckTest extends AppTestBase {

    @Override
    protected boolean opensLauncher() {
        return true;
    }

    /**
     * The fields are static and read by the server thread on every request. Leaving 2.0 in place
     * would make later launcher tests see an update.
     */
    @After
    public void restoreVersion() {
        StandInServer.versionCode = 1;
        StandInServer.versionName = "1.0";
    }

    @Test
    public void newerVersionOffersDownloadAndOpensApk() throws Exception {
        // This must be set before the activity is built, because the check starts during setup().
        StandInServer.versionCode = 2;
        StandInServer.versionName = "2.0";
        // UiConfig fixed its folder in the JVM's first test; the FileProvider reads this test's storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(UiConfig.FILE_DATA_ROOT_PATH).getParentFile().toPath());
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The type check is needed because ShadowDialog.getLatestDialog may return some other
        // dialog first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The permission is denied before the click, so the app goes down its ask-first path.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Without the install permission it asks for it first (result 10023) ...
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // get... consumes the recorded start. The same intent is handed back below as the result's
        // request.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The file name comes from the URL the server puts in its XML, "Recorder-" plus
        // versionName plus ".apk". It is joined without a separator, so FILE_DATA_ROOT_PATH must
        // end with one.
        File apk = new File(UiConfig.FILE_DATA_ROOT_PATH + "Recorder-2.0.apk");
        // The server's package is a zip holding version.properties. Finding versionCode 2 shows
        // the saved file is the new download and not an older file of the same name.
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("version.properties"))) {
            Properties p = new Properties();
            p.load(in);
            assertEquals("2", p.getProperty("versionCode"));
        }

        // ... and opens the package once it is granted.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);
        // The app gets the settings result with the permission now granted, which is what lets it
        // go on to open the package.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertTrue(open.getData().toString().endsWith("/Recorder-2.0.apk"));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The check answers well within this time here (the newer-version dialog shows during setup).
        final long end = System.currentTimeMillis() + 2000;
        // The test waits on wall-clock time only, so it passes as long as no dialog of any kind
        // appears within 2 s.
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
