/*
 * Tests sign-in through LoginActivity and the account tasks. signIn fills both fields and presses
 * the button. Empty input is refused at once with a toast, while server answers arrive later, so
 * those tests wait for the screen to finish or for a toast to appear. The last test gathers the
 * bean each task posts to a main-looper Handler, keyed by msg.what, and waits until all four have
 * arrived.
 */
package com.zalletia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.data.client.ecloud.record.R;
import com.zalletia.entity.BaseBean;
import com.zalletia.entity.UserSeriesNumberBean;
import com.zalletia.record.LoginActivity;
import com.zalletia.record.MainActivity;
import com.zalletia.task.GetSeriesNumberTask;
import com.zalletia.task.RegisterTask;
import com.zalletia.task.UploadFileTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, account and data calls. */
public class LoginTest extends AppTestBase {

    private static LoginActivity signIn(String account, String password) {
        // A new screen is built for each call, so every attempt starts from untouched fields.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.account_edit)).setText(account);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.sign_button).performClick();
        return screen;
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() {
        // An account of a single space is refused like an empty one.
        LoginActivity screen = signIn(" ", "123456");
        assertEquals(screen.getString(R.string.empty_account), ShadowToast.getTextOfLatestToast());
        screen = signIn("tester", "");
        assertEquals(screen.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void rightAccountOpensMainMenu() throws Exception {
        final LoginActivity screen = signIn("tester", "123456");
        // Login completes asynchronously, so the test waits for the screen to finish before
        // reading the started intent.
        waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity screen = signIn("tester", "654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal text is the server's message, shown as a toast.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void accountTasksHandTheirBeansToTheHandler() throws Exception {
        // Each task reports through the handler, and keying by msg.what tells the four results
        // apart.
        final Map<Integer, Object> got = new HashMap<Integer, Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.put(msg.what, msg.obj);
            }
        };
        String account = new JSONObject().put("account", "newcomer").put("password", "pw1").toString();
        // The constructor alone sends the request; 1 is the what its bean is posted under.
        new RegisterTask(handler, 1, account);
        waitFor(() -> got.containsKey(1));
        assertEquals(0, ((BaseBean) got.get(1)).getRet());

        // Credentials are passed as account:password. These three run at once, and the third uses
        // a wrong password to get the refusal bean.
        new GetSeriesNumberTask(handler, 2, "12", "newcomer:pw1");
        new UploadFileTask(handler, 3, new JSONObject().put("task_id", 12).put("text", "hello").toString(), "newcomer:pw1");
        new UploadFileTask(handler, 4, "{}", "newcomer:wrong");
        // Key 1 is already present, so this waits for keys 2 to 4 in any order.
        waitFor(() -> got.size() == 4);
        UserSeriesNumberBean series = (UserSeriesNumberBean) got.get(2);
        assertEquals(0, series.getRet());
        // The series number handed out is at least 1.
        assertTrue(series.getUserSeriesNumber() >= 1);
        assertEquals(0, ((BaseBean) got.get(3)).getRet());
        assertEquals("账号或密码错误", ((BaseBean) got.get(4)).getMsg());
    }
}
