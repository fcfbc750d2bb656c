/*
 * Login screen for the current task. It shows the saved task number, can pre-fill a remembered
 * account, and rejects an empty account or password. Valid credentials go with the task id as JSON
 * to LoginTask, which reports back through message 10 to mHandler. The handler closes the progress
 * dialog; a zero return code saves the credentials and opens MainActivity, while any other code
 * shows the server's message.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.entity.BaseBean;
import com.zalletia.task.LoginTask;
import com.zalletia.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private Button mSignButton;
	private String mAccountStr;
	private String mPasswordStr;
	private BaseBean mBaseBean;
	private CheckBox mCheckBox;
	private TextView mTitleView;
	private final static String TAG ="LoginActivity";
	/**
	 * Read once in onCreate, so a task id changed later in preferences is not sent.
	 */
	private int mTaskId;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The message object is expected to be the BaseBean result of the login.
			case 10:
				dismissProgressDialog();
				mBaseBean = (BaseBean) msg.obj;
				onLoginSuccess();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTaskId = SharedPreferencesUtils.getTaskId(
				this.getApplicationContext(), 0);
		setContentView(R.layout.activity_login);
		initLayout();
	}

	private void initLayout() {
		mTitleView = (TextView) findViewById(R.id.num);
		// Shows the formatted task id stored by the loading screen.
		mTitleView.setText(SharedPreferencesUtils.getTaskIdStr(this.getApplicationContext(), 0));
		mAccountEdit = (EditText) findViewById(R.id.account_edit);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		boolean isRememberAccount = SharedPreferencesUtils
				.getRememberAccount(getApplicationContext(), 0);
		if (isRememberAccount) {
			String email = SharedPreferencesUtils.getEmail(
					getApplicationContext(), 0);
			mAccountEdit.setText(email);
		}
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		mCheckBox.setChecked(isRememberAccount);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Setting the same checked state again raises no second change event. The
						// remember flag is saved as soon as it is toggled, not when login
						// succeeds.
						mCheckBox.setChecked(isChecked);
						SharedPreferencesUtils.setRememberAccount(
								getApplicationContext(), 0, isChecked);
					}
				});
		mSignButton = (Button) findViewById(R.id.sign_button);
		mSignButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountStr = mAccountEdit.getText().toString().trim();
				mPasswordStr = mPasswordEdit.getText().toString().trim();
				// The inputs are trimmed first, so an account made only of spaces counts as empty.
				if (mAccountStr.equals("")) {
					Toast.makeText(
									getApplicationContext(),
									R.string.empty_account,
									Toast.LENGTH_SHORT).show();
				} else if (mPasswordStr.equals("")) {
					Toast.makeText(
							getApplicationContext(),
							R.string.empty_password,
							Toast.LENGTH_SHORT).show();
				} else {
					Log.d(TAG,"mAccountStr = "+mAccountStr);
					sendLoginMessage();
				}

			}
		});
	}

	/**
	 * Returns an empty string if building the JSON fails. The task id goes in as a number, not a
	 * string.
	 */
	private String makeLoginJsonData() {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			json.put("account", mAccountStr);
			json.put("password", mPasswordStr);
			json.put("task_id", mTaskId);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void sendLoginMessage() {
		showProgressDialog(this.getResources().getString(
				R.string.dialog_message));
		// The 10 passed here must match the case in mHandler, or the result is never handled.
		new LoginTask(mHandler, 10,
				makeLoginJsonData());
	}

	/**
	 * 登录成功后的处理
	 */
	private void onLoginSuccess() {
		// A return code of 0 is treated as success, and only then are the account and password
		// stored. They are stored whether or not the remember box is checked, which only controls
		// pre-filling.
		if(mBaseBean.getRet()==0){
			SharedPreferencesUtils
					.setEmail(getApplicationContext(), 0, mAccountStr);
			SharedPreferencesUtils.setPassword(getApplicationContext(),
					0, mPasswordStr);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(
					getApplicationContext(),
					mBaseBean.getMsg(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
