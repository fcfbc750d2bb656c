/*
 * Activity base that asks for runtime permissions and calls back a PermissionListener.
 * requestRunPermisssion drops permissions already held, then either calls onGranted at once or
 * asks the system. The system's answer arrives in onRequestPermissionsResult. Only the latest
 * listener is kept, so a second request made before the first answer replaces it.
 */
package com.zalletia.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions and reports the answer to a PermissionListener.
 */
public class PermissionBaseActivity extends Activity {
	private static final int REQUEST_CODE = 1;
	private PermissionListener mListener;

	public void requestRunPermisssion(String[] permissions, PermissionListener listener) {
		mListener = listener;
		List<String> permissionLists = new ArrayList<String>();
		for (String permission : permissions) {
			// checkSelfPermission and requestPermissions are Activity methods introduced in API
			// 23.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionLists.add(permission);
			}
		}
		if (permissionLists.isEmpty()) {
			// When nothing needs asking, onGranted runs synchronously before this method returns.
			listener.onGranted();
		} else {
			requestPermissions(permissionLists.toArray(new String[permissionLists.size()]), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Other request codes (LoadingActivity asks with its own) have no listener here.
		if (requestCode != REQUEST_CODE || mListener == null) {
			return;
		}
		List<String> deniedPermissions = new ArrayList<String>();
		// The result arrays are parallel, so each refusal maps to the permission at the same
		// index. An empty result array leaves the list empty and is reported as onGranted.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permissions[i]);
			}
		}
		if (deniedPermissions.isEmpty()) {
			mListener.onGranted();
		} else {
			mListener.onDenied(deniedPermissions);
		}
	}
}
