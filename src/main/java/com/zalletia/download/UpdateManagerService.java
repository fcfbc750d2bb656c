/*
 * Reads a server-hosted XML version file and, when it lists a higher versionCode than the
 * installed app, offers to download and install the new package. The steps run in order:
 * checkUpdate_Active, showUpdateDialog, downloadApk, then openAPKFile. Network reads happen on
 * background threads, which post numbered messages to mHandler; dialogs and the install run on the
 * thread that created this object. mVersionName, mApkUrl and mApkFile are written by one step and
 * read by the next. REQUEST_INSTALL_PERMISSION is the request code the install-permission settings
 * page returns with.
 */
package com.zalletia.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Xml;
import android.widget.Toast;

import com.zalletia.config.UiConfig;
import com.zalletia.config.UrlConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新：读取服务器的版本文件 RecorderVersion.xml（versionCode、versionName、url），
 * 比本机版本新时提示更新，下载安装包后打开安装
 */
@SuppressLint("HandlerLeak")
public class UpdateManagerService {
	public static final int REQUEST_INSTALL_PERMISSION = 10023;
	private Context mContext;
	private Activity mActivity;
	private String mVersionName;
	private String mApkUrl;
	private File mApkFile;
	private ProgressDialog mProgressDialog;
	private OkHttpClient client = new OkHttpClient();

	/**
	 * Message 1 shows the update prompt, 2 carries the download percentage in arg1, 3 means the
	 * download finished and installs, and 4 reports failure. The no-argument Handler binds to the
	 * looper of the thread that builds this object, so that thread must have a looper, normally
	 * the main one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showUpdateDialog();
				break;
			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;
			case 3:
				// Codes 3 and 4 are only sent from downloadApk, which creates mProgressDialog
				// before starting its thread, so the dialog exists here.
				mProgressDialog.dismiss();
				// Passing true lets openAPKFile open the permission settings page if install
				// permission is missing.
				openAPKFile(true);
				break;
			case 4:
				mProgressDialog.dismiss();
				Toast.makeText(mContext, "新版本下载失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManagerService(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	/**
	 * 在线程中读取版本文件，版本号比本机新时弹出更新提示
	 */
	public void checkUpdate_Active() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = client.newCall(new Request.Builder().url(UrlConfig.updateApkAddress).build()).execute();
					int versionCode = 0;
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(response.body().byteStream(), "UTF-8");
						// Only start tags are examined, and each of versionCode, versionName and
						// url takes the text inside it; <versionCode>12</versionCode> sets
						// versionCode to 12. A later duplicate tag overwrites an earlier one.
						for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
							if (type != XmlPullParser.START_TAG) {
								continue;
							}
							if ("versionCode".equals(parser.getName())) {
								// A non-numeric versionCode throws NumberFormatException; the
								// outer catch logs it and no prompt appears.
								versionCode = Integer.parseInt(parser.nextText().trim());
							} else if ("versionName".equals(parser.getName())) {
								mVersionName = parser.nextText().trim();
							} else if ("url".equals(parser.getName())) {
								mApkUrl = parser.nextText().trim();
							}
						}
					} finally {
						response.close();
					}
					int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// The prompt is posted only when the server version is strictly higher and a
					// download url was found. Server 12 against installed 11 prompts; 12 against
					// 12 does not.
					if (versionCode > current && mApkUrl != null) {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showUpdateDialog() {
		// A finishing activity can no longer host a dialog, so the prompt is dropped if the check
		// completes after the screen closes.
		if (mActivity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mActivity)
				.setTitle("版本更新")
				.setMessage("发现新版本" + mVersionName + "，是否下载更新？")
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				}).show();
	}

	/**
	 * 下载安装包到外部存储，完成后打开安装
	 */
	private void downloadApk() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版本");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
		// The file takes the last path segment of the download url, so ".../files/app-2.apk" is
		// saved as FILE_DATA_ROOT_PATH + "app-2.apk". Because the two are joined directly,
		// FILE_DATA_ROOT_PATH needs its trailing separator.
		mApkFile = new File(UiConfig.FILE_DATA_ROOT_PATH + Uri.parse(mApkUrl).getLastPathSegment());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApkFile.getParentFile().mkdirs();
					Response response = client.newCall(new Request.Builder().url(mApkUrl).build()).execute();
					InputStream is = response.body().byteStream();
					OutputStream os = new FileOutputStream(mApkFile);
					try {
						// contentLength is -1 when the server sends no length. In that case no
						// progress messages are sent and the bar stays at 0 until the download
						// ends.
						long total = response.body().contentLength();
						long count = 0;
						byte[] buf = new byte[4096];
						int len;
						while ((len = is.read(buf)) != -1) {
							os.write(buf, 0, len);
							count += len;
							if (total > 0) {
								// count * 100 is computed as a long before the cast, so large
								// files do not overflow int. For example, 50,000 of 200,000 bytes
								// posts 25.
								Message.obtain(mHandler, 2, (int) (count * 100 / total), 0).sendToTarget();
							}
						}
					} finally {
						os.close();
						response.close();
					}
					// Success is judged by the HTTP status only after the whole body is written.
					// An error status therefore leaves the received bytes in mApkFile but still
					// reports failure.
					mHandler.sendEmptyMessage(response.isSuccessful() ? 3 : 4);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * 打开下载好的安装包。Android 8.0 起需要"安装未知应用"权限：没有时 askPermission 为 true
	 * 就打开设置页（结果回到 onActivityResult 10023），为 false 时提示无法安装
	 */
	public void openAPKFile(boolean askPermission) {
		// Nothing happens when no download has taken place or the file has since been removed.
		if (mApkFile == null || !mApkFile.exists()) {
			return;
		}
		// From API 26 this app needs the user's permission to install packages; without it, the
		// method either asks for it or shows a message, and then stops.
		if (Build.VERSION.SDK_INT >= 26 && !mContext.getPackageManager().canRequestPackageInstalls()) {
			if (askPermission) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
						Uri.parse("package:" + mContext.getPackageName()));
				mActivity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
			} else {
				Toast.makeText(mContext, "没有安装未知应用的权限，无法安装新版本", Toast.LENGTH_LONG).show();
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mApkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(mApkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets the installer open as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
