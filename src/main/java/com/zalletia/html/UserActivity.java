/*
 * Shows the current task's local form.html in a WebView with JavaScript enabled. An HtmlUtils
 * instance is exposed to the page as "zkt", so the page can submit its data through post.
 */
package com.zalletia.html;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.utils.SharedPreferencesUtils;

/**
 * 功能：资料提交表格
 * 
 */
@SuppressLint("SetJavaScriptEnabled") public class UserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html5_activity_web);
		WebView webView = (WebView) findViewById(R.id.webView1);
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		HtmlUtils html = new HtmlUtils(getApplicationContext(), webView, this);
		// Only methods annotated @JavascriptInterface, here post, are callable from the page
		// through this name.
		webView.addJavascriptInterface(html, "zkt");
		String html5 = "";
		String taskIdStr = SharedPreferencesUtils
				.getTaskIdStr(getApplicationContext(), 0);
		String htmlPath = UiConfig.FILE_PATH + taskIdStr
				+ "/config/form.html";
		html5 = "file://" + htmlPath;
		webView.loadUrl(html5);
	}

}
