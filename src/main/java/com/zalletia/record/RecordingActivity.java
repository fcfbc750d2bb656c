/*
 * Runs a read-aloud recording screen that steps through a list of corpus entries and records each
 * one while the user holds a button. Pressing calls multiple() and startRecord(). The
 * startProgress thread then runs a quiet check lasting beforDelayTime, and if the button is still
 * held it posts message 1. Releasing calls stopTimer(), whose stopProgress thread waits
 * afterDelayTime and then posts message 2 to stop RecordManager. Corpus data is loaded on a worker
 * thread into mTaskInfoDataList and mCurrentIndex, which the UI thread reads after message 10.
 * mHandler is also given to RecordManager and PhonogramAdapter, so messages from them reach the
 * same switch.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.VadManager;
import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskData;
import com.zalletia.data.TaskInfoData;
import com.zalletia.player.PlayerMusic;
import com.zalletia.player.synthesis.PhonogramAdapter;
import com.zalletia.player.synthesis.PhonogramInfo;
import com.zalletia.player.synthesis.SynthesisConfig;
import com.zalletia.player.synthesis.util.WordSeg;
import com.zalletia.soundfile.CheapSoundFile;
import com.zalletia.utils.Driver;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.ProgressBarView;
import com.zalletia.utils.RecordHandleTime;
import com.zalletia.utils.SearchZip;
import com.zalletia.utils.SharedPreferencesUtils;
import com.zalletia.utils.UtilsMethod;
import com.tencent.stat.StatService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen hosts the record, navigation, playback and speech controls, and as the UpdataProgress
 * listener it shows the volume level it is handed.
 */
@SuppressLint("HandlerLeak")
public class RecordingActivity extends BaseActivity implements
		View.OnClickListener, UpdataProgress {
	

	/**
	 * Created on the first play request and handed to PlayerMusic, then reused for later entries.
	 */
	protected MediaPlayer mediaPlayer;
	private TextView mInfoText;
	private TextView mRecordNumberText;
	private Button mPlayButton;
	private Button mPreviousButton;
	private Button mJumpButton;
	private Button mNextButton;
	private TextView mRecordCountTips;
	private Button mRecordButton;
	
	/**
	 * Read from preferences slot 0 in onCreate and used only to build the path of the task's font
	 * config.
	 */
	private int mTaskId;// 数据包ID
	/**
	 * True from button press (startRecord) to release (stopTimer); it keeps the quiet-check loop
	 * running, gates message 1 and blocks the back key.
	 */
	private boolean isstart = false;
	private TextView recordTitle;
	private TextView isRecorded;
	private TextView recordDurationText;
	private ArrayList<TaskInfoData> mTaskInfoDataList;
	private TextView recordShowTip;
	@SuppressLint("ClickableViewAccessibility")
	ProgressBar volumeProgress;
	ProgressBarView checkMuteProgressBar;
	private RecyclerView mRecyclerView;
	private PhonogramAdapter mAdapter;
	ArrayList<PhonogramInfo> phonogramInfos;

	View point1;
	View point2;
	View point3;

	/**
	 * 录音状态 0:初始状态 1:录音状态 2:状态验证结束 3:录音停止
	 */
	private int recordStatus = UiConfig.RECORD_STATUS_READY;
	/**
	 * Set true by message 1 once the quiet check has passed, and false again on release.
	 */
	public static boolean isRecord = false;
	/**
	 * Length in ms of the quiet check: startProgress sleeps beforDelayTime/100 per step for 100
	 * steps, and multiple() sleeps beforDelayTime/3 between dots. onCreate loads it and clamps it
	 * to at least 1, and the loader forces 1200 for multi-repeat tasks.
	 */
	public static int beforDelayTime = 1200;
	/**
	 * Length in ms of the stop countdown in stopProgress before message 2 stops the recorder;
	 * clamped to at least 1 in onCreate.
	 */
	public static int afterDelayTime = 1000;
	private TaskData mTaskData;
	protected String taskId;
	/**
	 * Loop condition of the loader thread. It starts false, so the call in onCreate ends at once,
	 * and the load happens from onResume or onRestart, which set it first.
	 */
	protected boolean isRecordFileDataRunning = false;
	/**
	 * Limits the "nothing recorded yet" dialog to one showing per activity instance.
	 */
	protected boolean isShowFirstTips = true;// 是否显示录音状态监测提示
	/**
	 * Position in mTaskInfoDataList. The loader, prev/next, the jump menu, a successful save and
	 * the waveform backtrack all move it.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set from the list size in message 10; it bounds the next button, the jump menu and advancing
	 * after a save.
	 */
	private int mTotalCount = 0;
	ImageView synthesisImage;
	protected PlayerMusic mPlayerMusic;
	/**
	 * Intent extra naming an entry to re-record; getRecordCurrentIndex starts on the first entry
	 * whose taskId+groupId+sentence id it contains.
	 */
	public static String replaceId;
	// 合成参数设置
	SynthesisConfig synthesisConfig;

	// 录音事件处理类
	RecordManager recordManager;
	/**
	 * Set on ACTION_DOWN so that ACTION_UP stops only a recording this button actually started.
	 */
	public static boolean isTouch = false;
	ImageView helpView;
	/** 录音错误时的提示内容 */
	private Integer[] mErrorMsg = { R.string.error_msg00,
			R.string.error_msg01, R.string.error_msg02, R.string.error_msg03,
			R.string.error_msg04, R.string.error_msg05, R.string.error_msg06,
			R.string.error_msg07, R.string.error_msg08, R.string.error_msg09,
			R.string.error_msg10, R.string.error_msg11,
			R.string.sound_meter_noise_small, R.string.error_msg13,
			R.string.error_msg14 };
	/**
	 * Every UI change from the progress threads, the repeat Timer, the loaders and the objects
	 * given this handler goes through here on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 录制开始
			case 1:
				// Message 1 comes from startProgress when the quiet check finishes while the
				// button is still held.
				isRecord = true;
				mRecordButton
						.setBackgroundResource(R.drawable.round_view_red);
				recordShowTip.setText(R.string.start_reading_aloud);
				recordShowTip.setTextColor(Color.WHITE);
				break;
			// 读完了
			case 2:
				// Message 2 comes from stopProgress after the afterDelayTime countdown.
				stopRecord();
				break;
			case 10:
				// Message 10 means the loader is done; the list may still be null if the corpus
				// read gave nothing.
				if (mTaskInfoDataList != null) {

					mTotalCount = mTaskInfoDataList.size();
					recordTitle.setText(taskId + groupId);
					upateDataInfoDisplay();
					// A count below 1 means no recording exists yet for this task and group, so
					// the one-time hint dialog is shown.
					int count = SearchZip.getRecordCount(taskId, groupId);
					if (count < 1 && isShowFirstTips) {
						isShowFirstTips = false;
						new AlertDialog.Builder(RecordingActivity.this)
								.setTitle(R.string.dialog_title)
								.setMessage(R.string.record_check_tips)
								.setPositiveButton(
										R.string.dialog_clear_data_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					}
					enabledAllButton(true);
				}
				// The record button is enabled even when no list was loaded, while the other
				// buttons stay disabled.
				mRecordButton.setEnabled(true);
				break;
			case 11:
				// Message 11 is posted by loadFromMusicFile after a waveform loads and was not
				// cancelled, which advances to the next entry.
				updateRecordingInfo(true);
				break;
			case 12:
				mRecordButton.setEnabled(true);
				drawRecordWaveform();
				break;
			case 14:
				mRecordButton.setEnabled(true);
				// obj carries either an index into mErrorMsg or one of the negative codes handled
				// in showErrorMsg.
				updateRecordingInfo(false);
				showErrorMsg((Integer) msg.obj);
				break;
			case 15:
				Toast.makeText(RecordingActivity.this,
						"请检查您的录音配置文件", Toast.LENGTH_SHORT).show();
				break;
			case 21:
				// The text to speak travels in the bundle under the key "word".
				String word = msg.getData().getString("word");
				if (synthesisConfig != null) {
					synthesisConfig.speak(word);
				}
				break;
			case 22:
				showErrorMsg((Integer) msg.obj);
				break;

			case 23:
				// obj is the dot stage 0 to 3 that setTimers derived from the animation step.
				startTimerPoint((Integer) msg.obj);
				break;
			case 24:
				showProgressDialog(getResources().getString(R.string.please_wait));
				break;
			case 25:
				dismissProgressDialog();
				break;
			case 26:
				String fileFormat = getResources().getString(
						R.string.repeat_progress);
				// arg1 is the total number of passes and arg2 the current pass; the format gets
				// the pass first, so pass 2 of 3 is count=2, repeat_times=3.
				int repeat_times = msg.arg1;
				int count = msg.arg2;

				String text = String.format(fileFormat, count, repeat_times);

				mRecordCountTips.setText(text);
				break;
			case 27:
				// Posted by the loader when the task sets no repeat count, so the pass counter
				// stays hidden.
				mRecordCountTips.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	/** 循环录音的次数 */
	int repeat_times = 1;
	/** 录音次数之间的间隔时间(s) */
	double repeat_duration = 3;
	/**
	 * One Timer per press, created in multiple() and cancelled on release or after the last pass.
	 */
	Timer timer;
	/**
	 * Pass counter shared by the Timer thread and message 26; each message copies it into arg2
	 * before the increment.
	 */
	int count = 0;

	/**
	 * The first tick runs at once, and later ticks come every repeat_duration seconds with fixed
	 * delay. Each tick posts the pass number and then plays the four-dot animation, which sleeps
	 * beforDelayTime/3 after each dot, so with 1200 ms one tick takes about 1600 ms.
	 */
	public void multiple() {
		count = 1;
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				Message msgCount = new Message();
				msgCount.what = 26;
				msgCount.arg1 = repeat_times;
				msgCount.arg2 = count;
				mHandler.sendMessage(msgCount);

				count++;

				// i = 0..3 gives the steps 0, 33, 66 and 99, which setTimers maps to dot stages 0
				// to 3.
				for (int i = 0; i <= 3; i++) {

					setTimers(i * 33);

					try {
						Thread.sleep(beforDelayTime / 3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				// With repeat_times 3, the ticks post passes 1, 2 and 3; count then reaches 4,
				// which is more than 3, so the timer stops.
				if (count > repeat_times) {

					if (timer != null) {
						timer.cancel();
					}

				}

			}

		};

		// Seconds become milliseconds before the cast, so 2.5 gives 2500 ms. Timer.schedule
		// rejects a zero period, so zero is replaced by 3 ms.
		long dTime = (long) (repeat_duration * 1000);
		if (dTime == 0)
			dTime = 3;
		timer.schedule(timerTask, 0, dTime);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording_new);
		// The handler goes to RecordManager before anything can start a recording, so its results
		// reach this activity.
		recordManager = new RecordManager(this, this, mHandler);
		beforDelayTime = RecordHandleTime
				.getBeforDelayTime(getApplicationContext());
		afterDelayTime = RecordHandleTime
				.getAfterDelayTime(getApplicationContext());
		
		// Keeps the quiet check positive. A negative value such as -150 would give sleep(-1), and
		// Thread.sleep rejects negative times.
		if (beforDelayTime <= 0) {
			beforDelayTime = 1;
		}
		
		if (afterDelayTime <= 0) {
			afterDelayTime = 1;
		}
		// Null when the extra is absent, and then no entry is preferred.
		replaceId = getIntent().getStringExtra("replaceId");
		mTaskId = SharedPreferencesUtils.getTaskId(getApplicationContext(), 0);

		// Views must exist before isExist touches them; at this point the list is still null, so
		// isExist only returns false.
		initLayout();
		loadRecordFileData();
		isExist();

		// Catching Error as well as Exception lets the screen open without speech output; every
		// speak call checks synthesisConfig for null.
		try {
			if (synthesisConfig == null) {
				synthesisConfig = new SynthesisConfig(RecordingActivity.this,
						new Handler());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads when nothing is loaded or the first entry is showing, unless a load is already
		// running; the flag is set first so the loader loop runs.
		if ((mTaskInfoDataList == null || mCurrentIndex <= 0)
				&& !isRecordFileDataRunning) {
			isRecordFileDataRunning = true;
			loadRecordFileData();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads after returning from another screen. Because the flag is already set, the
		// onResume that follows does not start a second load.
		isRecordFileDataRunning = true;
		loadRecordFileData();
	}

	private void initLayout() {
		initRecyclerView();
		point1 = findViewById(R.id.point1);
		point2 = findViewById(R.id.point2);
		point3 = findViewById(R.id.point3);

		findViewById(R.id.record_result_btn).setOnClickListener(this);
		recordTitle = (TextView) findViewById(R.id.record_title);
		recordShowTip = (TextView) findViewById(R.id.record_show_tip);
		isRecorded = (TextView) findViewById(R.id.recorded);
		recordDurationText = (TextView) findViewById(R.id.record_duration_text);
		mPlayButton = (Button) findViewById(R.id.play_btn);
		mPlayButton.setOnClickListener(this);
		mPreviousButton = (Button) findViewById(R.id.previous_btn);
		mPreviousButton.setOnClickListener(this);
		mNextButton = (Button) findViewById(R.id.next_btn);
		mNextButton.setOnClickListener(this);
		synthesisImage = (ImageView) findViewById(R.id.record_corpus_play);
		synthesisImage.setOnClickListener(this);

		volumeProgress = (ProgressBar) findViewById(R.id.volume_progress);
		checkMuteProgressBar = (ProgressBarView) findViewById(R.id.check_mute_progressBar);

		mRecordButton = (Button) findViewById(R.id.record_btn);
		// Returning true consumes the events, so the press-and-hold gesture never becomes a click.
		mRecordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouch = true;
					multiple();
					startRecord();

					break;
				case MotionEvent.ACTION_UP:
					if (isTouch) {
						isTouch = false;
						stopTimer();
						if (timer != null) {
							timer.cancel();

						}
					}
					break;
				}
				return true;
			}
		});
		mInfoText = (TextView) findViewById(R.id.info);
		mRecordCountTips = (TextView) findViewById(R.id.count_tips);
		// The task's task.info names an optional font file in the same config folder; it is
		// applied to the sentence text only if that file exists.
		String taskIdStr = UtilsMethod.formateTaskId(mTaskId);
		String configPath = UiConfig.FILE_PATH + taskIdStr
				+ "/config/task.info";
		String fontName = FileUtils.getTaskFontName(getApplicationContext(),
				configPath);
		if (fontName != null && !"".equals(fontName)) {
			String file = UiConfig.FILE_PATH + taskIdStr + "/config/"
					+ fontName;
			File fontFile = new File(file);
			if (fontFile.exists()) {
				Typeface tf = Typeface.createFromFile(UiConfig.FILE_PATH + taskIdStr
						+ "/config/" + fontName);
				mInfoText.setTypeface(tf);
			}
		}

		mRecordNumberText = (TextView) findViewById(R.id.recording_num);
		mJumpButton = (Button) findViewById(R.id.jump_btn);
		mJumpButton.setOnClickListener(this);
		helpView = (ImageView) findViewById(R.id.record_help);
		helpView.setOnClickListener(this);
		// The jump button opens this context menu from onClick, listing one item per entry.
		registerForContextMenu(mJumpButton);

		// Navigation stays disabled until message 10 reports loaded data.
		enabledAllButton(false);
	}

	/**
	 * Marks each English segment as a green clickable span. k moves the search start past each
	 * match, so in "hi 你好 hi" the two "hi" entries map to 0-2 and 6-8 and never to the same text.
	 */
	void setTextStyle(String content) {

		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(content);

		WordSeg seg = WordSeg.segWord(content);

		List<WordSeg.WordSegEntry> segs = seg.getSegs();

		int k = 0;
		for (WordSeg.WordSegEntry entry : segs) {

			if (entry.isEnglish) {
				String word = entry.word;
				int start = content.indexOf(word, k);
				int end = start + word.length();
				k = end;
				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {

						// LinkMovementMethod selects the touched span, so the selection bounds
						// give exactly the clicked word to speak.
						TextView tv = (TextView) widget;
						CharSequence word = tv.getText().subSequence(
								tv.getSelectionStart(), tv.getSelectionEnd());

						if (synthesisConfig != null) {
							synthesisConfig.speak(word.toString());
						}

					}

				};

				style.setSpan(clickableSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#00FF00"));
				style.setSpan(foregroundColorSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		mInfoText.setText(style);
		// Without LinkMovementMethod the ClickableSpans would receive no touches.
		mInfoText.setMovementMethod(LinkMovementMethod.getInstance());

		mInfoText.setText(style);
	}

	/**
	 * Counts non-overlapping occurrences by cutting value after each match, so "aa" in "aaaa"
	 * gives 2 and "a" in "banana" gives 3.
	 */
	public static int getCount(String str, String value) {
		int count = 0;
		while (true) {
			int index = value.indexOf(str);
			if (index == -1) {
				return count;
			} else {
				value = value.substring(index + str.length());
				count++;
			}
		}
	}

	/**
	 * isstart must be true before startProgress so its loop runs. isCheckMute marks the
	 * quiet-check phase and is cleared by startProgress once the check passes.
	 */
	private void startRecord() {
		mRecordButton.setText(R.string.release_end);
		mRecordButton.setBackgroundResource(R.drawable.round_view_green);
		enabledAllButton(false);
		startTimerPoint(0);
		recordStatus = UiConfig.RECORD_STATUS_RECORDING;
		isstart = true;
		recordShowTip.setText(R.string.quiet_please);
		recordShowTip.setTextColor(Color.WHITE);
		RecordManager.isCheckMute = true;
		time = System.currentTimeMillis();

		recordManager.startRecord(mCurrentIndex);
		startProgress();

	}

	/**
	 * Clearing isstart here ends a quiet check still in progress without message 1. The record
	 * button ends up disabled until message 10, 12 or 14 enables it again.
	 */
	void stopTimer() {
		startTimerPoint(3);
		mRecordButton.setEnabled(true);
		recordStatus = UiConfig.RECORD_STATUS_SAVEING;
		mRecordButton.setText(R.string.save);
		mRecordButton.setEnabled(false);
		isRecord = false;
		isstart = false;
		recordShowTip.setText(R.string.quiet_please);
		recordShowTip.setTextColor(Color.WHITE);

		stopProgress();

	}

	/**
	 * Runs from message 2, after the stop countdown.
	 */
	private void stopRecord() {
		enabledAllButton(true);
		recordManager.stopRecord();

	}

	/**
	 * Takes 100 steps of beforDelayTime/100 ms each, so 1200 ms gives 12 ms steps and 100 bar
	 * updates. At 100 ms or less each step sleeps 0 or 1 ms, so only the final value 100 is posted
	 * to the UI thread.
	 */
	public void startProgress() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				startStep = 0;
				while (startStep < 100 && isstart) {
					startStep = startStep + 1;

					if (beforDelayTime <= 100 && startStep == 100) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkMuteProgressBar.setProgress(startStep);
							}
						});
					} else if (beforDelayTime > 100) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								checkMuteProgressBar.setProgress(startStep);									
							}
						});
					}

					try {
						Thread.sleep(beforDelayTime / 100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				// Only a button still held counts as passing the quiet check.
				if (isstart) {
					Message msgSuccess = new Message();
					RecordManager.isCheckMute = false;
					msgSuccess.what = 1;
					mHandler.sendMessage(msgSuccess);
				}

			}
		}).start();
	}

	/**
	 * Mirrors startProgress using afterDelayTime, but it has no isstart check, so it always runs
	 * to the end and posts message 2.
	 */
	public void stopProgress() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				stopStep = 0;

				while (stopStep < 100) {
					stopStep = stopStep + 1;

					if (afterDelayTime <= 100 && stopStep == 100) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								checkMuteProgressBar.setProgress(stopStep);
							}
						});
					} else if (afterDelayTime > 100) {
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkMuteProgressBar.setProgress(stopStep);
							}
						});
					}
					
					try {
						Thread.sleep(afterDelayTime / 100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.record_result_btn:
			Intent it = new Intent();
			it.setClass(RecordingActivity.this, RecordResultActivity.class);
			startActivity(it);
			break;
		case R.id.previous_btn:
			if (mCurrentIndex <= 0 || mTaskInfoDataList == null
					|| mTaskInfoDataList.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.list_begin,
						Toast.LENGTH_SHORT).show();
			} else {
				mCurrentIndex = mCurrentIndex - 1;
				upateDataInfoDisplay();
				isExist();
			}
			break;
		case R.id.play_btn:
			if (mTaskInfoDataList == null || mTaskInfoDataList.size() == 0
					|| mCurrentIndex >= mTaskInfoDataList.size()) {

			} else {
				// A recording is kept encrypted. If the plain .enc file is gone, its ".uploaded"
				// copy is decrypted instead into the entry's wav path, and a result of 0 means
				// success.
				String playMusicPath = mTaskInfoDataList.get(mCurrentIndex)
						.getRecordWavEncPath();
				String playMusicUploadPath = playMusicPath + ".uploaded";
				if (playMusicPath != null
						&& (new File(playMusicPath).exists() || new File(
								playMusicUploadPath).exists())) {
					int succeed = -1;
					if (!new File(playMusicPath).exists()) {
						playMusicPath = playMusicUploadPath;
					}

					succeed = Driver.decrypt(playMusicPath, mTaskInfoDataList
							.get(mCurrentIndex).getRecordWavPath());
					if (succeed == 0) {
						playMusicPath = mTaskInfoDataList.get(mCurrentIndex)
								.getRecordWavPath();

						// One PlayerMusic is kept and pointed at each new file, so only the first
						// play creates the MediaPlayer.
						if (mPlayerMusic == null || mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
							mPlayerMusic = new PlayerMusic(this, playMusicPath,
									mediaPlayer);
						}
						if (playMusicPath != null) {
							mPlayerMusic.setMusicFilePath(playMusicPath);
						}
						if (FileUtils.cheakFileExist(mPlayerMusic
								.getMusicFilePath())) {
							// Navigation is disabled while the clip plays.
							enabledAllButton(false);
							mPlayerMusic.playMusic();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.not_play_tryagain, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.not_recorded_play, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.jump_btn:
			mJumpButton.showContextMenu();
			break;
		case R.id.next_btn:
			// mTotalCount - 1 is the last index, so "next" stops there.
			if (mCurrentIndex >= mTotalCount - 1 || mTaskInfoDataList == null
					|| mTaskInfoDataList.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.list_end,
						Toast.LENGTH_SHORT).show();
			} else {
				mCurrentIndex = mCurrentIndex + 1;
				upateDataInfoDisplay();
				isExist();
			}
			break;
		case R.id.record_corpus_play:
			String yuliao = "" + mInfoText.getText().toString();

			if (synthesisConfig != null) {
				synthesisConfig.speak(yuliao);
			}

			break;
		case R.id.record_help:
			startActivity(new Intent(RecordingActivity.this, GifViewActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the zero-based index given in onCreateContextMenu, so the item labelled 3
		// selects index 2.
		mCurrentIndex = item.getItemId();
		upateDataInfoDisplay();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.jump_btn);
		String fileFormat;
		// Labels count from 1 while the ids count from 0.
		for (int i = 0; i < mTotalCount; i++) {
			fileFormat = getResources().getString(R.string.jump_file_num);
			String text = String.format(fileFormat, i + 1);
			menu.add(0, i, 0, text);
		}
	}

	/**
	 * The record button is left out because its state follows the recording steps.
	 */
	public void enabledAllButton(boolean isEnabled) {
		mPlayButton.setEnabled(isEnabled);
		mPreviousButton.setEnabled(isEnabled);
		mNextButton.setEnabled(isEnabled);
		mJumpButton.setEnabled(isEnabled);
	}

	/**
	 * Splits the entry's question into sentence and phonetics. If it has no newline, a tab is the
	 * separator and all tabs become newlines; the one-for-one swap keeps lent valid.
	 * "hello\thə'ləʊ" gives "hello" and "\nhə'ləʊ".
	 */
	private void upateDataInfoDisplay() {
		recordShowTip.setText("");
		mRecordButton.setBackgroundResource(R.drawable.round_view_green);
		mRecordButton.setText(R.string.long_press_recording);
		if (mCurrentIndex <= mTotalCount - 1 && mTaskInfoDataList != null
				&& mTaskInfoDataList.size() != 0) {
			// After the outer check only a negative index can reach this branch.
			if (mCurrentIndex < 0 || mTaskInfoDataList == null
					|| mTaskInfoDataList.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.list_begin,
						Toast.LENGTH_SHORT).show();
			} else {

				mRecordNumberText.setText(mCurrentIndex + 1 + " / "
						+ mTotalCount);
				String infoText = mTaskInfoDataList.get(mCurrentIndex)
						.getQuestionStr();

				int lent = infoText.indexOf("\n");
				if (lent == -1) {
					lent = infoText.indexOf("\t");
					infoText = infoText.replaceAll("\\t", "\n");
				}
				String yuliao = infoText;
				String yinbiao = "";
				if (lent != -1) {
					yuliao = infoText.substring(0, lent);
					yinbiao = infoText.substring(lent);
				}

				// setTextStyle then replaces this plain text with the styled version.
				mInfoText.setText(yuliao);

				setTextStyle(yuliao);
				setPhonogram(yinbiao);
				isExist();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.list_end,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Message 11 passes true and message 14 passes false. After a success with no clip playing it
	 * moves to the next entry, and on the last entry it shows the end notice and blocks the UI
	 * thread for 1 s.
	 */
	private void updateRecordingInfo(boolean isSuccess) {
		mRecordCountTips.setText("");
		recordStatus = UiConfig.RECORD_STATUS_READY;
		if (isSuccess && (mPlayerMusic == null || !mPlayerMusic.isPlaying())) {
			if (mCurrentIndex < mTotalCount - 1) {
				mCurrentIndex++;
			} else if (mCurrentIndex == mTotalCount - 1) {
				Toast.makeText(getApplicationContext(), R.string.list_end,
						Toast.LENGTH_LONG).show();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			upateDataInfoDisplay();
		}
	}

	/**
	 * 显示录音校验错误
	 * 
	 */
	private void showErrorMsg(Integer index) {

		// -100, -200 and -500 map to their own texts. Any other value indexes mErrorMsg, which has
		// 15 entries, so it must be 0 to 14.
		if (index == -100) {
			recordShowTip
					.setText(R.string.sound_meter_high_frequency_lose);
		} else if (index == -200) {
			recordShowTip.setText(R.string.sound_meter_dc_offset);
		} else if (index == -500) {
			recordShowTip.setText(R.string.sound_meter_continuous_noise);
		} else {
			recordShowTip.setText(mErrorMsg[index]);

		}
		recordShowTip.setTextColor(getResources().getColor(R.color.red));

		mRecordButton.setText(R.string.long_press_rerecord);
		mRecordButton.setBackgroundResource(R.drawable.round_view_yellow);
		// A failed check also stops the recorder and sends the result to analytics.
		recordManager.stopRecord();
		setTencentResult(index);
	}

	/**
	 * 腾讯统计录音验证结果
	 * 
	 * @param index
	 */
	public void setTencentResult(Integer index) {
		// Needs the list loaded, since it reads the current entry's sentence id for the event
		// properties.
		String queueSentence = mTaskInfoDataList.get(mCurrentIndex)
				.getQueueSentence();

		String errorString = "";
		if (index == -100) {
			errorString = getResources().getString(
					R.string.sound_meter_high_frequency_lose);
		} else if (index == -200) {
			errorString = getResources()
					.getString(R.string.sound_meter_dc_offset);
		} else if (index == -500) {
			errorString = getResources().getString(
					R.string.sound_meter_continuous_noise);
		} else {
			errorString = getResources().getString(mErrorMsg[index]);
		}
		Properties prop = new Properties();
		prop.setProperty("taskId", taskId);
		prop.setProperty("sentence", taskId + groupId + queueSentence);
		prop.setProperty("model", Build.MODEL);
		prop.setProperty("name", taskId + "_" + groupId);
		prop.setProperty("code", index + "");
		prop.setProperty("description", errorString);
		// One custom key-value event per failed check, with the code and the text shown to the
		// user.
		StatService.trackCustomKVEvent(this, "record_check_result", prop);

	}

	/**
	 * 加载录音语料文件
	 */
	private void loadRecordFileData() {
		// The loop runs at most once, because both exits clear the flag. Fields written here are
		// read on the UI thread after message 10.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRecordFileDataRunning) {
					mTaskData = FileUtils
							.getTaskInfo(getApplicationContext());
					if (mTaskData == null) {
						Message msg = new Message();
						msg.what = 15;
						mHandler.sendMessage(msg);
						// Cleared here too, so a later onResume tries again.
						isRecordFileDataRunning = false;
						break;
					} else {
						// A repeat count of 0 means the task sets none. Any count above 1 also
						// resets the quiet check to 1200 ms, overriding the stored value.
						if (mTaskData.getRepeat_times() != 0) {
							repeat_times = mTaskData.getRepeat_times();
							repeat_duration = mTaskData.getRepeat_duration();
							if (repeat_times > 1) {
								beforDelayTime = 1200;
							}

						} else {
							mHandler.sendEmptyMessage(27);
						}

					}

					// Voice parameters and the upload URL go to preferences slot 0, where other
					// code reads them.
					if (mTaskData != null) {
						String taskVoiceParamStr = mTaskData.getVoiceParam();
						SharedPreferencesUtils.setTaskVoiceParam(
								getApplicationContext(), 0, taskVoiceParamStr);
						String uploadUrl = mTaskData.getUploadUrl();

						SharedPreferencesUtils.setTaskUploadUrl(
								getApplicationContext(), 0, uploadUrl);

					}
					taskId = SharedPreferencesUtils.getTaskIdStr(
							getApplicationContext(), 0);
					groupId = SharedPreferencesUtils.getGroupId(
							getApplicationContext(), 0);
					mTaskInfoDataList = FileUtils.readRecordCorpusFile(taskId,
							groupId);
					recordManager.setData(mTaskData, mTaskInfoDataList);
					// The start index is chosen before message 10 so the first display shows it.
					mCurrentIndex = getRecordCurrentIndex();
					isRecordFileDataRunning = false;
					mHandler.sendEmptyMessage(10);

				}

			}
		}).start();

	}

	/**
	 * Preference order: the entry matched by replaceId as a substring, then the first entry with
	 * no mp3 path, then the last entry. With three entries where the first two have mp3 paths the
	 * result is 2; an empty or null list gives 0.
	 */
	protected int getRecordCurrentIndex() {
		if (mTaskInfoDataList == null || mTaskInfoDataList.size() == 0) {
			return 0;
		} else {
			for (int i = 0; i < mTaskInfoDataList.size(); i++) {
				if (replaceId != null && !"".equals(replaceId)) {
					String sentenceId = mTaskInfoDataList.get(i)
							.getQueueSentence();
					String name = taskId + groupId + sentenceId;
					if (replaceId.contains(name)) {
						return i;
					}
				}
			}
			for (int i = 0; i < mTaskInfoDataList.size(); i++) {
				if (mTaskInfoDataList.get(i).getRecordMp3Path() == null) {
					return i;
				}
			}
			return mTaskInfoDataList.size() - 1;
		}
	}

	/**
	 * 录制结束后绘制录制图
	 * 
	 */
	protected void drawRecordWaveform() {
		// Message 12 leads here. It loads the current entry's wav, or else the previous entry's if
		// only that one has an mp3 path, and then steps back to it.
		if (mTaskInfoDataList == null
				|| mCurrentIndex >= mTaskInfoDataList.size() || mCurrentIndex < 0) {

		} else {
			if (mTaskInfoDataList.get(mCurrentIndex).getRecordMp3Path() != null) {
				loadFromMusicFile(mTaskInfoDataList.get(mCurrentIndex)
						.getRecordWavPath());
			} else if (mCurrentIndex >= 1
					&& mTaskInfoDataList.get(mCurrentIndex - 1)
							.getRecordMp3Path() != null) {
				loadFromMusicFile(mTaskInfoDataList.get(mCurrentIndex - 1)
						.getRecordWavPath());
				// 列表跳到录制成功的上一条语料条目
				mCurrentIndex = mCurrentIndex - 1;
				upateDataInfoDisplay();
			}
		}
	}

	protected CheapSoundFile mSoundFile;
	private File mFile;
	/**
	 * Cleared when the dialog is cancelled; the listener returns it so the parser can stop early.
	 */
	private boolean mLoadingKeepGoing;
	private ProgressDialog mProgressDialog;
	/**
	 * Time of the last dialog update, used to throttle updates to one per 100 ms.
	 */
	private long mLoadingLastUpdateTime;

	private void loadFromMusicFile(String mFilename) {
		// Avoids opening a dialog on an activity that is closing.
		if (isFinishing()) {
			return;
		}
		mFile = new File(mFilename);

		mLoadingLastUpdateTime = System.currentTimeMillis();
		mLoadingKeepGoing = true;
		mProgressDialog = new ProgressDialog(RecordingActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.load_data);
		// Cancelling stops the load, and the thread below then closes the whole activity instead
		// of posting message 11.
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mLoadingKeepGoing = false;
					}
				});
		mProgressDialog.show();

		// 线程加载录音波形图显示文件音频
		final Thread mLoadSoundFileThread = new Thread() {
			public void run() {
				try {
					mSoundFile = CheapSoundFile.create(
							mFile.getAbsolutePath(), listener);

					// A null result ends the load without message 11, so the entry does not
					// advance.
					if (mSoundFile == null) {
						mProgressDialog.dismiss();
						return;
					}
				} catch (final Exception e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
					return;
				} catch (final Error e) {
				}
				mProgressDialog.dismiss();
				// Only a load that was not cancelled advances to the next entry, through message
				// 11.
				if (mLoadingKeepGoing) {
					mHandler.sendEmptyMessage(11);
				} else {
					finish();
				}
			}
		};
		mLoadSoundFileThread.start();
	}

	private CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
		public boolean reportProgress(double fractionComplete) {
			long now = System.currentTimeMillis();
			// At most one update per 100 ms; with a max of 100 and 0.42 complete, the bar shows
			// 42.
			if (now - mLoadingLastUpdateTime > 100) {
				mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
				mLoadingLastUpdateTime = now;
			}
			return mLoadingKeepGoing;
		}
	};

	/**
	 * Releases the speech engine and clears the reference, stops playback, then closes the
	 * recorder's audio before the base class runs.
	 */
	protected void onDestroy() {

		if (synthesisConfig != null && synthesisConfig.synthesizer != null) {
			synthesisConfig.synthesizer.release();
		}

		if (synthesisConfig != null) {
			synthesisConfig.synthesizer = null;
		}
		if (mPlayerMusic != null) {
			mPlayerMusic.stopMusic();
		}
		if (recordManager != null) {
			recordManager.closeAudio();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back is ignored while the record button is held.
		if (!isstart) {
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.finish_before_close, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Kept in fields so the posted runnables can read the step the progress threads last wrote.
	 */
	int startStep = 0;

	int stopStep = 0;
	long time = 0;

	// 判断当前条目有无录音文件
	public boolean isExist() {
		// The expected file is ROOT/task/group/wav/task+group+sentence.wav.enc, and a ".uploaded"
		// copy also counts as recorded. Returns false and leaves the labels unchanged when no
		// entry exists at mCurrentIndex.
		boolean cunzai = false;

		if (mTaskInfoDataList != null
				&& mTaskInfoDataList.size() > mCurrentIndex

		) {
			String taskId = mTaskInfoDataList.get(mCurrentIndex).getTaskId();
			String groupId = mTaskInfoDataList.get(mCurrentIndex).getGroupId();
			String queueSentence = mTaskInfoDataList.get(mCurrentIndex)
					.getQueueSentence();

			String outFilePath = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/"
					+ groupId + "/";
			String outWavFileName = outFilePath + "wav/" + taskId + groupId
					+ queueSentence + ".wav.enc";

			String uploadedFile = outWavFileName + ".uploaded";

			// Splitting on the literal ".wav" keeps the part before it, so
			// ".../wav/T1G1S1.wav.enc" becomes ".../wav/T1G1S1_duration.txt".
			String str[] = outWavFileName.split("\\.wav");
			String txt = str[0] + "_duration.txt";

			double duration = VadManager.readFileToTime(txt);

			DecimalFormat decimalFormat = new DecimalFormat("0.00");

			String distanceString = decimalFormat.format(duration);

			// -1 is treated as "no duration"; otherwise "0.00" rounds, so 3.456 is shown as 3.46.
			if (duration != -1) {
				recordDurationText.setText("有效时长：" + distanceString);
			} else {
				recordDurationText.setText("");
			}
			if (new File(outWavFileName).exists() || new File(uploadedFile).exists()) {
				isRecorded.setText(R.string.have_been_recorded);
				isRecorded.setTextColor(Color.WHITE);
				cunzai = true;
			} else {
				cunzai = false;

				isRecorded.setText(R.string.not_recorded);
				isRecorded.setTextColor(getResources().getColor(R.color.red));
			}

		}
		return cunzai;
	}

	/**
	 * Removes newlines, hides the list when nothing is left, and otherwise makes one item per "|"
	 * piece. "cat[kæt]|dog[dɒɡ]" gives the words cat and dog, each keeping its full piece as
	 * content.
	 */
	private void setPhonogram(String phonogram) {
		phonogram = phonogram.replace("\n", "");

		if (phonogram == null || "".equals(phonogram)||"\n".equals(phonogram)) {
			if (mRecyclerView != null) {
				mRecyclerView.setVisibility(View.GONE);
			}

		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			String[] yinbiaos = phonogram.split("\\|");
			phonogramInfos = new ArrayList<PhonogramInfo>();
			for (String s : yinbiaos) {
				PhonogramInfo phonogramInfo = new PhonogramInfo();
				phonogramInfo.setWord(s.split("\\[")[0]);
				phonogramInfo.setContent(s);
				phonogramInfos.add(phonogramInfo);
			}
			mAdapter.updateData(phonogramInfos);
		}

	}

	/**
	 * Must run before setPhonogram uses mAdapter. The adapter gets mHandler, so its messages come
	 * through the same switch.
	 */
	public void initRecyclerView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);

		phonogramInfos = new ArrayList<PhonogramInfo>();

		mAdapter = new PhonogramAdapter(phonogramInfos, mHandler);
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void updataProgress(int progress) {
		// Shows the supplied level on the volume bar.
		volumeProgress.setProgress(progress);
	}

	/**
	 * Only the four steps that multiple() uses (0, 33, 66, 99) are mapped, to stages 0 to 3.
	 */
	public void setTimers(int i) {

		final Message msg = new Message();
		if (i == 0) {
			msg.obj = 0;
		} else if (i == 33) {
			msg.obj = 1;
		} else if (i == 66) {
			msg.obj = 2;
		} else if (i == 99) {
			msg.obj = 3;
		}
		msg.what = 23;
		mHandler.sendMessage(msg);

	}

	/**
	 * Stage n makes n dots transparent, counting back from point3: 0 shows all three white
	 * (startRecord) and 3 hides all of them (stopTimer).
	 */
	public void startTimerPoint(int number) {

		if (number == 0) {
			point1.setBackgroundResource(R.drawable.round_view_white2);
			point2.setBackgroundResource(R.drawable.round_view_white2);
			point3.setBackgroundResource(R.drawable.round_view_white2);
		} else if (number == 1) {
			point1.setBackgroundResource(R.drawable.round_view_white2);
			point2.setBackgroundResource(R.drawable.round_view_white2);
			point3.setBackgroundResource(R.drawable.round_view_hyaline);
		} else if (number == 2) {
			point1.setBackgroundResource(R.drawable.round_view_white2);
			point2.setBackgroundResource(R.drawable.round_view_hyaline);
			point3.setBackgroundResource(R.drawable.round_view_hyaline);
		} else if (number == 3) {
			point1.setBackgroundResource(R.drawable.round_view_hyaline);
			point2.setBackgroundResource(R.drawable.round_view_hyaline);
			point3.setBackgroundResource(R.drawable.round_view_hyaline);
		}

	}

	/**
	 * Read from preferences by the loader and joined after taskId in the title, file names and
	 * analytics.
	 */
	protected String groupId;
}
