/*
 * Opens the system app-details settings screen for the calling activity's own package, named by a
 * package URI, where the user can change permissions.
 */
package com.zalletia.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到本应用的权限设置界面
 */
public class JumpPermissionManagement {

	public static void GoToSetting(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
