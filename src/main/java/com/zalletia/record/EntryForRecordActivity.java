/*
 * Lists the record groups found on disk for the task id kept in shared preferences and lets the
 * user open one for recording. Each onResume rescans the folder on a worker thread and hands the
 * result to mHandler with code 12, which copies it into the adapter. A row's button stores that
 * row's folder and key in path and numStr. It then either opens the next screen at once or first
 * asks the server through IdentityTask, whose reply comes back as code 11. jumpActivity reads path
 * and numStr, so a click must set them before it runs.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.html.HtmlUtils;
import com.zalletia.html.UserActivity;
import com.zalletia.task.IdentityTask;
import com.zalletia.utils.ArrayKV;
import com.zalletia.utils.Environment;
import com.zalletia.utils.SearchZip;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity listing the record groups of the current task.
 */
@SuppressLint("HandlerLeak")
public class EntryForRecordActivity extends BaseActivity{

	private boolean isUploadFile = false;
	/**
	 * Written by the scan thread and read by mHandler on the main thread; the code-12 message is
	 * sent only after the assignment.
	 */
	List<ArrayKV> mapFilePath = new ArrayList<ArrayKV>();
	private List<File> uploadList = new ArrayList<File>();
	private ImageAdapter adapter;
	private ListView resultListview;
	private Button uploadButton;
	private String taskId;
	private int mTaskId;
	private Context mContext;
	/**
	 * path and numStr hold the last clicked row's folder and key; jumpActivity depends on them,
	 * including when it runs later from the code-11 reply.
	 */
	private String path;
	private String numStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// The int id decides the 98/99 shortcut and goes into the server query, while the string
		// id names the data folder and the title suffix.
		mTaskId = SharedPreferencesUtils.getTaskId(getApplicationContext(), 0);
		taskId = SharedPreferencesUtils.getTaskIdStr(getApplicationContext(), 0);
        setContentView(R.layout.entry_for_record);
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
		uploadButton=(Button) findViewById(R.id.zip_upload_button);
		resultListview=(ListView)findViewById(R.id.zip_list_result);
		adapter=new ImageAdapter(EntryForRecordActivity.this ,new ArrayList<ArrayKV>());
		resultListview.setAdapter(adapter);
		resultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescanning here makes the list match the folder each time the screen comes back to the
		// front.
		updateListview();
	};

	/**
	 * Created in a field initializer on the main thread, so both the scan result and the server
	 * reply are handled on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog opened by updateListview or
			// sendIdentityMessage closes whichever reply arrives.
			dismissProgressDialog();
			switch(msg.what)
			{
			case 11:
				try
				{
					// A reply missing Success or Error, or an obj that is not a JSONObject, throws
					// and ends in the network-error toast.
					JSONObject jsonObject = (JSONObject) msg.obj;
					boolean isSuccess = jsonObject.getBoolean("Success");
					String content = jsonObject.getString("Error");
					if (isSuccess) {
						jumpActivity();//跳转到录音的activity
					}else {
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), R.string.net_error,Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 12:
				// A null scan keeps whatever list was shown before; an empty one clears the rows.
				if(mapFilePath!=null){
					// The adapter gets its own copy of the scanned list, so the rows change only
					// when a later code-12 message hands over a new one.
					List<ArrayKV> handlist_temp = new ArrayList<ArrayKV>(mapFilePath);
					adapter.setData(handlist_temp);
					resultListview.setVisibility(View.VISIBLE);
					adapter.notifyDataSetInvalidated();
					resultListview.setSelection(0);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	private void updateListview() {
		showProgressDialog(getResources().getString(R.string.dialog_message));
		new Thread(new Runnable() {//展示已陈诉的Record Task
			@Override
			public void run() {
				mapFilePath = getFilePath();
				mHandler.sendEmptyMessage(12);
			}
		}).start();
	}
	
	
	public List<ArrayKV> getFilePath() {
		 String zipPathString=UiConfig.FILE_DATA_ROOT_PATH+taskId;
		 // The folder is the root path with taskId appended as is; no separator is added here.
		 return SearchZip.refreshCorpusFileList(taskId,zipPathString);
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Any dialog closing, including the progress dialog, resets the button label to the start
		// text.
		uploadButton.setText(R.string.start);
		super.onDismiss(dialog);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isUploadFile = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private class ImageAdapter extends BaseAdapter{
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
			// Positions past the current list size return convertView unchanged.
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
				// For index 3, record count 10 and corpus count 20 the row reads the tip prefix
				// followed by "3/10/20".
				holder.progress.setText(str + filekv.getIndex() + "/" + filekv.getRecordCount() + "/"+filekv.getCorpusCount());
				// The listener is set again on every bind because a recycled row view would
				// otherwise keep the handler of the row it showed before.
				holder.start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadList = filekv.getFile();
						if(isUploadFile)
						{
							Toast.makeText(getApplicationContext(), R.string.upload_has, Toast.LENGTH_SHORT).show();
						}else {
							path = filekv.getValue();
							numStr = filekv.getKey();

							// Task ids 99 and 98 skip the server check and go straight to
							// jumpActivity.
							if (mTaskId == 99|| mTaskId == 98){
									jumpActivity();
							} else {
								// Only the text after the first "G" is sent as the group, e.g.
								// "G05" sends "05" and "05G" sends "".
								if (numStr.contains("G")) {
									String group = numStr.split("G", -1)[1];
									sendIdentityMessage(group);
								} else {
									sendIdentityMessage(numStr);
								}
							}
					}
				}
			});
		}
			return convertView;
		}
	}
	/**
	 * 获取录音信息
	 */
	private void sendIdentityMessage(String groupid) {
		showProgressDialog(getResources().getString(R.string.load_data));
		String imei = Environment.getInstance().getIMEI(this);
		// For task 7 and group "05" this builds "value=" plus the IMEI, then "&taskId=7&group=05".
		String config = "value=" + imei + "&taskId=" + mTaskId + "&group=" + groupid;
		// Handler case 11 reads the reply from msg.obj as a JSONObject with Success and Error
		// fields.
		new IdentityTask(mHandler, 11, config);
	}

	public void jumpActivity()
	{
		// A local info.txt in the group folder opens RecordingActivity; otherwise, if
		// HtmlUtils.isExitHtml is true, UserActivity opens with the group key; if neither holds,
		// nothing starts. Both branches first save numStr as the group id.
		if(new File(path, "info.txt").exists()){
			SharedPreferencesUtils.setGroupId(getApplicationContext(), 0, numStr);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RecordingActivity.class);
			startActivity(intent);
		}else if (HtmlUtils.isExitHtml(mContext)){
			SharedPreferencesUtils.setGroupId(getApplicationContext(), 0, numStr);
			Intent intent = new Intent();
			intent.putExtra("groupNumber", numStr);
			intent.setClass(getApplicationContext(), UserActivity.class);
			startActivity(intent);
		}
	}
}
