/*
 * Parses the file upload reply exactly as LoginParse does, into a BaseBean.
 */
package com.zalletia.parse;

import org.json.JSONException;

/**
 * 解析上传文件的返回结果（与登录的返回格式相同）
 */
public class UploadFileParse extends LoginParse {

    public UploadFileParse(String json) throws JSONException {
        super(json);
    }
}
