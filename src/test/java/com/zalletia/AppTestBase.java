package com.zalletia;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.record.DownloadCropusActivity;
import com.zalletia.record.LoadingActivity;
import com.zalletia.utils.ActivityCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once per JVM and points UrlConfig at it before the app loads it. Each
 * test runs on a device where the app has never run, opened from its launcher, and ends once the
 * app's threads have finished.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws IOException {
        if (System.getProperty("app.baseUrl") == null) {
            StandInServer.setUrlProperties(StandInServer.start(0).getAddress().getPort());
        }
    }

    /** Clears the app's folders and screens, then starts the app unless the test opens the launcher itself. */
    @Before
    public void freshDevice() throws InterruptedException {
        delete(new File("/data/data/com.data.client.ecloud.record"));
        delete(new File(UiConfig.FILE_DATA_ROOT_PATH));
        ActivityCollector.activities.clear();
        if (!opensLauncher()) {
            startApp();
        }
    }

    /** True where the test itself opens LoadingActivity. */
    protected boolean opensLauncher() {
        return false;
    }

    /** Lets every thread of the app finish, handling what it posts to the screens. */
    @After
    public void finishAppWork() throws InterruptedException {
        waitFor(AppTestBase::appIdle);
    }

    /** No thread but the test's own runs the app's code. */
    static boolean appIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.zalletia.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Opens the launcher as a user does and waits until it has put Province.db and task.info in place. */
    public static void startApp() throws InterruptedException {
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> new File(UiConfig.DATABASE_PATH + "Province.db").exists()
                && new File(UiConfig.FILE_ASSETS_DATA_ROOT_PATH + "task.info").exists() && appIdle());
        shadowOf(screen).getNextStartedActivity(); // the permission request from onCreate
    }

    /** Runs the main looper until the app's background work makes done true (60 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gets a task and group from the server through the download screen, as a user does. */
    public static DownloadCropusActivity downloadTask(String task, String group) throws InterruptedException {
        DownloadCropusActivity screen = Robolectric.buildActivity(DownloadCropusActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.taskid_define_edt)).setText(task);
        ((EditText) screen.findViewById(R.id.start_group_edit)).setText(group);
        screen.findViewById(R.id.sign_button).performClick();
        final String finished = screen.getString(R.string.corpus_downloaded_finish);
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && finished.equals(shadowOf(dialog).getMessage().toString());
        });
        return screen;
    }

    /** The task's folder on external storage, as the app names it ("T" + 4-digit id). */
    public static File taskDir(int task) {
        return new File(UiConfig.FILE_DATA_ROOT_PATH + "T" + UiConfig.getFormatString(task));
    }

    /** The task's config folder (settings, font, form page) in the app's own storage. */
    public static File configDir(int task) {
        return new File(UiConfig.FILE_PATH + "T" + UiConfig.getFormatString(task) + "/config");
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        f.delete();
    }
}
