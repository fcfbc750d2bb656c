/*
 * Callback used by PermissionBaseActivity: onGranted when every requested permission is held,
 * otherwise onDenied with the refused ones.
 */
package com.zalletia.permission;

import java.util.List;

public interface PermissionListener {
	void onGranted();

	void onDenied(List<String> deniedPermission);
}
