/*
 * Shows one centered line with the app title followed by the installed version name. Environments
 * has to be initialized first, or getMyVersionName fails on a null context.
 */
package com.zalletia.record;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.lbs.Environments;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = new TextView(this);
		about.setGravity(Gravity.CENTER);
		about.setText(getResources().getString(R.string.app_title)
				+ Environments.getInstance().getMyVersionName());
		setContentView(about);
	}
}
