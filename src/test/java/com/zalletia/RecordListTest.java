/*
 * Tests the record list of task 12. EntryForRecordActivity fills a list of groups, and each row
 * shows uploaded, recorded and corpus counts. A row's start checkbox opens the form until the
 * group has an info.txt, and opens recording once it has one. Starting also goes through a server
 * check: a group already held under another device id, or a group named like 0003G, ends in a
 * server toast and starts nothing. row and nextStarted wait for the list to fill and for a start
 * to be recorded, because both happen later than the click or setup.
 */
package com.zalletia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.html.UserActivity;
import com.zalletia.record.EntryForRecordActivity;
import com.zalletia.record.RecordingActivity;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SearchZip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The record list of the current task and the identity check behind its start buttons. */
public class RecordListTest extends AppTestBase {
    /**
     * Folder of group G0002 inside task 12's directory; the takes built by the tests are put here.
     */
    private final File group = new File(taskDir(12), "G0002");

    @Test
    public void listsGroupsWithCountsAndStartsFormThenRecording() throws Exception {
        downloadTask("12", "2");
        UploadTest.makeTake(group, "T0012G00020001");
        File uploaded = UploadTest.makeTake(group, "T0012G00020002");
        // One take is renamed with the .uploaded suffix, so the row counts 1 uploaded and 2
        // recorded against 3 corpus sentences.
        uploaded.renameTo(new File(uploaded.getPath() + ".uploaded"));
        EntryForRecordActivity screen = Robolectric.buildActivity(EntryForRecordActivity.class).setup().get();
        View row = row(screen, R.id.zip_list_result, "G0002");
        // uploaded / recorded / sentences in the corpus
        assertEquals("进度：1/2/3", ((TextView) row.findViewById(R.id.progress)).getText().toString());

        // With no info.txt in the group yet, the start checkbox opens the form for this group.
        row.findViewById(R.id.zip_upload_checkbox).performClick();
        Intent form = nextStarted(screen);
        assertEquals(UserActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("G0002", form.getStringExtra("groupNumber"));

        // Writing the group's info.txt is what switches the same checkbox from the form to
        // recording.
        FileUtils.writeRecordInfo(screen, new File(group, "info.txt").getPath());
        row.findViewById(R.id.zip_upload_checkbox).performClick();
        assertEquals(RecordingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void groupTakenByAnotherDeviceShowsServerError() throws Exception {
        downloadTask("12", "2");
        EntryForRecordActivity screen = Robolectric.buildActivity(EntryForRecordActivity.class).setup().get();
        View row = row(screen, R.id.zip_list_result, "G0002");
        row.findViewById(R.id.zip_upload_checkbox).performClick();
        // This consumes the form intent from the first click, so the final assertion sees only
        // what the second click started.
        nextStarted(screen);

        Application app = RuntimeEnvironment.getApplication();
        // After the first click, another device id is set; the second click then ends in the
        // server's text for a group taken by another device, and nothing starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        row.findViewById(R.id.zip_upload_checkbox).performClick();
        waitFor(() -> "该组已被其他设备领取".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void groupNameEndingInGAsksServerForIt() throws Exception {
        downloadTask("12", "2");
        // Copying G0002's gcp file as 0003G adds a group whose name ends in G, and the server
        // answers it with its not-found text.
        Files.copy(new File(taskDir(12), "gcp/G0002.gcp").toPath(), new File(taskDir(12), "gcp/0003G.gcp").toPath());
        EntryForRecordActivity screen = Robolectric.buildActivity(EntryForRecordActivity.class).setup().get();
        row(screen, R.id.zip_list_result, "0003G").findViewById(R.id.zip_upload_checkbox).performClick();
        waitFor(() -> "组号不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void takePathsListedTwiceComeOnce() throws Exception {
        File take = new File(group, "wav/T0012G00020001.wav.enc");
        take.getParentFile().mkdirs();
        take.createNewFile();
        // The first scan is run only to be repeated: the second must list the single file once, so
        // repeated scans do not pile up entries.
        SearchZip.getListFilesPath(group.getPath(), "enc", true);
        assertEquals(Collections.singletonList(take.getPath()), SearchZip.getListFilesPath(group.getPath(), "enc", true));
    }

    /** The row of a list screen whose name is text, once the screen's scan has filled the list. */
    static View row(Activity screen, int listId, String text) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(listId);
        // found is an array so the lambda can set it; the first row whose zip_file_name matches
        // wins.
        final View[] found = new View[1];
        waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            // The adapter can be null before the list is filled, which counts as not found yet.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, list);
                if (text.equals(((TextView) v.findViewById(R.id.zip_file_name)).getText().toString())) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Intent nextStarted(Activity screen) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // Assigns inside the condition so the intent returned is the one the wait saw;
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
