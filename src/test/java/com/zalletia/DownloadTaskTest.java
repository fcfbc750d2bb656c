/*
 * Robolectric tests of getting a task. Full downloads run through DownloadCropusActivity against
 * the server the base class starts, checking where files land and which settings and next screen
 * follow. Input and network refusals are read from toasts. A cut archive is served by a local
 * HttpServer straight to DownloadCorpus.syncDownloadWhole. Small checks cover NetInfo and
 * UtilsMethod.remove.
 */
package com.zalletia;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.data.client.ecloud.record.R;
import com.sun.net.httpserver.HttpServer;
import com.zalletia.audio.SoundMeterActivity;
import com.zalletia.download.DownLoadListener;
import com.zalletia.download.DownloadCorpus;
import com.zalletia.record.DownloadCropusActivity;
import com.zalletia.record.EntryForRecordActivity;
import com.zalletia.utils.NetInfo;
import com.zalletia.utils.NetWorkStatus;
import com.zalletia.utils.SharedPreferencesUtils;
import com.zalletia.utils.UtilsMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Get a task (DownloadCropusActivity). */
public class DownloadTaskTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Presses the finish dialog's OK once the task's sound meter setting is loaded; returns the screen opened. */
    private static String finishOpens(DownloadCropusActivity screen, int soundMeter) throws Exception {
        // Waiting for the sound meter first makes sure the task's settings are loaded, because the
        // screen that OK opens depends on that setting.
        waitFor(() -> SharedPreferencesUtils.getSoundMeter(app(), 0) == soundMeter);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void downloadUnzipsTaskLoadsSettingsAndStartsRecording() throws Exception {
        // Starting from -1 means the later wait for 0 passes only once task 12's own settings are
        // stored.
        SharedPreferencesUtils.setSoundMeter(app(), 0, -1);
        DownloadCropusActivity screen = downloadTask("12", "2");
        // Group files land in the task's external folder and the settings and form page in its
        // config folder; the id is kept as T plus four digits.
        assertTrue(new File(taskDir(12), "gcp/G0002.gcp").isFile());
        assertTrue(new File(configDir(12), "task.info").isFile());
        assertTrue(new File(configDir(12), "form.html").isFile());
        assertEquals("T0012", SharedPreferencesUtils.getTaskIdStr(app(), 0));
        // Task 12 has sound meter 0, so OK opens the entry screen, with upload percent 50 and wav
        // encoding.
        assertEquals(EntryForRecordActivity.class.getName(), finishOpens(screen, 0));
        assertEquals(50, SharedPreferencesUtils.getTaskUploadPercent(app(), 0));
        assertEquals("wav", SharedPreferencesUtils.getTaskEncode(app(), 0));

        // A second download makes task 34 current: its sound meter of 45 opens the sound meter
        // screen, and its upload percent of 100 replaces 50.
        screen = downloadTask("34", "1");
        assertEquals(SoundMeterActivity.class.getName(), finishOpens(screen, 45));
        assertEquals(100, SharedPreferencesUtils.getTaskUploadPercent(app(), 0));
    }

    @Test
    public void downloadFetchesGroupsFromStartToEnd() throws Exception {
        DownloadCropusActivity screen = Robolectric.buildActivity(DownloadCropusActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.taskid_define_edt)).setText("12");
        ((EditText) screen.findViewById(R.id.start_group_edit)).setText("1");
        ((EditText) screen.findViewById(R.id.end_group_edit)).setText("2");
        screen.findViewById(R.id.sign_button).performClick();
        // appIdle is part of the wait, so both group files are checked only after every download
        // thread has ended.
        waitFor(() -> new File(configDir(12), "task.info").isFile() && appIdle());
        assertTrue(new File(taskDir(12), "gcp/G0001.gcp").isFile());
        assertTrue(new File(taskDir(12), "gcp/G0002.gcp").isFile());
    }

    @Test
    public void okButtonStoresTaskIdAndMakesItCurrent() {
        DownloadCropusActivity screen = Robolectric.buildActivity(DownloadCropusActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.taskid_define_edt)).setText("56");
        // The OK button next to the id box stores the id without downloading.
        screen.findViewById(R.id.taskid_ok_btn).performClick();
        assertEquals(56, SharedPreferencesUtils.getTaskId(app(), 0));
        assertEquals("T0056", SharedPreferencesUtils.getTaskIdStr(app(), 0));
        // The newest stored id fills the task id box of the next download screen.
        screen = Robolectric.buildActivity(DownloadCropusActivity.class).setup().get();
        assertEquals("56", ((EditText) screen.findViewById(R.id.taskid_define_edt)).getText().toString());
    }

    /** Starts a download of task and group from a fresh screen. */
    private static DownloadCropusActivity download(String task, String group) {
        // Unlike downloadTask, this does not wait for the finish dialog, so the refusal tests read
        // the toast straight after the click.
        DownloadCropusActivity screen = Robolectric.buildActivity(DownloadCropusActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.taskid_define_edt)).setText(task);
        ((EditText) screen.findViewById(R.id.start_group_edit)).setText(group);
        screen.findViewById(R.id.sign_button).performClick();
        return screen;
    }

    @Test
    public void emptyTaskIdIsRefused() {
        DownloadCropusActivity screen = download("", "1");
        assertEquals(screen.getString(R.string.empty_taskid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStartGroupIsRefused() {
        DownloadCropusActivity screen = download("12", "");
        assertEquals(screen.getString(R.string.empty_start_groupid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownGroupShowsNotFound() throws Exception {
        DownloadCropusActivity screen = download("12", "99");
        final String expected = screen.getString(R.string.the_groupid_not) + screen.getString(R.string.corpus_file);
        // The test waits because the answer comes back from the server; the expected toast joins
        // two string resources.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the sign button is enabled again.
        assertTrue(screen.findViewById(R.id.sign_button).isEnabled());
    }

    @Test
    public void noNetworkShowsNetError() {
        // A null active network gives the error toast right after the click, with no wait.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadCropusActivity screen = download("12", "1");
        assertEquals(screen.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archiveThatFailsToExtractIsReportedAsError() throws Exception {
        // Builds a zip whose one task.info entry holds 4000 bytes, then keeps only the first 100
        // bytes of the archive.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("task.info"));
            for (int i = 0; i < 4000; i++) {
                out.write(i * 7919 % 251);
            }
        }
        byte[] cut = Arrays.copyOf(zip.toByteArray(), 100); // the download broke off
        // Port 0 picks a free port; every path answers with the cut bytes and their true length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, cut.length);
            ex.getResponseBody().write(cut);
            ex.close();
        });
        server.start();
        File saved = new File(configDir(12), "12.zip");
        // An array is used so the anonymous listener can store the error code.
        int[] error = {0};
        try {
            // The call runs synchronously, so the asserts below see its final state.
            DownloadCorpus.syncDownloadWhole("http://127.0.0.1:" + server.getAddress().getPort() + "/", saved.getPath(), new DownLoadListener() {
                public void onError(int code) {
                    error[0] = code;
                }

                public void onProgress(long pos, long length) {
                }
            });
        } finally {
            // The server is stopped in finally so it ends even when the download throws.
            server.stop(0);
        }
        // A failed extraction leaves no archive behind and reports error code -1.
        assertFalse(saved.exists());
        assertEquals(-1, error[0]);
    }

    @Test
    public void wifiIsReportedAsWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the platform names it
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // A connected wifi network must map to the wifi status constant.
        assertEquals(NetWorkStatus.STATUS_NETWORK_TYPE_WIFI, NetInfo.getNetWorkType(app()));
    }

    @Test
    public void removeKeepsTextWithoutComma() {
        // Commas are dropped, and text without one comes back unchanged.
        assertEquals("ab", UtilsMethod.remove("a,b"));
        assertEquals("ab", UtilsMethod.remove("ab"));
    }
}
