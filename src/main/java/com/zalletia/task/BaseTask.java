/*
 * Runs one HTTP request on its own thread and leaves the response text in result. A subclass
 * constructor calls a setParms overload, which stores the endpoint, payload and options and then
 * starts the thread. The subclass run calls super.run, parses result and passes an object to
 * returnBack, which posts it to the Handler with the what code.
 */
package com.zalletia.task;

import android.os.Handler;
import android.os.Message;

import com.zalletia.download.HttpUtil;

public class BaseTask extends Thread {
    protected String result, data;
    protected Handler mHandler;
    /**
     * A single Message per task, so returnBack should post only once.
     */
    protected Message msg = new Message();
    private String inter;
    protected int what;
    private boolean isPost = true;
    private String userNamePassword = "";
    private boolean isBaseUrl = false;

    public BaseTask(Handler mHandler, int what) {
        this.mHandler = mHandler;
        this.what = what;
    }

    public void run() {
        super.run();
        try {
            if (isPost) {
                // Without credentials, POST uses postUrl unless isBaseUrl is set. With isBaseUrl
                // set it uses sendPost, and otherwise postUrl with credentials. A GET without
                // credentials leaves result null.
                if (userNamePassword == null || (userNamePassword.equals("") && !isBaseUrl)) {
                    result = HttpUtil.postUrl(inter, data);
                } else {
                    if (isBaseUrl) {
                        result = HttpUtil.sendPost(inter, data);
                    } else {
                        result = HttpUtil.postUrl(inter, data, userNamePassword);
                    }
                }

            } else {
                if (userNamePassword != null && !userNamePassword.equals("")) {
                    result = HttpUtil.getUrl(inter, data, userNamePassword);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any request failure replaces result with this fixed error JSON.
            result = "{\"errcode\":1,\"msg\":\"服务器错误!\",\"ret\":1}";
        }
    }

    // 转发服务器返回的数据给acctivity
    public void returnBack(Object obj) {
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    public void setParms(String inter, String data) {
        this.inter = inter;
        this.data = data;
        // Each overload calls start, so a task can be configured only once.
        start();
    }

    public void setParms(String inter, String data, boolean isPost) {
        this.isPost = isPost;
        this.inter = inter;
        this.data = data;
        start();
    }

    public void setParms(String inter, String data, String userNamePassword, boolean isPost) {
        this.isPost = isPost;
        this.inter = inter;
        this.data = data;
        this.userNamePassword = userNamePassword;
        start();
    }

    public void setParms(String inter, String data, boolean isPost, boolean isBaseUrl) {
        this.isPost = isPost;
        this.inter = inter;
        this.data = data;
        this.isBaseUrl = isBaseUrl;
        start();
    }

}
