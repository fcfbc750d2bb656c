/*
 * Main menu of the app. Its buttons open recording, corpus download, zip export, help, about and
 * an external web page; the recording entry is chosen by the stored sound-meter setting. onCreate
 * starts two unordered background threads. One copies the bundled database and info assets when
 * they are missing. The other reads the task info through FileUtils.getTaskInfo and writes its
 * settings into the same preference keys the loading screen fills.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.SoundMeterActivity;
import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskData;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
    private Button mStartRecordButton;
    private Button mTestRecordButton;
	private Button mExportButton;
	private Button mAboutButton;
	/**
	 * Stops the asset copy loop after its single pass.
	 */
	protected boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		// The two threads start back to back and nothing orders them relative to each other.
		copyProvinceFile();
		copyDataFile();
	}

	private void init() {
		mStartRecordButton = (Button) findViewById(R.id.start_button);
		mStartRecordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				int soundMeter = SharedPreferencesUtils.getSoundMeter(getApplicationContext(), 0);
				// A value of zero or below goes straight to EntryForRecordActivity; any positive
				// value passes through SoundMeterActivity first.
				if(soundMeter<=0){
					intent.setClass(getApplicationContext(), EntryForRecordActivity.class);
				}else{
					intent.setClass(getApplicationContext(), SoundMeterActivity.class);
				}
				startActivity(intent);
			}
		});
		mTestRecordButton = (Button) findViewById(R.id.test_button);
		// The test button is made visible here whatever the layout declares.
		mTestRecordButton.setVisibility(View.VISIBLE);
		mTestRecordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(), DownloadCropusActivity.class);
				startActivity(it);
			}
		});
		mExportButton = (Button) findViewById(R.id.export_button);
		mExportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), ExportForZipActivity.class);
				startActivity(it);
			}
		});
		// The help view opens AboutActivity.
		findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AboutActivity.class);
				startActivity(intent);
			}
		});
		mAboutButton = (Button) findViewById(R.id.about_button);
		// Despite its name, the about button opens ReverbActivity.
		mAboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ReverbActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.image_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// An implicit VIEW intent with a fixed URI lets the system choose an app to open
				// the page.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://www.recruit.example/webfront/partner_recruit.html?dw=mode");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
	}

	private void copyProvinceFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The body runs once, because isRunning is cleared at the end of the first pass.
				while (isRunning) {
					if (!new File(UiConfig.DATABASE_URL).exists()) {
						FileUtils.copyAssets(MainActivity.this, UiConfig.ASSETS_PATH_NAME,
								UiConfig.DATABASE_PATH);
					}

					if (!new File(UiConfig.FILE_ASSETS_INFO_URL).exists()) {
						FileUtils.copyAssets(MainActivity.this, UiConfig.ASSETS_INFO_PATH_NAME, UiConfig.FILE_ASSETS_DATA_ROOT_PATH);
					}
					isRunning = false;
					// Message 10 is posted after copying so the UI thread is told the pass
					// finished.
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}
	
	private void copyDataFile() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
                TaskData mTaskData = FileUtils.getTaskInfo(MainActivity.this.getApplicationContext());
				// If getTaskInfo returns null, nothing is written and any previously stored
				// settings stay in effect.
				if(mTaskData!=null){
					String voiceParam = mTaskData.getVoiceParam();
					SharedPreferencesUtils.setTaskVoiceParam(getApplicationContext(), 0, voiceParam);
					
					// The product is cast after multiplying, so any fraction is truncated: 1.5
					// becomes 1500, and 2.3456 becomes 2345.
					int intervalTime = (int)(mTaskData.getVoice_min_mute()*1000);
					SharedPreferencesUtils.setIntervalTimeDate(getApplicationContext(), 0, intervalTime);
					
					String encode = mTaskData.getEncode();
					SharedPreferencesUtils.setTaskEncode(getApplicationContext(), 0, encode);
					
					String serverAddr = mTaskData.getUploadUrl();
					SharedPreferencesUtils.setTaskUploadUrl(getApplicationContext(), 0, serverAddr);
					
					int uploadNumbers = mTaskData.getUploadPercent();
					SharedPreferencesUtils.setTaskUploadPercent(getApplicationContext(), 0, uploadNumbers);
					
					int soundMeter = mTaskData.getSoundMeter();
					SharedPreferencesUtils.setSoundMeter(getApplicationContext(), 0, soundMeter);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				// Message 11 shows a long toast reporting a task configuration error.
				Toast.makeText(MainActivity.this, "任务配置错误", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
