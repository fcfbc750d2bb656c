/*
 * Sends the task id as data in a GET to api/Task/get_seriesNumber with credentials. The reply is
 * parsed into a UserSeriesNumberBean and posted through returnBack. If parsing throws, nothing is
 * posted and the raw result is only logged.
 */
package com.zalletia.task;

import android.os.Handler;
import android.util.Log;

import com.zalletia.entity.UserSeriesNumberBean;
import com.zalletia.parse.GetSeriesNumberParse;

import org.json.JSONException;

public class GetSeriesNumberTask extends BaseTask {

    public GetSeriesNumberTask(Handler mHandler, int what, String taskId, String userNamePassword) {
        super(mHandler, what);
        setParms("api/Task/get_seriesNumber", taskId, userNamePassword, false);
    }

    public void run() {
        super.run();
        try {
            UserSeriesNumberBean model = new GetSeriesNumberParse(result).getBean();
            returnBack(model);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("result", "" + result);
    }

}
