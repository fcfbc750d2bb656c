/*
 * Checks the results screen that lists the takes the server wants redone for the current group.
 * The first test uploads two rejected takes through the app's HttpUtil, so the server records a
 * nonzero check code for sentences 0001 and 0003. It then makes one good encrypted take on disk
 * only, opens RecordResultActivity, checks each row's state, and follows the redo button's intent
 * into RecordingActivity. The second test points bzBaseUrl at a closed port to force a network
 * error, then restores it and retries.
 */
package com.zalletia;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UrlConfig;
import com.zalletia.download.HttpUtil;
import com.zalletia.record.RecordResultActivity;
import com.zalletia.record.RecordingActivity;
import com.zalletia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The takes of the current group that the server asks to redo. */
public class RedoListTest extends AppTestBase {
    /**
     * The uploads and the local take both go here, so their names must carry the same task and
     * group the screen asks about.
     */
    private final File group = new File(taskDir(12), "G0002");

    @Test
    public void listsRejectedTakesAndReopensRecordingAtOne() throws Exception {
        downloadTask("12", "2");
        Context app = RuntimeEnvironment.getApplication();
        // The screen asks the server about the group stored here, so it must match the folder and
        // the names used below.
        SharedPreferencesUtils.setGroupId(app, 0, "G0002");
        // Rejected takes of sentences 0001 and 0003, named and uploaded as WavRead does.
        for (String name : new String[] {"T0012G0002_0_-100_a.wav", "T0012G0002_2_3_a.wav"}) {
            File take = new File(group, name);
            take.getParentFile().mkdirs();
            // Only the body's presence matters here, since the server refuses an empty upload.
            UploadTest.writeWav(take, 1);
            HttpUtil.UploadFile(take, 12, app, false);
        }
        // This take exists only on disk. The server still holds code -100 for 0001, so that row
        // stays listed, and only its shown state can differ from 0003's.
        UploadTest.makeTake(group, "T0012G00020001");

        RecordResultActivity screen = Robolectric.buildActivity(RecordResultActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.record_result_listview);
        // The adapter is set only after the server's answer arrives, which happens after setup()
        // returns.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(screen.getString(R.string.have_been_recorded), state(list, "T0012G00020001.wav"));
        // row builds a fresh view from the adapter, not the one on screen. The click below
        // therefore works only if the adapter wires the button while making the view.
        View redo = row(list, "T0012G00020003.wav");
        assertEquals(screen.getString(R.string.not_recorded), state(list, "T0012G00020003.wav"));

        redo.findViewById(R.id.record_result_btn).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("T0012G00020003.wav", intent.getStringExtra("replaceId"));
        // The intent is passed on to build RecordingActivity as the system would, so whatever the
        // screen reads from replaceId takes effect.
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
        assertEquals("3 / 3", ((TextView) recording.findViewById(R.id.recording_num)).getText().toString());
    }

    @Test
    public void serverUnreachableShowsNetErrorAndRetryAsksAgain() throws Exception {
        downloadTask("12", "2");
        SharedPreferencesUtils.setGroupId(RuntimeEnvironment.getApplication(), 0, "G0002");
        // bzBaseUrl is a static field shared by every later test in the JVM, so the real value is
        // kept for both restores below.
        String server = UrlConfig.bzBaseUrl;
        // Binding port 0 yields a free port. Closing the socket leaves nothing listening there, so
        // the connection fails quickly instead of waiting for a timeout.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        UrlConfig.bzBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        try {
            RecordResultActivity screen = Robolectric.buildActivity(RecordResultActivity.class).setup().get();
            View retry = screen.findViewById(R.id.agin_request);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.net_error),
                    ((TextView) screen.findViewById(R.id.request_message)).getText().toString());
            // The address is restored before the click, so the retry reaches the server and its
            // success hides the retry view.
            UrlConfig.bzBaseUrl = server;
            retry.performClick();
            waitFor(() -> retry.getVisibility() == View.GONE);
        } finally {
            // This runs again in case an assertion above failed before the first restore.
            UrlConfig.bzBaseUrl = server;
        }
    }

    /**
     * Scans every adapter row by its name text and throws AssertionError with the name when none
     * matches, so a missing row fails the test clearly.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.record_result_name_tv)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String state(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.record_result_isrecord_tv)).getText().toString();
    }
}
