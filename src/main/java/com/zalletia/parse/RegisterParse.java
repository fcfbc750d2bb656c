/*
 * Parses the registration reply exactly as LoginParse does, into a BaseBean.
 */
package com.zalletia.parse;

import org.json.JSONException;

/**
 * 解析注册的返回结果（与登录的返回格式相同）
 */
public class RegisterParse extends LoginParse {

    public RegisterParse(String json) throws JSONException {
        super(json);
    }
}
