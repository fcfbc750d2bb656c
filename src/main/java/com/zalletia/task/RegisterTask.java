/*
 * POSTs the registration payload to api/Account/Register without credentials and posts the
 * BaseBean built by RegisterParse to the handler. If parsing throws, nothing is posted and the raw
 * result is only logged.
 */
package com.zalletia.task;

import android.os.Handler;
import android.util.Log;

import com.zalletia.entity.BaseBean;
import com.zalletia.parse.RegisterParse;

import org.json.JSONException;

/**
 * 注册的任务类
 */
public class RegisterTask extends BaseTask {
    public RegisterTask(Handler mHandler, int what, String registerModel) {
        super(mHandler, what);
        setParms("api/Account/Register", registerModel);
    }
    @Override
    public void run() {
        super.run();
        try {
            BaseBean model = new RegisterParse(result).getBean();
            returnBack(model);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("result", "" + result);
    }
}
