package com.zalletia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.SoundMeterActivity;
import com.zalletia.record.EntryForRecordActivity;
import com.zalletia.record.ReverbActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound meter and reverb test: 5 s takes from the microphone, judged by the app's native checks. */
public class RoomTest extends AppTestBase {
    static final int RATE = 16000;

    /**
     * The microphone hearing the given sound (16 kHz, over and over). As on a device, a read waits
     * until the clock has passed the end of the samples it returns.
     */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        final short[] sound;
        volatile long start = -1;
        volatile int pos, len;
        volatile boolean waiting;
        /** After the first read, each read hands over 1/part of what is asked. */
        int part = 1;

        Mic(short[] sound) {
            this.sound = sound;
        }

        @Override
        public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
            if (start < 0) {
                start = SystemClock.elapsedRealtime();
            } else {
                size /= part;
            }
            len = size;
            waiting = true;
            while (!heard()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            waiting = false;
            for (int i = 0; i < size; i++) {
                buf[off + i] = sound[(pos + i) % sound.length];
            }
            pos += size;
            return size;
        }

        boolean heard() {
            return (SystemClock.elapsedRealtime() - start) * RATE / 1000 >= pos + len;
        }

        /** The app's reader waits for sound the clock has not reached yet. */
        boolean blocked() {
            return start >= 0 && waiting && !heard();
        }
    }

    /** Room noise of the given loudness (RMS) and DC offset, 5 s. */
    static short[] room(double rms, int dc, long seed) {
        Random r = new Random(seed);
        short[] s = new short[5 * RATE];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) Math.round(dc + rms * r.nextGaussian());
        }
        return s;
    }

    /** A quiet room with a clap at 2 s whose echo dies away by 60 dB in rt seconds. */
    static short[] clap(double rt) {
        short[] s = room(10, 0, 7);
        Random r = new Random(8);
        for (int i = 2 * RATE; i < s.length; i++) {
            double v = s[i] + 8000 * r.nextGaussian() * Math.exp(-6.91 * (i - 2 * RATE) / (rt * RATE));
            s[i] = (short) Math.max(-32767, Math.min(32767, v));
        }
        return s;
    }

    /**
     * Presses the screen's check button and lets 5 s of the sound in; returns the result once shown
     * (the sound meter hides its button until then, the reverb screen shows tips).
     */
    static String take(Activity screen, int button, int result, short[] sound) throws InterruptedException {
        return take(screen, button, result, new Mic(sound));
    }

    static String take(Activity screen, int button, int result, Mic mic) throws InterruptedException {
        ShadowAudioRecord.setSource(mic);
        TextView text = (TextView) screen.findViewById(result);
        String quiet = screen.getString(R.string.reverb_keep_quiet), clap = screen.getString(R.string.reverb_clap);
        BooleanSupplier done = () -> screen.findViewById(button).getVisibility() != View.INVISIBLE
                && text.getText().length() > 0 && !text.getText().toString().equals(quiet)
                && !text.getText().toString().equals(clap);
        // Robolectric (SDK 35) never tells the window it is shown, so its Chronometer would not
        // tick: do what the window manager does on a device.
        ((ViewRootImpl) screen.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        screen.findViewById(button).performClick();
        while (!done.getAsBoolean()) {
            waitFor(() -> mic.blocked() || done.getAsBoolean());
            if (!done.getAsBoolean()) {
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            }
        }
        return text.getText().toString();
    }

    /** Task T0034 (sound meter 45 dB) from the server; its finish dialog opens the sound meter. */
    static SoundMeterActivity soundMeter() throws InterruptedException {
        Activity download = downloadTask("34", "1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(download).getNextStartedActivity();
        assertEquals(SoundMeterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SoundMeterActivity.class, next).setup().get();
    }

    @Test
    public void quietRoomPassesAndOpensRecordList() throws Exception {
        SoundMeterActivity screen = soundMeter();
        // 39 dB: under the task's 45, over the 36 the screen falls back to without one
        assertEquals(screen.getString(R.string.sound_meter_next),
                take(screen, R.id.sound_meter_check_button, R.id.sound_volume_result, room(90, 0, 1)));
        assertEquals(String.format(screen.getString(R.string.sound_meter_average), 39),
                ((TextView) screen.findViewById(R.id.sound_volume_tips)).getText().toString());
        View next = screen.findViewById(R.id.sound_meter_next_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(EntryForRecordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortReadsAreMeasuredByWhatTheyHold() throws Exception {
        SoundMeterActivity screen = soundMeter();
        Mic mic = new Mic(room(90, 0, 1));
        mic.part = 8;
        assertEquals(screen.getString(R.string.sound_meter_next),
                take(screen, R.id.sound_meter_check_button, R.id.sound_volume_result, mic));
    }

    @Test
    public void silenceLoudRoomAndDcOffsetAreRefused() throws Exception {
        SoundMeterActivity screen = soundMeter();
        int check = R.id.sound_meter_check_button, result = R.id.sound_volume_result;
        assertEquals(screen.getString(R.string.sound_meter_noise_small), take(screen, check, result, new short[RATE]));
        assertEquals(screen.getString(R.string.sound_meter_noise_loud), take(screen, check, result, room(1000, 0, 2)));
        assertEquals(screen.getString(R.string.sound_meter_dc_offset), take(screen, check, result, room(30, 2000, 3)));
        assertEquals(View.VISIBLE, screen.findViewById(check).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sound_meter_next_button).getVisibility());
    }

    @Test
    public void dryAndReverberantClapsGetTheirReverbTimes() throws Exception {
        ReverbActivity screen = Robolectric.buildActivity(ReverbActivity.class).setup().get();
        int check = R.id.reverb_check_button, result = R.id.reverb_result;
        assertEquals(screen.getString(R.string.reverb1), take(screen, check, result, clap(0.1)));
        double dry = reverbTime(screen);
        assertEquals(screen.getString(R.string.reverb3), take(screen, check, result, clap(0.8)));
        double wet = reverbTime(screen);
        assertTrue(dry + " s", dry > 0.05 && dry < 0.2);
        assertTrue(wet + " s", wet > 0.6 && wet < 1.0);
    }

    static double reverbTime(Activity screen) {
        Matcher m = Pattern.compile("[0-9.]+").matcher(((TextView) screen.findViewById(R.id.reverb_value)).getText());
        assertTrue(m.find());
        return Double.parseDouble(m.group());
    }
}
