/*
 * Bridge object exposed to a WebView page's JavaScript. post adds location, app version, phone
 * model and IMEI to the page's submitted JSON and stores the result in shared preferences. It then
 * opens AgreementActivity and finishes the hosting activity. isExitHtml separately checks whether
 * the current task's form.html exists.
 */
package com.zalletia.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalletia.config.UiConfig;
import com.zalletia.lbs.Environments;
import com.zalletia.lbs.LBS;
import com.zalletia.record.AgreementActivity;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：表格工具类
 * 
 */
public class HtmlUtils {
	Context mContext;
	private Activity mActivity;
	private String submitString;


	public HtmlUtils(Context context, WebView webView, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	/**
	 * 跳转录音功能
	 */
	@JavascriptInterface
	public void post(String args) {
		// Each device lookup has its own try, so one failure leaves only that field empty instead
		// of aborting the submission.
		JSONObject json = null;
		String gps = "";
		String version = "";
		String MobileType = "";
		String imei = "";
		try {
			gps = LBS.getInstance().getAddress().getLongtitude() + ","
					+ LBS.getInstance().getAddress().getLatitude();
		} catch (Exception e) {

		}
		try {
			version = Environments.getInstance().getMyVersionName();
		} catch (Exception e) {

		}
		try {
			MobileType = Environments.getInstance().getPhoneModel();
		} catch (Exception e) {

		}
		try {
			imei = Environments.getInstance().getIMEI() + "";
		} catch (Exception e) {

		}
		try {
			// A null or empty version name falls back to a fixed default.
			if (version == null || "".equals(version)) {
				version = "2.1.1";
			}
			json = new JSONObject(args);
			json.put("version", version);
			json.put("MobileType", MobileType);
			json.put("imei", imei);
			json.put("gps", gps);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If args is not valid JSON, json stays null and the raw string is stored unchanged.
		if (json == null) {
			submitString = args;
		} else {
			submitString = json.toString();
		}
		SharedPreferencesUtils.setHtml5Content(mContext, 0, submitString);
		startRecord();
	}

	public void startRecord() {
		Intent intent = new Intent();
		intent.setClass(mContext, AgreementActivity.class);
		mActivity.startActivity(intent);
		// The hosting form activity is closed once the next activity is launched.
		if (!mActivity.isFinishing()) {
			mActivity.finish();
		}
	}

	/**
	 * 判断是否存在form.html
	 */
	public static boolean isExitHtml(Context mContext) {
		String taskIdStr = "";
		String htmlPath = "";
		taskIdStr = SharedPreferencesUtils.getTaskIdStr(mContext, 0);
		// For example, task id "12" gives FILE_PATH + "12/config/form.html", the same path
		// UserActivity loads.
		htmlPath = UiConfig.FILE_PATH + taskIdStr
				+ "/config/form.html";
		File file = new File(htmlPath);
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
