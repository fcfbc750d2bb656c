/*
 * POSTs the config to UrlConfig.getIdentityUrl through the base-URL path. The reply is posted as a
 * JSONObject, or as an empty string when parsing fails, so the handler gets a message in either
 * case.
 */
package com.zalletia.task;

import android.os.Handler;

import com.zalletia.config.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityTask extends BaseTask {

    public IdentityTask(Handler mHandler, int what, String config) {
        super(mHandler, what);
        setParms(UrlConfig.getIdentityUrl, config, true, true);
    }

    public void run() {
        super.run();
        try {
            JSONObject json = new JSONObject(result);
            returnBack(json);
        } catch (JSONException e) {
            e.printStackTrace();
            returnBack("");
        } catch (Exception e) {
            e.printStackTrace();
            returnBack("");
        }
    }

}
