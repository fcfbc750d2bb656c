/*
 * Lists the data groups of the current task with their upload progress and uploads a chosen
 * group's files to the server. onCreate reads the task ids and an upload percentage threshold from
 * shared preferences and scans the task folder. A row's button compares the group's record count
 * with the total from its .gcp list before uploading. uploadItem starts two worker threads, one
 * for the group's renamed info text file and one walking uploadList. Both report to
 * mExportHandler, which rescans after each success (10), shows errors (12) and ends the busy state
 * (13); isUploadFile marks a running batch and blocks a second one.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskInfoData;
import com.zalletia.download.HttpUtil;
import com.zalletia.utils.ArrayKV;
import com.zalletia.utils.Decryption;
import com.zalletia.utils.Environment;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SearchZip;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity of export for zip files.
 */
@SuppressLint("HandlerLeak")
public class ExportForZipActivity extends BaseActivity{

	/**
	 * Set by start, cleared by code 13 or onDestroy; the batch loop checks it before each file, so
	 * clearing it stops the batch after the current upload.
	 */
	private boolean isUploadFile = false;
	List<ArrayKV> mapFilePath = new ArrayList<ArrayKV>();
	/**
	 * Replaced with the clicked row's files on every click; the batch loop walks the list held
	 * when the loop begins.
	 */
	private List<File> uploadList = new ArrayList<File>();
	private ImageAdapter adapter;
	private ListView resultListview;
	private Button uploadButton;
	private String taskId;
	private int mTaskId;
	private Context mContext;
	/**
	 * Threshold shown in the tip text; the click handler reads a fresh value from preferences
	 * instead of this field.
	 */
	int uploadPercent;
    /**
     * One Toast is kept and reused by both showToast overloads.
     */
    private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_zip);
		mContext = getApplicationContext();
		mTaskId = SharedPreferencesUtils.getTaskId(getApplicationContext(), 0);
		taskId = SharedPreferencesUtils.getTaskIdStr(getApplicationContext(), 0);
		uploadPercent = SharedPreferencesUtils.getTaskUploadPercent(getApplicationContext(), 0);
		mapFilePath.clear();
		// This scan fills the field before any view exists; initLayout then scans again through
		// updateListview to fill the adapter.
		mapFilePath = getFilePath();
		initLayout();
	}

	/**
	 * init Layout
	 */
	
	public void initLayout (){
			TextView titleText = (TextView) findViewById(android.support.coreui.R.id.title);
			String titleStr = getResources().getString(R.string.record_task_list);
			if (taskId != null && !"".equals(taskId)) {
				titleText.setText(titleStr + " (" + taskId + ")");
			}

			TextView percent = (TextView) findViewById(R.id.upload_tip_percent);
		String fileFormat = getResources().getString(R.string.upload_tip);
		// A threshold of 80 is formatted into the tip as "80%".
		String text = String.format(fileFormat, uploadPercent + "%");
		percent.setText(text);
		uploadButton=(Button) findViewById(R.id.zip_upload_button);
		resultListview=(ListView)findViewById(R.id.zip_list_result);
		adapter=new ImageAdapter(ExportForZipActivity.this ,new ArrayList<ArrayKV>());
		resultListview.setAdapter(adapter);
		updateListview();
	}

	private Handler mExportHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 10:
					updateListview();
					break;
				case 11:
					// Closes the progress dialog and shows the generic failure text.
					dismissProgressDialog();
					showToast(R.string.upload_fail);
					break;
				case 12:
					// Server text is shown as is, except when missing, empty or "md5", which fall
					// back to the generic failure text; this case leaves the dialog open and the
					// batch keeps going.
					String error = msg.getData().getString("error");
					if(error!=null&&!"".equals(error)&&!error.equals("md5")){
						showToast(error);
					}else{
						showToast(R.string.upload_fail);
					}
					break;
				case 13:
					// Sent once after the batch loop ends, whether every file went through or the
					// loop stopped early, so the busy flag and dialog clear either way.
					isUploadFile = false;
					dismissProgressDialog();
					break;
			}
		}
	};

	/**
	 * 开始文件上传
	 */
	public void start() {
		// Set before the thread starts; otherwise the loop's first check could read false and exit
		// at once.
		isUploadFile = true;
		startUpload();
		showProgressDialog(getResources().getString(R.string.uploading));
		uploadButton.setText(R.string.status_pause);
	}
	/**
	 * 开始上传数据文件
	 *
	 */
	public void startUpload(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The static flag stays true only while this loop runs and is reset after it.
				FileUtils.isUpload = true;
				for(File fileName : uploadList){
					if(!isUploadFile){
						break;
					}
					// 判断网络 运行服务期间网络为打开状态时上传数据文件
					Environment environment = Environment.getInstance();
					environment.init(mContext);
					// A lost network ends the whole batch, not just the current file; the
					// remaining files wait for the next start.
					if(!environment.isNetworkAvailable()){
						break;
					}
					String result = HttpUtil.UploadFile(fileName, mTaskId, ExportForZipActivity.this, true);
					if(result!=null && !"".equals(result)){
						boolean isSuccess = false;
						String error = "";
						// A reply that is not valid JSON leaves isSuccess false and error empty,
						// so it is reported with the generic failure text.
						try {
							JSONObject json = new JSONObject(result);
							isSuccess = json.getBoolean("Success");
							error = json.getString("Error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(isSuccess){
							String fileNameStr = fileName.getAbsolutePath();
							if(fileNameStr.contains("enc")){
								// Only the closing "enc" is rewritten, e.g. ".../a.wav.enc"
								// becomes ".../a.wav.enc.uploaded".
								String newName = fileNameStr.replaceAll("enc$", "enc.uploaded");
								FileUtils.Move(fileNameStr, newName);
							}
							// Code 10 rescans the folder so the rows show its state after the
							// rename.
							mExportHandler.sendEmptyMessage(10);
						}else{
							Message me = new Message();
							Bundle bun = new Bundle();
							bun.putString("error", error);
							me.setData(bun);
							me.what=12;
							mExportHandler.sendMessage(me);
						}
					}else{
						// An empty or null reply is reported as a failure, but the loop still
						// moves on to the next file.
						mExportHandler.sendEmptyMessage(12);
					}
				}
				FileUtils.isUpload = false;
				mExportHandler.sendEmptyMessage(13);
			}
		}).start();
	}
	/**
	 * 开始上传用户信息文件
	 *
	 */
	public void startUpload(final String strPath){
		new Thread(new Runnable() {
			@Override
			public void run() {
				File filePath = new File(strPath);
				int count = 0;
				// Retries while the file exists, at most 10 times: success renames it so exists()
				// turns false and the loop ends, while a rejected reply tries again, so ten
				// rejections send ten code-12 messages.
				while(filePath.exists() && count < 10){
					count++;
					String result = HttpUtil.UploadFile(filePath, mTaskId, ExportForZipActivity.this, true);
					if(result!=null && !"".equals(result)){
						boolean isSuccess = false;
						String error = "";
						try {
							JSONObject json = new JSONObject(result);
							isSuccess = json.getBoolean("Success");
							error = json.getString("Error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(isSuccess){
							String fileNameStr = filePath.getAbsolutePath();
							if(fileNameStr.contains("txt")){
								// Only a closing "txt" is replaced, e.g. "a/T1G01info.txt" becomes
								// "a/T1G01info.upload".
								String newName = fileNameStr.replaceAll("txt$", "upload");
								FileUtils.Move(fileNameStr, newName);
							}
							mExportHandler.sendEmptyMessage(10);
						}else{
							Message me = new Message();
							Bundle bun = new Bundle();
							bun.putString("error", error);
							me.setData(bun);
							me.what=12;
							mExportHandler.sendMessage(me);
						}
					}else{
						mExportHandler.sendEmptyMessage(12);
						// An empty reply stops the retries after one attempt.
						break;
					}
				}
			}
		}).start();
	}
	
	/**
	 * 界面的Toast提示框
	 * @param StringId
	 */
	public void showToast(int StringId)
	{
		// Reusing the Toast replaces the text of a message still on screen instead of queuing
		// another one.
		if (mToast == null)
			mToast = Toast.makeText(getApplicationContext(), StringId, Toast.LENGTH_SHORT);
		else
		{
			mToast.setText(StringId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	
	public void showToast(String StringId)
	{
		if (mToast == null)
			mToast = Toast.makeText(getApplicationContext(), StringId, Toast.LENGTH_SHORT);
		else
		{
			mToast.setText(StringId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	private void updateListview() {
		mapFilePath=getFilePath();
		// A null or empty scan keeps the previous rows; only a non-empty one replaces them.
		if (mapFilePath != null && mapFilePath.size() > 0) {
			List<ArrayKV> handlist_temp = new ArrayList<ArrayKV>(mapFilePath);
			adapter.setData(handlist_temp);
			resultListview.setVisibility(View.VISIBLE);
			adapter.notifyDataSetInvalidated();
			resultListview.setSelection(0);
		}
	}
	
	
	public List<ArrayKV> getFilePath() {
		 String zipPathString=UiConfig.FILE_DATA_ROOT_PATH+taskId;
		 // Besides returning the scan, this overwrites mapFilePath, so every caller also updates
		 // the field.
		 mapFilePath = SearchZip.refreshFileList(zipPathString);
		 return mapFilePath;
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		uploadButton.setText(R.string.start);
		super.onDismiss(dialog);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing the flag makes a running batch stop before its next file.
		isUploadFile = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private class ImageAdapter extends BaseAdapter{
		String strName;
		List<ArrayKV> list;
		LayoutInflater inflater;
		private class ViewHolder{
			private TextView name;
			private TextView progress;
			private Button start;
		}
		
		private ImageAdapter(Context con, List<ArrayKV> list ){
			this.list=list;
			inflater=LayoutInflater.from(con);
		}
		
		private void setData(List<ArrayKV> list){
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {		
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(position<list.size()){
				final ArrayKV filekv = list.get(position);
				if(convertView ==null){
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.zip_upload_item, null);
					holder.name = (TextView)convertView.findViewById(R.id.zip_file_name);
					holder.progress = (TextView)convertView.findViewById(R.id.progress);
					holder.start = (Button)convertView.findViewById(R.id.zip_upload_checkbox);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				holder.name.setText(filekv.getKey());
				String str = mContext.getString(R.string.progress_tips);
				holder.progress.setText(str + filekv.getIndex() + "/" + filekv.getRecordCount());
				// A finished group gets a disabled finish button; both branches set text and
				// enabled state because recycled views keep the previous row's values.
				if(filekv.getIndex() == filekv.getRecordCount()){
					holder.start.setText(R.string.status_finish);
					holder.start.setEnabled(false);
				}else{
					holder.start.setText(R.string.start);
					holder.start.setEnabled(true);
				}
				holder.start.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						uploadList = filekv.getFile();
						if(isUploadFile){
							Toast.makeText(getApplicationContext(), R.string.upload_has, Toast.LENGTH_SHORT).show();
						}else{
							// This local shadows the field, so a threshold changed since onCreate
							// takes effect on the next click.
							int uploadPercent = SharedPreferencesUtils.getTaskUploadPercent(getApplicationContext(), 0);
							if(uploadList.size() > 0){
								strName = uploadList.get(0).getAbsolutePath();
								// The check passes for any non-empty path, since "".contains is
								// true only for an empty argument.
								if(strName != null && !"".contains(strName)){
									File fileName = new File(strName);
									// The group folder is the grandparent of the first file, and
									// its name selects the .gcp list that gives the expected
									// total.
									File group = fileName.getParentFile().getParentFile();
									int size = checkTotleNum(group.getName());
									// With a total of 15 and a threshold of 50, 15*50/100 is 7 in
									// integer math. Under 7 records shows the tip and uploads
									// nothing; 7 to 14 asks for confirmation; 15 or more uploads
									// directly.
									if(filekv.getRecordCount() < size * uploadPercent/100){
										String fileFormat = getResources().getString(R.string.upload_dialog_tip);
										String text = String.format(fileFormat,uploadPercent+"%");
										Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
									}else if (filekv.getRecordCount() < size) {
										dialog(filekv);
									} else{
										uploadItem(filekv);
									}
							}
						}
					}
				}
			});
		}
			return convertView;
		}
	}
	public int checkTotleNum(String groupId){
		// The list is looked up under the task's gcp folder by group name.
		String filePath = UiConfig.FILE_DATA_ROOT_PATH+ taskId + "/gcp/" + groupId;
		ArrayList<TaskInfoData> mTaskInfoDataList=new ArrayList<TaskInfoData>();
		// A plain .gcp file is read first and the encrypted .gcp.enc only without it; with neither
		// the total is 0, which sends the click straight to uploadItem because no count is below
		// 0.
		if(FileUtils.cheakFileExist(filePath + ".gcp")){
			mTaskInfoDataList = FileUtils.readFile(taskId, groupId, filePath + ".gcp");
		}else if(FileUtils.cheakFileExist(filePath + ".gcp.enc")){
			mTaskInfoDataList = Decryption.DecodeWav(taskId, groupId, filePath + ".gcp.enc");
		}
		return mTaskInfoDataList.size();
	}
	
	/**
	 * 弹窗上传dialog
	 */
	protected void dialog(final ArrayKV filekv) {
		// The confirmation dialog shows only for groups between the threshold and the full total.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(R.string.dialog_upload_message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// 设置反面按钮
		builder.setNegativeButton(R.string.dialog_clear_data_cancel, new DialogInterface.OnClickListener() 
		{		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		// 设置正面按钮
		builder.setPositiveButton(R.string.dialog_clear_data_ok, new DialogInterface.OnClickListener() 
		{		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The positive button starts the upload before closing the dialog; the negative
				// one only closes it.
				uploadItem(filekv);
				dialog.dismiss();
			}
		});
		builder.show();
	}
	public void uploadItem(ArrayKV filekv){
		try {
			uploadList = filekv.getFile();
			// Checked again because a batch may have started while the dialog was open.
			if(isUploadFile){
				Toast.makeText(getApplicationContext(), R.string.upload_has, Toast.LENGTH_SHORT).show();
			}else{
				if(uploadList.size() > 0){
					String strName = uploadList.get(0).getAbsolutePath();
					// For "/d/T1/G01/wav/a.wav.enc" the text before the first "wav" is
					// "/d/T1/G01/", the group folder with its trailing slash.
					String fileNameStr = strName.split("wav")[0];
					File fileN = new File(strName);
					String taskDirName = fileN.getParentFile().getParentFile().getParentFile().getName();
					String groupDirName = fileN.getParentFile().getParentFile().getName();
					// For the path above, taskDirName is "T1", groupDirName is "G01", and fileStr is
					// "T1G01info".
					String fileStr = taskDirName+groupDirName+"info";
					// For that path oldFile is "/d/T1/G01/info.txt" and newFile is
					// "/d/T1/G01/T1G01info.txt".
					String oldFile = fileNameStr + "info.txt";
					String newFile = fileNameStr + fileStr + ".txt";
					File file = new File(oldFile);
					File file2 = new File(newFile);
					if(file.exists()){
						// The copy keeps info.txt in place.
						FileUtils.copyFile(file, newFile);
						startUpload(newFile);
					}else if (file2.exists()) {
						startUpload(newFile);
					}
					// The batch starts even when no info file is found, and runs alongside the
					// info-file thread.
					start();
				}
			}
		}
		catch (Exception e) {
			// Any exception, for example from a path too shallow for the three getParentFile
			// calls, is only printed, and nothing is uploaded.
			e.printStackTrace();
		}
	}
}
