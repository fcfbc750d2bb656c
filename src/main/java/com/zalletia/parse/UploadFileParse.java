package com.zalletia.parse;

import com.zalletia.entity.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析上传文件的返回结果
 */
public class UploadFileParse {
    private BaseBean bean = new BaseBean();

    public UploadFileParse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        bean.setRet(object.getInt("ret"));
        bean.setMsg(object.optString("msg"));
        bean.setErrcode(object.optInt("errcode"));
    }

    public BaseBean getBean() {
        return bean;
    }
}
