/*
 * Holds one recording the server wants re-recorded, built from a JSON object by jsonToResultInfo
 * and read back through plain getters and setters.
 */
package com.zalletia.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的需要重录的录音：文件名和原因
 */
public class RecordResultInfo {
    protected String fileName;
    protected String description;

    /**
     * fileName is required, so a missing key throws JSONException. A missing description becomes
     * an empty string through optString rather than null.
     */
    public static RecordResultInfo jsonToResultInfo(JSONObject json) throws JSONException {
        RecordResultInfo info = new RecordResultInfo();
        info.setFileName(json.getString("fileName"));
        info.setDescription(json.optString("description"));
        return info;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
