/*
 * An Android screen that picks a task id and downloads that task's corpus and config archives.
 * Chosen ids are saved to a local database, which fills a drop-down list, and to shared
 * preferences in slot 0, together with a "T"-prefixed formatted string. The download button builds
 * the paths and URLs, then a worker thread fetches the corpus zip and, only if that file then
 * exists, the config zip. The download listener callbacks and the worker post numbered messages to
 * myMessageHandler, which updates the views on the main thread. When the config's task.info
 * appears, copyDataFile copies the task settings into preferences and a dialog offers to continue
 * to recording.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.SoundMeterActivity;
import com.zalletia.config.UiConfig;
import com.zalletia.config.UrlConfig;
import com.zalletia.data.TaskData;
import com.zalletia.database.InfoFilePathDB;
import com.zalletia.download.DownLoadListener;
import com.zalletia.download.DownloadCorpus;
import com.zalletia.utils.Environment;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.JumpPermissionManagement;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadCropusActivity extends BaseActivity implements DownLoadListener{
	/**
	 * Application context, used for display metrics and to initialise the network check.
	 */
	private Context mContext;
	private Button ok_current_taskId ,downloadCorpusBtn;
	private Cursor cursor;
	private EditText taskidDefine_edt,startGroupIdEdt, endGroupIdEdt;
	private ProgressBar download_progress;
	private TextView download_progress_text;

	private PopupWindow ipDropdown_popup = null;
	private ArrayAdapter<String> define_edt_listAdapter;
	private ListView taskid_edt_listview;
	private Button edtDropdownBtn;
	
	private InfoFilePathDB mInfoFilePathDB;
	private String taskid;
	private String startGroupId;
	/**
	 * Local target path of the corpus zip. It is set on each download click and read by the worker
	 * thread.
	 */
	private String filePath="";
	private String configFilePath="";
	private String taskInfoPath="";
	private String numStr;
	private String info;
	private String url = "";
	private String downloadUrl = "";
	/**
	 * Label of the file currently downloading. The worker sets it before each download, and the
	 * handler shows it and compares it with the config_file string.
	 */
	private String downloadName;
	/**
	 * Backs the drop-down adapter; search() clears and refills this same instance, so the adapter
	 * needs only a notifyDataSetChanged to show the new rows.
	 */
	private List<String> define_edt_taskid_list = new ArrayList<String>();
	/**
	 * Message code 1, which handleMessage treats as download finished.
	 */
	private int STOP_NOTIFIER = 1;
	/**
	 * Message code 2, which handleMessage treats as a progress update.
	 */
	private int THREADING_NOTIFIER = 2;
	/**
	 * Download percent from 0 to 100, written by onProgress and shown by handler case 2.
	 */
	private int download_scale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.download_corpus);
		initView();
	}
		
	public void initView() {
		//显示任务列表
		search();
			
		taskidDefine_edt = (EditText) findViewById(R.id.taskid_define_edt);
		startGroupIdEdt = (EditText) findViewById(R.id.start_group_edit);
		endGroupIdEdt = (EditText) findViewById(R.id.end_group_edit);
		download_progress_text = (TextView) findViewById(R.id.download_progress_text);
		download_progress = (ProgressBar) findViewById(R.id.download_progress);
		
		if (define_edt_taskid_list.size() > 0) {
			taskidDefine_edt.setText(define_edt_taskid_list.get(0));
		}
		
		View taskid_dropdown_list_view = LayoutInflater.from(this).inflate(R.layout.dropdown_taskid_list, null);
		taskid_edt_listview = (ListView) taskid_dropdown_list_view.findViewById(R.id.ping_ip_dropdown_list);
		define_edt_listAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.listview_item_style8,
				R.id.ItemText_8, define_edt_taskid_list);
		taskid_edt_listview.setAdapter(define_edt_listAdapter);
		taskid_edt_listview.setOnItemClickListener(new PingDefineListViewListener());
		taskid_edt_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				String deleted = getResources().getString(R.string.deleted);
				TextView tv = (TextView)view.findViewById(R.id.ItemText_8);
				Toast.makeText(getApplicationContext(), deleted+tv.getText(), Toast.LENGTH_SHORT).show();
				if (position == define_edt_taskid_list.size()) {
					define_edt_taskid_list.remove(position-1);
					delete(define_edt_taskid_list.get(position-1));
				} else {
					// Reads the id at position before removing it, because removing first would
					// shift the next entry into that index.
					delete(define_edt_taskid_list.get(position));
					define_edt_taskid_list.remove(position);
				}
				ipDropdown_popup.dismiss();
				return false;
			}
		});
		DisplayMetrics dm=mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Integer arithmetic multiplies before dividing, so a 1080 px wide screen gives a popup
		// 900 px wide.
		ipDropdown_popup = new PopupWindow(taskid_dropdown_list_view, screenWidth *5/6, ViewGroup.LayoutParams.WRAP_CONTENT);
		ipDropdown_popup.setFocusable(true);
		ipDropdown_popup.setBackgroundDrawable(new BitmapDrawable());
		ipDropdown_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		edtDropdownBtn = (Button)findViewById(R.id.dropdown_btn);
		edtDropdownBtn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ipDropdown_popup.update();
				ipDropdown_popup.showAsDropDown(taskidDefine_edt);
				// Refreshes the rows, since search() may have refilled the list after the last
				// display.
				define_edt_listAdapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.permission_management_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JumpPermissionManagement.GoToSetting(DownloadCropusActivity.this);
			}
		});

		ok_current_taskId = (Button)findViewById(R.id.taskid_ok_btn);
		ok_current_taskId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String taskid = taskidDefine_edt.getText().toString();
				if (taskid == null || "".equals(taskid)) {
					Toast.makeText(getApplicationContext(), R.string.empty_taskid, Toast.LENGTH_LONG).show();
					return;
				}
				// Text that fails to parse, such as "12a", leaves 0, and 0 is then inserted and
				// stored as the task id.
				int mTaskId = 0;
				try {
					mTaskId = Integer.parseInt(taskid);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				insert(mTaskId);
				search();
				SharedPreferencesUtils.setTaskId(getApplicationContext(),0, mTaskId);
				
				String taskIdStr = "T"+UiConfig.getFormatString(mTaskId);
				SharedPreferencesUtils.setTaskIdStr(getApplicationContext(),0, taskIdStr);
				// Copies settings from the task info into preferences on a background thread,
				// after the new task id has been stored.
				copyDataFile();
			}
		});
		
		downloadCorpusBtn = (Button) findViewById(R.id.sign_button);
		downloadCorpusBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				// Kept in fields, rather than locals, because the paths and URLs built from them
				// are read later by the worker thread.
				taskid = taskidDefine_edt.getText().toString();
				startGroupId = startGroupIdEdt.getText().toString();
				String endGroupId = endGroupIdEdt.getText().toString();
				
				Environment environment=Environment.getInstance();
				environment.init(mContext);
				boolean isConnect=environment.isNetworkAvailable();
				if(!isConnect)
				{
					Toast.makeText(getApplicationContext(),R.string.net_error,
							Toast.LENGTH_LONG).show();
				}else if(environment.isNetworkAvailable()==false)
				{
					Toast.makeText(getApplicationContext(),R.string.set_wifi,
							Toast.LENGTH_LONG).show();
				}
				else {
					// Input is checked only after the network test has passed.
					if (taskid == null || "".equals(taskid)) {
						Toast.makeText(getApplicationContext(), R.string.empty_taskid, Toast.LENGTH_LONG).show();
						return;
					}
					if (startGroupId == null || "".equals(startGroupId)) {
						Toast.makeText(getApplicationContext(), R.string.empty_start_groupid, Toast.LENGTH_LONG).show();
						return;
					}
					if (endGroupId == null) {
						Toast.makeText(getApplicationContext(), R.string.empty_end_groupid, Toast.LENGTH_LONG).show();
						return;
					}
					// If the task id fails to parse, the group id is never parsed and both stay 0;
					// if only the group id fails, the group id alone is 0.
					int mTaskId = 0;
					int mGroupId = 0;
					try {
						mTaskId = Integer.parseInt(taskid);
						mGroupId = Integer.parseInt(startGroupId);
						
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					insert(mTaskId);
					search();
					SharedPreferencesUtils.setTaskId(getApplicationContext(),0, mTaskId);
					String taskIdStr = "T"+UiConfig.getFormatString(mTaskId);
					SharedPreferencesUtils.setTaskIdStr(getApplicationContext(),0, taskIdStr);
					copyDataFile();
					
					String outPathString = UiConfig.FILE_DATA_ROOT_PATH;
					// For task "12" and start group "3" this gives "12_3.zip", under the formatted
					// task folder followed by /gcp/. The file name uses the raw text, while the
					// folder uses the formatted id.
					String fileName = taskid+"_"+startGroupId+".zip";
					filePath = outPathString + taskIdStr+"/gcp/"+ fileName;
					// The config (settings, font, form page) goes to the app's own storage, which
					// other apps cannot write; the form page runs with the zkt bridge.
					configFilePath = UiConfig.FILE_PATH + taskIdStr + "/config/"+ taskid+".zip";
					taskInfoPath = UiConfig.FILE_PATH + taskIdStr + "/config/task.info";
					// The group folder name is "G" plus the formatted group id; for unparsable
					// text, the group id is 0.
					numStr = "G"+UiConfig.getFormatString(mGroupId);
					info = UiConfig.FILE_DATA_ROOT_PATH + taskIdStr + "/"+numStr+"/info.txt";
					
					String baseUrlCorpus = UrlConfig.bzBaseUrl+"audiorecord/getmetadata";
					String baseUrlConfig = UrlConfig.bzBaseUrl+"audiorecord/getconfig";
					// An empty end group asks for the start group alone.
					url = baseUrlCorpus+ "?projectId="+taskid+"&startCodeNo="+startGroupId+"&endCodeNo="+("".equals(endGroupId) ? startGroupId : endGroupId);
					// The config URL carries only the project id, so the whole config for the task
					// is fetched.
					downloadUrl = baseUrlConfig + "?projectId="+taskid;
					
					// Both downloads block this thread. The views change only through handler
					// messages, because the handler runs on the main thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Message 5 shows the progress dialog and disables the buttons before
							// the download starts.
							Message.obtain(myMessageHandler, 5).sendToTarget();
							downloadName = getResources().getString(R.string.corpus_file);
							DownloadCorpus.syncDownloadWhole(url, filePath,DownloadCropusActivity.this);
							
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Whether the target file exists afterwards, not a return value,
							// decides the outcome: message 4 re-enables the buttons, and message 3
							// shows a "not found" toast naming downloadName.
							File file = new File(filePath);
							if(file.exists()){
								Message.obtain(myMessageHandler, 4).sendToTarget();
							}else{
								Message.obtain(myMessageHandler, 3).sendToTarget();
							}
							
							// The config is fetched only when the corpus file is present.
							if(file.exists()){
								
								Message.obtain(myMessageHandler, 5).sendToTarget();
								downloadName = getResources().getString(R.string.config_file);
								DownloadCorpus.syncDownloadWhole(downloadUrl, configFilePath,DownloadCropusActivity.this);
								
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// The config download counts as complete only when task.info
								// exists in the config folder; otherwise message 6 is not sent and
								// no dialog appears.
								File taskInfoFile = new File(taskInfoPath);
								if(taskInfoFile.exists()){
									copyDataFile();
									Message.obtain(myMessageHandler, 6).sendToTarget();
								}
						
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Reads every stored row and adds the integer in column 1 as text, skipping values already in
	 * the list. For example, rows 12, 12 and 7 give ["12", "7"]. The database helper is kept in
	 * the field but closed after each use. If an exception occurs, the list keeps whatever was
	 * added before it.
	 */
	public List<String> search(){
		try{
			if (mInfoFilePathDB == null) {
				mInfoFilePathDB = new InfoFilePathDB(getApplicationContext(),UiConfig.DATABASE_URL);
			}
			cursor = mInfoFilePathDB.query();
			define_edt_taskid_list.clear();
			while (cursor != null && cursor.moveToNext()) {
				boolean isHave = false;
				for (int i = 0; i < define_edt_taskid_list.size(); i++) {
					if (define_edt_taskid_list.get(i).equals(cursor.getInt(1) + "")) {
						isHave = true;
					}
				}
				if (!isHave) {
					define_edt_taskid_list.add(cursor.getInt(1) + "");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mInfoFilePathDB != null) {
				mInfoFilePathDB.close();
			}
		}
		return define_edt_taskid_list;
	}

	/**
	 * Deletes the database rows for the given task id text, then closes the helper.
	 */
	public void delete(String taskid){
		try{
			if (mInfoFilePathDB == null) {
				mInfoFilePathDB = new InfoFilePathDB(getApplicationContext(),UiConfig.DATABASE_URL);
			}
			mInfoFilePathDB.deleteItemForTaskid(taskid);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mInfoFilePathDB != null) {
				mInfoFilePathDB.close();
			}
		}
	}
	
	/**
	 * Adds a row for the numeric task id. search() must be called afterwards for the drop-down to
	 * show it.
	 */
	public void insert(int mTaskId) {
		try{
			if (mInfoFilePathDB == null) {
				mInfoFilePathDB = new InfoFilePathDB(getApplicationContext(),UiConfig.DATABASE_URL);
			}
			mInfoFilePathDB.insertTaskIdData(mTaskId);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mInfoFilePathDB != null) {
				mInfoFilePathDB.close();
			}
		}
	}
	
	/**
	 * Copies the tapped row's trimmed text into the task id box and closes the popup.
	 */
	private class PingDefineListViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String item = parent.getAdapter().getItem(position).toString().trim();
			if (taskidDefine_edt != null){
				taskidDefine_edt.setText(item);
			}
			ipDropdown_popup.dismiss();
		}
	}
	@Override
	public void onProgress(long currentPos, long total) {
		if(total!=0&&currentPos!=0)
		{ 
			// Multiplies in long arithmetic before dividing, so large byte counts do not overflow.
			// For example, 512 of 2048 gives 25.
			download_scale= (int)(currentPos*100/total);
		}
		else
		{
			// A zero total or a zero position counts as 100, which sends the stop message.
			download_scale=100;
		}
		updataProgress();
	}
	
	/**
	 * Turns download_scale into message 1 at 100 or above and message 2 below that, so the view is
	 * updated on the handler's thread.
	 */
	public void updataProgress() {
		try {
			if (download_scale >= 100) {
				Message.obtain(myMessageHandler, STOP_NOTIFIER).sendToTarget();
			} else {
				Message.obtain(myMessageHandler, THREADING_NOTIFIER)
						.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				setButton(true);
				dialog();
				break;
			case 3:
				setButton(true);
				String not = getResources().getString(R.string.the_groupid_not);
				Toast.makeText(getApplicationContext(),not+downloadName,
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				setButton(false);
				break;
			case 4:
				setButton(true);
				break;
			case 1:
				download_progress_text.setText("100%");
				download_progress_text.setVisibility(View.GONE);
				setButton(true);
				break;
			case 2:
				if (!Thread.currentThread().isInterrupted()) {

					download_progress_text.setVisibility(View.VISIBLE);
					download_progress.setMax(100);
					String downloaded = getResources().getString(R.string.downloaded);
					String download = getResources().getString(R.string.download);
					download_progress_text.setText(downloaded+downloadName+download+ download_scale + "%");
					String name = getResources().getString(R.string.config_file);
					// During the config download, each progress message starts another
					// copyDataFile thread.
					if(name.equals(downloadName)){
						copyDataFile();
					}
				}
				break;
			case 7:
				setButton(true);
				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_LONG).show();
				break;
			}
			// Unmatched codes fall through here with no view change.
			super.handleMessage(msg);
		}
	};
	
	protected void dialog() {
		// Skips the dialog when the activity is already closing, because it can no longer host a
		// window.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.corpus_downloaded_finish)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(R.string.dialog_clear_data_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.dialog_clear_data_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								Intent intent = new Intent();
								// Reads the sound meter value that copyDataFile copied from the
								// task info. Zero or below goes straight to recording; any
								// positive value opens the sound meter screen first.
								int noiseThreshold = SharedPreferencesUtils.getSoundMeter(getApplicationContext(),0);
								if (noiseThreshold <= 0) {
									intent.setClass(getApplicationContext(), EntryForRecordActivity.class);
								} else {
									intent.setClass(getApplicationContext(), SoundMeterActivity.class);
								}
								startActivity(intent);
							    dialog.dismiss(); 
							}
						}).show();
	}
	@Override
	public void onError(int errorCode) {
		if(errorCode == 1){
			Message.obtain(myMessageHandler, 3).sendToTarget();
		}else if(errorCode == -1){
			Message.obtain(myMessageHandler, 7).sendToTarget();
		}
	}
	
	/**
	 * false shows the "downloading" progress dialog and disables the three buttons; true dismisses
	 * it and enables them. It assumes initView has already bound the buttons.
	 */
	public void setButton(boolean isenabled){
		if(!isenabled){
			showProgressDialog(getResources().getString(R.string.downloading));
		}else{
			dismissProgressDialog();
		}
		downloadCorpusBtn.setEnabled(isenabled);
		ok_current_taskId.setEnabled(isenabled);
		edtDropdownBtn.setEnabled(isenabled);
	}
	/**
	 * Loads the task data on a background thread. When the result is null, nothing is written;
	 * otherwise six task values are stored in preferences slot 0.
	 */
	private void copyDataFile(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaskData mTaskData= FileUtils.getTaskInfo(getApplicationContext());
				if (mTaskData!=null) {
					
					String taskVoiceParamStr = mTaskData.getVoiceParam();
					SharedPreferencesUtils.setTaskVoiceParam(getApplicationContext(), 0, taskVoiceParamStr);
	
					// The minimum mute value is multiplied by 1000 and cut to an int, so 1.5
					// becomes 1500 and 0.0004 becomes 0.
					int taskIntervalTime = (int)(mTaskData.getVoice_min_mute()*1000);
					SharedPreferencesUtils.setIntervalTimeDate(getApplicationContext(), 0, taskIntervalTime);
					
					String taskEncodeStr = mTaskData.getEncode();
					SharedPreferencesUtils.setTaskEncode(getApplicationContext(), 0, taskEncodeStr);
					
					String uploadUrl = mTaskData.getUploadUrl();
					SharedPreferencesUtils.setTaskUploadUrl(getApplicationContext(), 0, uploadUrl);
					
					int uploadPercent = mTaskData.getUploadPercent();
					SharedPreferencesUtils.setTaskUploadPercent(getApplicationContext(), 0, uploadPercent);
					
					int soundMeter = mTaskData.getSoundMeter();
					SharedPreferencesUtils.setSoundMeter(getApplicationContext(), 0, soundMeter);
				}
			}
		}).start();
	}
}
