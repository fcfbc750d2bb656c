/*
 * Sends blocking HTTP requests through one shared OkHttpClient and returns the response body as
 * text. postUrl, sendPost and getUrl resolve relative paths through getFullUrl, while UploadFile
 * builds its own address from the stored task upload address. All four go through execute, which
 * adds an optional Basic Authorization header, runs the call on the calling thread and closes the
 * response. Because each call blocks, callers have to run them off the Android main thread.
 */
package com.zalletia.download;

import android.content.Context;

import com.zalletia.config.UrlConfig;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.ByteString;

/**
 * 网络请求：相对地址接在 UrlConfig.baseUrl 后面，返回服务器的应答文本
 */
public class HttpUtil {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
	private static final MediaType STREAM = MediaType.parse("application/octet-stream");
	/**
	 * One client is shared by every request so its connection pool is reused. A connect over 10 s,
	 * or a read or write stalled over 60 s, fails with IOException.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();

	public static String postUrl(String inter, String data) throws IOException {
		return postUrl(inter, data, null);
	}

	/**
	 * JSON 数据以 POST 发出，userNamePassword（"账号:密码"）不为空时带上 Basic 认证
	 */
	public static String postUrl(String inter, String data, String userNamePassword) throws IOException {
		// A null data is sent as an empty body instead of failing inside RequestBody.create.
		Request.Builder builder = new Request.Builder().url(getFullUrl(inter))
				.post(RequestBody.create(JSON, data == null ? "" : data));
		return execute(builder, userNamePassword);
	}

	/**
	 * 表单数据（a=1&b=2）以 POST 发到完整地址
	 */
	public static String sendPost(String url, String data) throws IOException {
		Request.Builder builder = new Request.Builder().url(getFullUrl(url))
				.post(RequestBody.create(FORM, data == null ? "" : data));
		return execute(builder, null);
	}

	/**
	 * GET 请求，data 作为地址的最后一段
	 */
	public static String getUrl(String inter, String data, String userNamePassword) throws IOException {
		String url = getFullUrl(inter);
		if (data != null && !"".equals(data)) {
			// data is URL-encoded and appended as one final path segment, so "user" with data "42"
			// becomes baseUrl + "user/42". A null or empty data leaves the address unchanged.
			url = url + "/" + URLEncoder.encode(data, "UTF-8");
		}
		return execute(new Request.Builder().url(url).get(), userNamePassword);
	}

	/**
	 * 上传文件到任务配置的上传地址（没有时用 bzBaseUrl 的上传地址）。
	 * isFormal 为 true 是正式的录音数据，false 是未通过检测、上传分析用的录音。
	 * 失败时返回空字符串。
	 */
	public static String UploadFile(File file, int taskId, Context context, boolean isFormal) {
		// The stored task upload address is used first; the fixed bzBaseUrl path is used only when
		// that address is null or empty.
		String url = SharedPreferencesUtils.getTaskUploadUrl(context, 0);
		if (url == null || "".equals(url)) {
			url = UrlConfig.bzBaseUrl + "audiorecord/upload";
		}
		try {
			url = url + (url.contains("?") ? "&" : "?") + "taskId=" + taskId
					+ "&fileName=" + URLEncoder.encode(file.getName(), "UTF-8")
					+ "&formal=" + isFormal;
			Request.Builder builder = new Request.Builder().url(url)
					.post(RequestBody.create(STREAM, file));
			return execute(builder, null);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String getFullUrl(String inter) {
		// Absolute http or https addresses pass through untouched. Anything else is prefixed with
		// baseUrl with no separator added, so the joining slash must come from one of the two
		// parts.
		if (inter.startsWith("http://") || inter.startsWith("https://")) {
			return inter;
		}
		return UrlConfig.baseUrl + inter;
	}

	private static String execute(Request.Builder builder, String userNamePassword) throws IOException {
		if (userNamePassword != null && !"".equals(userNamePassword)) {
			// The "account:password" text is UTF-8 encoded and then Base64-encoded, as HTTP Basic
			// authentication requires.
			builder.header("Authorization", "Basic " + ByteString.encodeUtf8(userNamePassword).base64());
		}
		Response response = client.newCall(builder.build()).execute();
		try {
			// The body is returned whatever the status code, so an error reply comes back like a
			// normal one. Closing in finally releases the connection even when reading the body
			// throws.
			return response.body().string();
		} finally {
			response.close();
		}
	}
}
