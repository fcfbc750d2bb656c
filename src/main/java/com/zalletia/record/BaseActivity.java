package com.zalletia.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalletia.utils.ActivityCollector;

/**
 * Common base of the screens: a shared wait dialog and the open-screen registry.
 */
public class BaseActivity extends Activity implements DialogInterface.OnDismissListener {
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	public void showProgressDialog(String message) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
			return;
		}
		if (isFinishing()) {
			return;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnDismissListener(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Called after dismissProgressDialog and after the back key; an older dialog's late
		// call leaves a newer one alone.
		if (dialog == mProgressDialog) {
			mProgressDialog = null;
		}
	}
}
