/*
 * Runs RecordingActivity end to end with a fake microphone. open downloads task 12, stores the
 * form content, marks G0002 current and waits until the screen shows sentence 1 of 3. hold
 * installs a Mic as the AudioRecord source, presses record_btn, waits until enough samples have
 * been read, then releases the button. Mic paces its samples to wall-clock time at 16 kHz, so the
 * recorder's timing sees real durations; it can add a synthetic voice and one clipped sample.
 * Other tests cover navigation, playback from a decrypted temp file, text to speech, the task
 * font, back while recording, and direct calls to the VAD, decibel, wave and WAV helpers.
 */
package com.zalletia;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.DecibelCheck;
import com.zalletia.audio.SurfaceCanvasWave;
import com.zalletia.audio.VadManager;
import com.zalletia.data.TaskData;
import com.zalletia.html.HtmlUtils;
import com.zalletia.record.RecordingActivity;
import com.zalletia.utils.Driver;
import com.zalletia.utils.SharedPreferencesUtils;
import com.zalletia.utils.WavRead;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording: takes fed to the microphone, checks, sentence list, playback, speech, font, back. */
public class RecordingTest extends AppTestBase {

    /**
     * Form content stored before recording; its name field is later looked for in the group's
     * info.txt.
     */
    static final String FORM = "{\"name\":\"tester\",\"age\":\"30\"}";

    /** A microphone at real time: low noise, and from 'from' s a 2 s voiced stretch when voiced. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Seconds after the first read at which the voice starts.
         */
        final double from;
        final boolean voiced;
        /**
         * A fixed seed gives the same noise on every run.
         */
        final Random noise = new Random(7);
        /**
         * Count of samples delivered so far; volatile because hold polls it while the reads go on.
         */
        volatile int pos;
        /**
         * Stays 0 until the first read, and the clock then runs from that read.
         */
        long start;
        /** The one sample at full scale, if any. */
        int clip = -1;

        Mic(double from, boolean voiced) {
            this.from = from;
            this.voiced = voiced;
        }

        @Override
        public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
            if (start == 0) {
                start = System.currentTimeMillis();
            }
            long due;
            // Samples due are elapsed milliseconds times 16, which is 16 kHz. The loop sleeps
            // until at least 160 samples, 10 ms of audio, are pending; for example, 25 ms after
            // start with pos 200, due is 400 and 200 samples are ready.
            while ((due = (System.currentTimeMillis() - start) * 16) - pos < 160) {
                SystemClock.sleep(10);
            }
            // Never returns more than size or more than is due, so a read of 1024 with 200 due
            // returns 200.
            int n = (int) Math.min(size, due - pos);
            for (int i = 0; i < n; i++, pos++) {
                // Noise has a standard deviation of 30, and the clip position alone gets 32767.
                buf[off + i] = pos == clip ? Short.MAX_VALUE
                        : (short) Math.round(noise.nextGaussian() * 30 + (voiced ? voice(pos / 16000.0) : 0));
            }
            return n;
        }

        /** Five syllables of a few partials (150 Hz - 5.2 kHz) under a sine envelope. */
        double voice(double t) {
            double[] level = {1.0, 0.8, 0.9, 0.75, 0.85};
            // Syllables start every 0.4 s from from, and each sounds for 0.34 s followed by 0.06 s
            // of silence. For example, with from 0.3 and t 1.0: k is 1 and in is 0.3, inside the
            // second syllable. Five syllables end at from + 1.94 s.
            int k = (int) Math.floor((t - from) / 0.4);
            double in = t - from - k * 0.4;
            if (k < 0 || k >= level.length || in > 0.34) {
                return 0;
            }
            double[][] partials = {{150, 1}, {300, .6}, {450, .4}, {1200, .3}, {2500, .15}, {3000, .12}, {5200, .06}};
            double v = 0;
            for (double[] p : partials) {
                // Each partial uses its own frequency as a fixed phase offset, so the partials do
                // not all start at zero together.
                v += p[1] * Math.sin(2 * Math.PI * p[0] * t + p[0]);
            }
            // The partial weights sum to 2.63, so the peak stays under 1500 × 2.63 ≈ 3945, far
            // below full scale.
            return 1500 * level[k] * Math.sin(Math.PI * in / 0.34) * v;
        }
    }

    /** Gets T0012 G0002, stores the form's content as the form does, marks the group current. */
    static RecordingActivity open() throws Exception {
        new HtmlUtils(RuntimeEnvironment.getApplication(), null, downloadTask("12", "2")).post(FORM);
        // Index 0 and G0002 choose the group the recording screen opens on.
        SharedPreferencesUtils.setGroupId(RuntimeEnvironment.getApplication(), 0, "G0002");
        RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // Waiting for the counter makes sure the corpus has loaded before any button is used.
        waitFor(() -> "1 / 3".equals(text(screen, R.id.recording_num)));
        return screen;
    }

    static String text(RecordingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void touch(View view, int action) {
        // A single event with zero times and position, carrying only the action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds record_btn while the microphone delivers 'seconds' of the take, then releases. */
    static void hold(RecordingActivity screen, Mic mic, double seconds) throws Exception {
        ShadowAudioRecord.setSource(mic);
        touch(screen.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
        // 16000 samples per second of take; holding for 3.3 s waits for 52800 samples.
        waitFor(() -> mic.pos >= seconds * 16000);
        touch(screen.findViewById(R.id.record_btn), MotionEvent.ACTION_UP);
    }

    /** Speech begins 0.3 s after the mute check ("read aloud"), quiet for a second after it. */
    static void goodTake(RecordingActivity screen) throws Exception {
        // Both times are in seconds from the first microphone read, because beforDelayTime is
        // divided by 1000.
        hold(screen, new Mic(RecordingActivity.beforDelayTime / 1000.0 + 0.3, true), RecordingActivity.beforDelayTime / 1000.0 + 3.3);
    }

    static File take(String sentence) {
        // Take files are named T0012, then G0002, then the four-digit sentence number, ending in
        // .wav.enc.
        return new File(taskDir(12), "G0002/wav/T0012G0002" + sentence + ".wav.enc");
    }

    @Test
    public void goodTakeIsSavedEncryptedAndAdvances() throws Exception {
        RecordingActivity screen = open();
        goodTake(screen);
        waitFor(() -> "2 / 3".equals(text(screen, R.id.recording_num)));
        waitFor(() -> take("0001").exists());
        File plain = new File(taskDir(12), "plain.wav");
        // decrypt returns 0 here. The plain file must start with a RIFF header and hold more than
        // 4 s at 32000 bytes per second (16 kHz, 16 bit).
        assertEquals(0, Driver.decrypt(take("0001").getPath(), plain.getPath()));
        byte[] wav = Files.readAllBytes(plain.toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertTrue(wav.length > 4 * 32000);
        String info = new String(Files.readAllBytes(new File(taskDir(12), "G0002/info.txt").toPath()), "UTF-8");
        assertTrue(info, info.contains("\"name\":\"tester\""));
        // A take that passes leaves the tip line empty.
        assertEquals("", text(screen, R.id.record_show_tip));
    }

    @Test
    public void shortTakeAndSilenceAreRefused() throws Exception {
        RecordingActivity screen = open();
        // 0.3 s of noise gets error_msg08 and 3 s of unvoiced noise gets error_msg05; neither
        // saves a take or advances the counter.
        hold(screen, new Mic(0, false), 0.3);
        waitFor(() -> screen.getString(R.string.error_msg08).equals(text(screen, R.id.record_show_tip)));
        hold(screen, new Mic(0, false), 3);
        waitFor(() -> screen.getString(R.string.error_msg05).equals(text(screen, R.id.record_show_tip)));
        assertEquals("1 / 3", text(screen, R.id.recording_num));
        assertFalse(take("0001").exists());
    }

    @Test
    public void oneFullScaleSampleIsNoClipping() throws Exception {
        RecordingActivity screen = open();
        Mic mic = new Mic(RecordingActivity.beforDelayTime / 1000.0 + 0.3, true);
        // The clip falls 0.9 s into the voice, which is 0.1 s into the third syllable.
        mic.clip = (int) ((mic.from + 0.9) * 16000);
        hold(screen, mic, RecordingActivity.beforDelayTime / 1000.0 + 3.3);
        String again = screen.getString(R.string.long_press_rerecord);
        // Either advancing or offering re-record is accepted here; the point is that no tip is
        // shown.
        waitFor(() -> "2 / 3".equals(text(screen, R.id.recording_num)) || again.equals(text(screen, R.id.record_btn)));
        assertEquals("", text(screen, R.id.record_show_tip));
    }

    /** Direct calls where no take feeds the input: segment file missing or past the data, whole blocks, waveform. */
    @Test
    public void segmentsBlocksAndWaveformOnPlainInput() throws Exception {
        File txt = File.createTempFile("segments", ".txt");
        // The file is deleted so it is missing, and both times then come back 0.
        txt.delete();
        int[] data = new int[3200];
        Arrays.fill(data, 1000);
        assertEquals(0, VadManager.getSegmentStartTime(txt.getPath(), data, 16000), 0);
        assertEquals(0, VadManager.getSegmentEndTime(txt.getPath(), data, 16000), 0);
        // One tab-separated start/end line gives a start of 0.1 s.
        Files.write(txt.toPath(), "0.100\t0.300\n".getBytes("US-ASCII"));
        assertEquals(0.1, VadManager.getSegmentStartTime(txt.getPath(), data, 16000), 0);
        txt.delete();
        int[] hum = new int[16000]; // a quiet block, then a steady hum in the second
        // From sample 8000, a sine with amplitude 10000 and a period of about 31.4 samples.
        for (int i = 8000; i < hum.length; i++) {
            hum[i] = (int) (10000 * Math.sin(i / 5.0));
        }
        assertTrue(DecibelCheck.getDataAnalysis(hum));
        ArrayList<Short> wave = new ArrayList<>(Arrays.asList((short) 0x1280));
        // SimpleDraw must leave the one-sample list unchanged.
        new SurfaceCanvasWave(new SurfaceView(RuntimeEnvironment.getApplication()), 20).SimpleDraw(wave, 0);
        assertEquals(0x1280, (int) wave.get(0));
    }

    @Test
    public void playDecryptsTheTakeAndGivesButtonsBack() throws Exception {
        RecordingActivity screen = open();
        goodTake(screen);
        waitFor(() -> "2 / 3".equals(text(screen, R.id.recording_num)) && take("0001").exists());
        // Going back to sentence 1, whose take exists, gives play something to decrypt.
        screen.findViewById(R.id.previous_btn).performClick();
        File plain = new File(taskDir(12), "G0002/drawTemp.wav");
        // Deleting the file first means its presence after the click shows that play decrypted the
        // take into it.
        plain.delete();
        // A 1500 ms media entry lets the player prepare that path; idling for 2 s lets playback
        // end and the buttons come back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(plain.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        screen.findViewById(R.id.play_btn).performClick();
        assertTrue(plain.exists());
        assertFalse(screen.findViewById(R.id.play_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.findViewById(R.id.play_btn).isEnabled());
        assertTrue(screen.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void previousNextAndJumpMoveThroughSentences() throws Exception {
        RecordingActivity screen = open();
        // At sentence 1, previous only toasts list_begin.
        screen.findViewById(R.id.previous_btn).performClick();
        assertEquals(screen.getString(R.string.list_begin), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.next_btn).performClick();
        assertEquals("2 / 3", text(screen, R.id.recording_num));
        assertEquals("Please open the door.", text(screen, R.id.info));
        screen.findViewById(R.id.next_btn).performClick();
        // The third next is past the end: the counter stays at 3 / 3 and list_end is toasted.
        screen.findViewById(R.id.next_btn).performClick();
        assertEquals("3 / 3", text(screen, R.id.recording_num));
        assertEquals(screen.getString(R.string.list_end), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.jump_btn).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        // Item 0 of the jump dialog returns to sentence 1 once the main looper has run.
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 3", text(screen, R.id.recording_num));
    }

    @Test
    public void sentenceAndPhoneticsRowAreSpoken() throws Exception {
        RecordingActivity screen = open();
        screen.findViewById(R.id.next_btn).performClick();
        screen.findViewById(R.id.record_corpus_play).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Please open the door.", shadowOf(tts).getLastSpokenText());
        RecyclerView rows = screen.findViewById(R.id.my_recycler_view);
        // RecyclerView creates its rows only after measure and layout, here 480 px wide and up to
        // 800 px high.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        // Row 1 shows the word with its phonetics, yet clicking it speaks only the word.
        assertEquals("open[ˈəʊpən]", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void taskFontIsUsed() throws Exception {
        RecordingActivity screen = open();
        Typeface font = ((TextView) screen.findViewById(R.id.info)).getTypeface();
        assertEquals("DejaVuSans-ExtraLight.ttf", shadowOf(font).getFontDescription().getFamilyName());
    }

    @Test
    public void backIsRefusedWhileRecording() throws Exception {
        RecordingActivity screen = open();
        // A silent mic keeps this take short, so releasing gives the too-short tip before back is
        // tried again.
        ShadowAudioRecord.setSource(new Mic(0, false));
        touch(screen.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
        // While record_btn is held, back toasts finish_before_close and the screen stays open.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.finish_before_close), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        touch(screen.findViewById(R.id.record_btn), MotionEvent.ACTION_UP);
        waitFor(() -> screen.getString(R.string.error_msg08).equals(text(screen, R.id.record_show_tip)));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checkOfFileThatIsNoWaveGivesTooShort() throws Exception {
        File file = new File(taskDir(12), "G0001/drawTemp.wav");
        file.getParentFile().mkdirs();
        // For content that is no wave, isRightForVad returns 8, the too-short code.
        Files.write(file.toPath(), "no wave".getBytes());
        assertEquals(8, new WavRead(file.getPath()).isRightForVad(new TaskData(), file.getPath(), 0,
                file.getParent() + "/", RuntimeEnvironment.getApplication()));
    }
}
