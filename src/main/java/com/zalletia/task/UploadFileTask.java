/*
 * POSTs the upload info to api/Data/upload, using credentials when they are non-empty. The reply
 * is parsed by UploadFileParse into a BaseBean and posted to the handler. If parsing throws,
 * nothing is posted and the raw result is only logged.
 */
package com.zalletia.task;

import android.os.Handler;
import android.util.Log;

import com.zalletia.entity.BaseBean;
import com.zalletia.parse.UploadFileParse;

import org.json.JSONException;

/**
 * 上传文件的任务类
 */
public class UploadFileTask extends BaseTask {


    public UploadFileTask(Handler mHandler, int what, String uploadInfo, String userNamePassword) {
        super(mHandler, what);
        setParms("api/Data/upload", uploadInfo, userNamePassword, true);
    }

    public void run() {
        super.run();
        try {
            BaseBean model = new UploadFileParse(result).getBean();
            returnBack(model);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("result", "" + result);
    }

}
