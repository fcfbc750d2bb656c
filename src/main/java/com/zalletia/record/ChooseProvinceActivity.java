/*
 * Shows provinces in a grid, lets the user pick one and returns the chosen place to the caller. A
 * background thread loads the list from the database, then a handler message refreshes the grid on
 * the UI thread. Tapping a cell records its position in index and bolds that cell. Entries that
 * are not cities open ChooseCityActivity, and the city it returns is joined to the province name
 * and sent back as "provinceCity". The list and index are shared by the adapter, the select button
 * and the city result.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.data.ProvinceData;
import com.zalletia.database.InfoFilePathDB;

import java.util.ArrayList;

/**
 * 选择省份对象
 */
@SuppressLint("HandlerLeak")
public class ChooseProvinceActivity extends Activity {

	/**
	 * Stays null until the query thread assigns it. The adapter, select button and
	 * onActivityResult all read it.
	 */
	private ArrayList<ProvinceData>	mProvinceList;
	private GridView				mGridView;

	private Button			mBackButton;
	private Button			mSelectButton;
	private TextView		mTitle;

	private ProvinceGridViewAdapter	mAdpter;

	/**
	 * Cleared at the end of the first loop pass, so the query runs only once.
	 */
	private boolean					isRunning		= true;

	protected InfoFilePathDB		mProvinceFilePathDB;

	/**
	 * Position of the highlighted cell. It starts at 0, so the first entry is bold and selected
	 * before any tap. onActivityResult also reads it to recover the province name.
	 */
	private int						index			= 0;

	/**
	 * Created on the main thread, so message 10 from the query thread makes the adapter refresh on
	 * the UI thread.
	 */
	private Handler					mHandler		= new Handler() {

														@Override
														public void handleMessage(Message msg) {
															switch (msg.what) {
															case 10:
																mAdpter.notifyDataSetChanged();
																break;
															default:
																break;
															}
														}

													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_province);
		init();
		// init runs first so mAdpter exists before the query's refresh message can arrive.
		searchProvinceDataByDB();
	}

	private void init() {
		mTitle = (TextView) findViewById(android.support.coreui.R.id.title);
		mTitle.setText(R.string.choose_province);
		mBackButton = (Button) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSelectButton = (Button) findViewById(R.id.select_button);
		mSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries marked as cities are returned directly with result code 10; other
				// entries open the city chooser. Before the query has filled the list, or with no
				// rows, there is nothing to select.
				if (mProvinceList == null || index >= mProvinceList.size()) {
					return;
				}
				if (index < mProvinceList.size() && mProvinceList.get(index).isCity()) {
					Intent intent = new Intent();
					String city = mProvinceList.get(index).getProvinceName();
					intent.putExtra("provinceCity", city);
					setResult(UiConfig.CHOOSE_PROVINCE_SUCCESS, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ChooseCityActivity.class);
					String city = mProvinceList.get(index).getProvinceName();
					intent.putExtra("province", city);
					startActivityForResult(intent, 0);
				}
			}
		});

		mGridView = (GridView) findViewById(R.id.gridView);
		mAdpter = new ProvinceGridViewAdapter(this);
		mGridView.setAdapter(mAdpter);
	}

	private class ProvinceGridViewAdapter extends BaseAdapter {

		private Context			mContext;
		private LayoutInflater	mLayoutInflater;

		public ProvinceGridViewAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 while the list is null, so the grid draws no cells before loading
			// finishes.
			return mProvinceList != null && mProvinceList.size() != 0 ? mProvinceList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the ProvinceData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their old bold state and tag, so both are set again on every
			// call.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.include_grid_view_item, null);
			}
			TextView text = (TextView) convertView.findViewById(android.support.coreui.R.id.text);
			text.setText(mProvinceList.get(position).getProvinceName());
			if (index == position) {
				text.getPaint().setFakeBoldText(true);
			} else {
				text.getPaint().setFakeBoldText(false);
			}

			// The tag carries this cell's position to the click listener. Tapping the third cell
			// sets index to 2 and redraws so only that cell is bold.
			convertView.setTag(Integer.valueOf(position));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					index = i;
					notifyDataSetChanged();
					// City entries are only highlighted here; the select button returns them.
					if (!mProvinceList.get(index).isCity()) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), ChooseCityActivity.class);
						String city = mProvinceList.get(index).getProvinceName();
						intent.putExtra("province", city);
						startActivityForResult(intent, 0);
					}
				}
			});
			return convertView;
		}
	}

	// 查询省份数据(异步查询)
	private void searchProvinceDataByDB() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRunning) {
					if (mProvinceList != null) {
						mProvinceList.clear();
					}

					try {
						if (mProvinceFilePathDB == null) {
							mProvinceFilePathDB = new InfoFilePathDB(getApplicationContext(),
									UiConfig.DATABASE_URL);
						}
						// Replaces the whole list. If the query throws, the old list stays in
						// place, already cleared.
						mProvinceList = mProvinceFilePathDB.getProvincePageData();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The database is closed after the query, whether or not the query threw.
						if (mProvinceFilePathDB != null) {
							mProvinceFilePathDB.close();
						}
					}
					isRunning = false;
					// What 10 matches is the case in mHandler that refreshes the grid.
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves this screen open. For example, province "A" and city "B"
		// give "AB", joined with no separator, using the province at index when the result
		// arrives.
		if (resultCode == UiConfig.CHOOSE_CITY_SUCCESS) {
			Intent intent = new Intent();
			String city = data.getStringExtra("city");
			String province = mProvinceList.get(index).getProvinceName();
			intent.putExtra("provinceCity", province + city);
			setResult(UiConfig.CHOOSE_PROVINCE_SUCCESS, intent);
			finish();
		}
	}

}
