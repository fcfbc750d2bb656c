/*
 * Acts as a launch screen that prepares the app before the main menu. On a background thread it
 * copies the bundled database and info assets to storage when they are missing, then loads the
 * saved task's task.info settings into shared preferences. When a network is available it also
 * starts location and an update check, then requests runtime permissions and configures
 * MobclickAgent analytics. The enter button opens MainActivity only when every entry in
 * permissions is granted; otherwise it shows a dialog that requests them again.
 */
package com.zalletia.record;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.download.UpdateManagerService;
import com.zalletia.lbs.Environments;
import com.zalletia.lbs.LBS;
import com.zalletia.permission.PermissionBaseActivity;
import com.zalletia.permission.PermissionListener;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SharedPreferencesUtils;
import com.zalletia.utils.UtilsMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends PermissionBaseActivity {
    private TextView titleText;
    /**
     * Stops the copy loop; it is set false only after a complete pass, while the early breaks
     * leave it true.
     */
    protected boolean isRunning = true;
    /**
     * Zero means no task is known yet, so the worker thread falls back to the id stored in
     * preferences.
     */
    private int taskId = 0;
    protected String mTaskIdStr;
    
    /**
     * Static handle to the live instance. onDestroy clears it only if it still points here, so an
     * older instance's teardown cannot wipe a newer one.
     */
    public static Activity loadingActivity;
    private UpdateManagerService mUpdateManagerService;
    private Button mEnterButton;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				mEnterButton.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		loadingActivity = this;
		initLayout();
		
		copyDataFile();
		
		// Without a network neither location nor the update check starts, and
		// mUpdateManagerService stays null.
		if(Environments.getInstance().isNetworkAvailable()){
			LBS.getInstance().locating();
			mUpdateManagerService = new UpdateManagerService(this,this);
			mUpdateManagerService.checkUpdate_Active();
		}
		
		// Runtime permission prompts exist only from API 23, so older devices skip the request;
		// 201 is the request code.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(permissions, 201);
		}
		
		initUmengSDK();
	}

	private void initLayout(){
		titleText = (TextView) findViewById(android.support.coreui.R.id.title);
		String title = this.getResources().getString(R.string.app_title);
		String versionCode = Environments.getInstance().getMyVersionName();
		title = title + versionCode;
		titleText.setText(title);
		
		mEnterButton = (Button) findViewById(R.id.account_button);
		mEnterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Permissions are rechecked on every tap because the user may grant or revoke them
				// after launch.
				if(!checkPermission()){
					showDialog(LoadingActivity.this);
				}else{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the install-permission request is handled. The first return calls openAPKFile(true)
        // and later returns call openAPKFile(false), tracked through isFirst below.
        if (requestCode == UpdateManagerService.REQUEST_INSTALL_PERMISSION) {
			if (isFirst) {
				mUpdateManagerService.openAPKFile(true);
				isFirst = false;
			} else {
				mUpdateManagerService.openAPKFile(false);
			}
        }
    }
 
    boolean isFirst = true;
	private void copyDataFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The body runs at most one pass, because every path either breaks or sets
				// isRunning false at the end.
				while (isRunning) {
					// Each asset set is copied only when its target file is absent, so later
					// launches skip the copy.
					if (!new File(UiConfig.DATABASE_URL)
							.exists()) {
						FileUtils.copyAssets(LoadingActivity.this, UiConfig.ASSETS_PATH_NAME,
								UiConfig.DATABASE_PATH);
					}

					if (!new File(UiConfig.FILE_ASSETS_INFO_URL).exists()) {
						FileUtils.copyAssets(LoadingActivity.this, UiConfig.ASSETS_INFO_PATH_NAME, UiConfig.FILE_ASSETS_DATA_ROOT_PATH);
					}
					
					if(taskId == 0){
						taskId = SharedPreferencesUtils.getTaskId(getApplicationContext(), 0);
					}
					
					// With no stored task id there is nothing to load, so the thread stops and
					// leaves the task preferences untouched.
					if(taskId == 0){
						break;
					}
					
					String taskIdStr =UtilsMethod.formateTaskId(taskId);
					// The config path is FILE_PATH, then the formatted task id, then
					// /config/task.info.
					String taskPath = UiConfig.FILE_PATH + taskIdStr + "/config/task.info";
					
					// The id and its formatted string are saved before task.info is checked. This
					// lets the login screen still show the task number when the config file is
					// missing.
					SharedPreferencesUtils.setTaskId(getApplicationContext(), 0, taskId);
					mTaskIdStr = taskIdStr;
					SharedPreferencesUtils.setTaskIdStr(getApplicationContext(), 0, taskIdStr);
					
					if(!new File(taskPath).exists()){
						break;
					}
					
					String encode = FileUtils.getTaskEncodeByFile(getApplicationContext(), taskPath);
					SharedPreferencesUtils.setTaskEncode(getApplicationContext(), 0, encode);
					
					String voiceParam = FileUtils.getTaskVoiceParamByFile(getApplicationContext(), taskPath);
					SharedPreferencesUtils.setTaskVoiceParam(getApplicationContext(), 0, voiceParam);
					
					int intervalTime = FileUtils.getTaskMinMuteTimeByFile(getApplicationContext(), taskPath);
					// The value read from the file is multiplied by 1000 before storing, so 2
					// becomes 2000.
					intervalTime = intervalTime*1000;
					SharedPreferencesUtils.setIntervalTimeDate(getApplicationContext(), 0, intervalTime);
					
					String serverAddr = FileUtils.getTaskServerAddrByFile(getApplicationContext(), taskPath);
					SharedPreferencesUtils.setTaskUploadUrl(getApplicationContext(), 0, serverAddr);
					
					int uploadNumbers = FileUtils.getTaskUploadPercentByFile(getApplicationContext(), taskPath);
					SharedPreferencesUtils.setTaskUploadPercent(getApplicationContext(), 0, uploadNumbers);
					
					// MainActivity uses this value to route the start button: a positive value
					// opens SoundMeterActivity, and any other value opens EntryForRecordActivity.
					int soundMeter = FileUtils.getTaskSoundMeterByFile(getApplicationContext(), taskPath);
					SharedPreferencesUtils.setSoundMeter(getApplicationContext(), 0, soundMeter);
					
					isRunning = false;
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingActivity == this) {
			loadingActivity = null;
		}
	}
	/**
	 * This list is used both for the launch request and for checkPermission, so adding an entry
	 * here makes the enter button require it too.
	 */
	String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
	/**
	 * Requests the permissions through the base class. On denial it shows one short toast per
	 * denied permission, followed by a longer tip only if the list is non-empty.
	 */
	private void permission() {
		requestRunPermisssion(permissions, new PermissionListener() {
			@Override
			public void onGranted() {
				Toast.makeText(LoadingActivity.this, R.string.request_permission_completed_tip, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onDenied(List<String> deniedPermission) {
				for (String permission : deniedPermission) {
					Toast.makeText(LoadingActivity.this, "被拒绝的权限：" + permission, Toast.LENGTH_SHORT).show();
				}
				if(!deniedPermission.isEmpty()){
					Toast.makeText(LoadingActivity.this, R.string.request_permission_tip, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Collects each permission that is not granted and returns true only when none are missing.
	 */
	boolean checkPermission(){
		List<String> permissionLists = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			   	permissionLists.add(permission);
			}
		}

		return permissionLists.isEmpty();
	}
	
	public void showDialog(Context context){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(R.string.tip);
    	builder.setMessage(R.string.request_permission_tip);
    	builder.setPositiveButton(R.string.to_open, new DialogInterface.OnClickListener() {
    	  		@Override
    	public void onClick(DialogInterface dialog, int which) {
              permission();
    		}
    	});
    	// The shown dialog is not dismissed by touching outside it; its only button calls
    	// permission().
    	builder.show().setCanceledOnTouchOutside(false);
    }
	
	private void initUmengSDK(){
		// Sets normal scenario mode, enables debug output, disables automatic activity duration
		// tracking, and sets the session continuation interval to 1000 ms.
		MobclickAgent.setScenarioType(LoadingActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setSessionContinueMillis(1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
