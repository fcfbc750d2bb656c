/*
 * Turns the login reply JSON into a BaseBean in the constructor. ret is required and throws
 * JSONException when absent, while msg and errcode fall back to an empty string and 0.
 */
package com.zalletia.parse;

import com.zalletia.entity.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登录的返回结果
 */
public class LoginParse {
    private BaseBean bean = new BaseBean();

    public LoginParse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        bean.setRet(object.getInt("ret"));
        bean.setMsg(object.optString("msg"));
        bean.setErrcode(object.optInt("errcode"));
    }

    public BaseBean getBean() {
        return bean;
    }
}
