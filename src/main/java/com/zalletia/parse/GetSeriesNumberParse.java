/*
 * Turns the JSON reply to a user serial number request into a UserSeriesNumberBean while
 * constructing. Invalid JSON or a missing ret throws JSONException. Missing msg, errcode or
 * userSeriesNumber fall back to an empty string or 0.
 */
package com.zalletia.parse;

import com.zalletia.entity.UserSeriesNumberBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析获取用户序列号的返回结果
 */
public class GetSeriesNumberParse {
    private UserSeriesNumberBean bean = new UserSeriesNumberBean();

    public GetSeriesNumberParse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        bean.setRet(object.getInt("ret"));
        bean.setMsg(object.optString("msg"));
        bean.setErrcode(object.optInt("errcode"));
        bean.setUserSeriesNumber(object.optInt("userSeriesNumber"));
    }

    public UserSeriesNumberBean getBean() {
        return bean;
    }
}
