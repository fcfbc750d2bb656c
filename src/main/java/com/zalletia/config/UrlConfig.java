/*
 * Collects server base URLs, which system properties can override at class load, along with
 * endpoint paths that carry no host.
 */
package com.zalletia.config;

public class UrlConfig {
    public static String baseUrl = System.getProperty("app.baseUrl", "http://203.0.113.38:8087/");

    public static String bzBaseUrl = System.getProperty("app.bzBaseUrl", "http://bz.example/");
    public static final String registerUrl = "api/Account/Register";
    public static final String loginUrl = "api/Account/SignIn";


    /**
     * Built once during class initialization, so later assignments to bzBaseUrl do not change it.
     */
    public final static String getIdentityUrl = bzBaseUrl + "audiorecord/ValidateIdentification";//身份验证

    public static final String getTaskNameUrl = "api/Task/get";
    public static final String getSeriesNumberUrl = "api/Task/get_seriesNumber";
    public static final String getUploadFileUrl = "api/Data/upload";

    public static final String updateApkAddress = System.getProperty("app.updateApkAddress", "http://files.example/package/RecorderVersion.xml");
}
