/*
 * Tests uploading on ExportForZipActivity against the server, always through the row of group
 * G0001 of task 34. startWithTakes downloads the task, writes the group's info.txt from saved form
 * content, and creates encrypted takes with makeTake. The tests then check a full upload with what
 * the server received and the local cleanup, a refusal for too few takes, a lost network, and a
 * group with no takes. makeTake and writeWav are also used by RedoListTest.
 */
package com.zalletia;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.record.ExportForZipActivity;
import com.zalletia.utils.Driver;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading a group's takes and info file from the upload screen. */
public class UploadTest extends AppTestBase {
    private final File group = new File(taskDir(34), "G0001");

    @Test
    public void uploadsInfoAndTakesThenDisablesFinishedGroup() throws Exception {
        startWithTakes("T0034G00010001", "T0034G00010002");
        ExportForZipActivity screen = Robolectric.buildActivity(ExportForZipActivity.class).setup().get();
        // The second number follows the takes made: 0/2 here, and 0/0 for the group with no takes.
        View row = RecordListTest.row(screen, R.id.zip_list_result, "G0001");
        assertEquals("进度：0/2", ((TextView) row.findViewById(R.id.progress)).getText().toString());
        // The bytes are read now because the upload removes this file, as asserted further down.
        byte[] take = Files.readAllBytes(new File(group, "wav/T0034G00010001.wav.enc").toPath());

        row.findViewById(R.id.zip_upload_checkbox).performClick();
        // a complete group is not asked about as one with few takes
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(screen.getString(R.string.dialog_upload_message).equals(shadowOf(latest).getMessage().toString()));
        // The server files uploads sent with formal=true under <task>/data and others under
        // <task>/check. Finding them here shows the app sent them as formal.
        File received = new File(StandInServer.uploadDir, "T0034/data");
        // These names mark each finished file, so their presence means both takes and the info
        // file went through.
        waitFor(() -> new File(group, "wav/T0034G00010001.wav.enc.uploaded").exists()
                && new File(group, "wav/T0034G00010002.wav.enc.uploaded").exists()
                && new File(group, "T0034G0001info.upload").exists());
        // The server saves the body as it came, so equal bytes show the take was sent unchanged.
        assertArrayEquals(take, Files.readAllBytes(new File(received, "T0034G00010001.wav.enc").toPath()));
        assertTrue(new File(received, "T0034G00010002.wav.enc").exists());
        // The server gets the group's info under a task-and-group name, holding the form content
        // saved in startWithTakes.
        assertEquals("form content", new String(Files.readAllBytes(new File(received, "T0034G0001info.txt").toPath()), "UTF-8"));
        assertFalse(new File(group, "wav/T0034G00010001.wav.enc").exists());

        String finished = screen.getString(R.string.status_finish);
        // The button text changes only after the upload finishes, so this waits. startButton looks
        // the row up again on each call.
        waitFor(() -> finished.equals(startButton(screen).getText().toString()));
        assertFalse(startButton(screen).isEnabled());
    }

    @Test
    public void tooFewTakesAreRefusedByUploadPercent() throws Exception {
        startWithTakes("T0034G00010001");
        ExportForZipActivity screen = Robolectric.buildActivity(ExportForZipActivity.class).setup().get();
        RecordListTest.row(screen, R.id.zip_list_result, "G0001").findViewById(R.id.zip_upload_checkbox).performClick();
        // task 34 asks for 100% of its 2 sentences
        assertEquals(screen.getString(R.string.upload_dialog_tip, "100%"), ShadowToast.getTextOfLatestToast());
        // Nothing was sent or prepared: the take stays, and no T0034G0001info.txt is made locally.
        assertTrue(new File(group, "wav/T0034G00010001.wav.enc").exists());
        assertFalse(new File(group, "T0034G0001info.txt").exists());
    }

    @Test
    public void lostNetworkEndsTheUploadAndFreesTheScreen() throws Exception {
        startWithTakes("T0034G00010001", "T0034G00010002");
        ExportForZipActivity screen = Robolectric.buildActivity(ExportForZipActivity.class).setup().get();
        // With no active network the app sees itself offline before the click.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startButton(screen).performClick();
        waitFor(AppTestBase::appIdle);
        // The latest dialog must exist or this throws. It being closed shows the screen was
        // released without uploading anything.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(group, "wav/T0034G00010001.wav.enc").exists());
    }

    @Test
    public void groupWithFormButNoTakesIsListed() throws Exception {
        startWithTakes();
        ExportForZipActivity screen = Robolectric.buildActivity(ExportForZipActivity.class).setup().get();
        View row = RecordListTest.row(screen, R.id.zip_list_result, "G0001");
        assertEquals("进度：0/0", ((TextView) row.findViewById(R.id.progress)).getText().toString());
    }

    /**
     * row throws the checked InterruptedException, which is wrapped here so the method can be
     * called inside waitFor lambdas.
     */
    private static Button startButton(ExportForZipActivity screen) {
        try {
            return (Button) RecordListTest.row(screen, R.id.zip_list_result, "G0001").findViewById(R.id.zip_upload_checkbox);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Task 34 current, its group 1 holding the form's info.txt and the given encrypted takes. */
    private void startWithTakes(String... takes) throws Exception {
        downloadTask("34", "1");
        Context app = RuntimeEnvironment.getApplication();
        // The form content must be saved before writeRecordInfo, which writes it into info.txt, as
        // the upload test's "form content" check shows.
        SharedPreferencesUtils.setHtml5Content(app, 0, "form content");
        FileUtils.writeRecordInfo(app, new File(group, "info.txt").getPath());
        for (String take : takes) {
            makeTake(group, take);
        }
    }

    /** A 2 s 16 kHz mono WAV tone, encrypted by the app's Driver into wav/<name>.wav.enc. */
    static File makeTake(File groupDir, String name) throws IOException {
        File wav = new File(groupDir, "wav/" + name + ".wav");
        wav.getParentFile().mkdirs();
        writeWav(wav, 2);
        File enc = new File(wav.getPath() + ".enc");
        // Driver.encrypt returns 0 on success. Any other value fails the helper at once rather
        // than leaving a broken take.
        assertEquals(0, Driver.encrypt(wav.getPath(), enc.getPath()));
        // Only the .enc file stays, so the group holds just the encrypted take.
        wav.delete();
        return enc;
    }

    /** A tone as the microphone gives it (16 kHz 16-bit mono), made a WAV by the app's FileUtils. */
    static void writeWav(File file, int seconds) throws IOException {
        // 16000 samples a second at 2 bytes each gives 32000 bytes per second.
        byte[] pcm = new byte[32000 * seconds];
        for (int i = 0; i < pcm.length / 2; i++) {
            // 440 Hz sine of amplitude 8000. For i = 1, sin(2π·440/16000) ≈ 0.172, so s = 1376.
            int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Little-endian: 1376 = 0x0560, giving bytes 0x60 then 0x05.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File raw = new File(file.getPath() + ".raw");
        Files.write(raw.toPath(), pcm);
        FileUtils.rawConvertToWave(RuntimeEnvironment.getApplication(), 1024, raw.getPath(), 16000, file.getPath());
        // The raw PCM file is deleted once converted, leaving only the WAV.
        raw.delete();
    }
}
