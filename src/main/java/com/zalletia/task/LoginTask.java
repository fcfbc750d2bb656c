/*
 * POSTs the login payload to api/Account/SignIn without credentials and posts the BaseBean parsed
 * by LoginParse. If parsing throws, nothing is posted and the raw result is only logged.
 */
package com.zalletia.task;

import android.os.Handler;
import android.util.Log;

import com.zalletia.entity.BaseBean;
import com.zalletia.parse.LoginParse;

import org.json.JSONException;

public class LoginTask extends BaseTask {
    public LoginTask(Handler mHandler, int what, String loginModel) {
        super(mHandler, what);
        setParms("api/Account/SignIn", loginModel);
    }

    public void run() {
        super.run();
        try {
            BaseBean model = new LoginParse(result).getBean();
            returnBack(model);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("result", "" + result);
    }
}
