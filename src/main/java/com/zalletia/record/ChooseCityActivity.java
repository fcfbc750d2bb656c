/*
 * Lets the user pick a city of the province passed in the "province" extra and returns it to the
 * caller. onCreate builds the views, then a background thread loads the city list from the
 * database and posts message 0x0A so the grid refreshes on the main thread. Tapping a cell moves
 * the selection index, which the adapter shows in bold. The select button returns the chosen city
 * as the "city" extra with result code CHOOSE_CITY_SUCCESS.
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
import com.zalletia.database.InfoFilePathDB;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ChooseCityActivity extends Activity {
	/**
	 * Overwritten in onCreate by the intent extra, which is null when the caller sent no
	 * "province".
	 */
	private String provinceName = "";
	private Button mBackButton;
	private Button mSelectButton;
	private TextView mTitle;
	private GridView mGridView;
	private CityGridViewAdapter mAdpter;
	/**
	 * Selected grid position; 0 preselects the first city once the list arrives.
	 */
	private int index = 0;

	private ArrayList<String> mCityList;
	protected InfoFilePathDB mProvinceFilePathDB;
	/**
	 * The loader loop clears this after one pass, so the query runs once.
	 */
	private boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_province);
		Intent intent = getIntent();
		provinceName = intent.getStringExtra("province");

		init();
		searchCityDataByDB();

	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(provinceName);
		mBackButton = (Button) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mSelectButton = (Button) findViewById(R.id.select_button);
		mSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the list has loaded and index points inside it.
				if (mCityList != null && index < mCityList.size() && mCityList.size() != 0) {
					Intent mIntent = new Intent();
					String city = mCityList.get(index);
					mIntent.putExtra("city", city);
					setResult(UiConfig.CHOOSE_CITY_SUCCESS, mIntent);
					finish();
				}
			}
		});

		mGridView = (GridView) findViewById(R.id.gridView);

		mAdpter = new CityGridViewAdapter(this);

		mGridView.setAdapter(mAdpter);

	}

	/**
	 * 数据库查询
	 */
	private void searchCityDataByDB() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (isRunning) {
					if (mCityList != null)
						mCityList.clear();
					try {
						// The database helper is created lazily and closed after each query in the
						// finally block.
						if (mProvinceFilePathDB == null) {
							mProvinceFilePathDB = new InfoFilePathDB(
									getApplicationContext(),
									UiConfig.DATABASE_URL);
						}
						// On an exception this assignment is skipped, so the list keeps its
						// earlier value and the grid may stay empty.
						mCityList = mProvinceFilePathDB
								.getCityPageData(provinceName);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (mProvinceFilePathDB != null) {
							mProvinceFilePathDB.close();
						}
					}
					isRunning = false;
					// The refresh is posted rather than done here, because adapter changes must
					// reach the grid on the main thread.
					mHandler.sendEmptyMessage(0x0A);
				}

			}
		});
		thread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x0A: // 更新城市列表
				mAdpter.notifyDataSetChanged();
				break;

			}
		}
	};

	private class CityGridViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public CityGridViewAdapter(Context mContext) {
			this.mContext = mContext;
			mLayoutInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			// A list that is null or not yet loaded gives an empty grid.
			return ((mCityList == null || mCityList.size() == 0) ? 0
					: mCityList.size());
		}

		@Override
		public Object getItem(int location) {
			// Returns the position itself, not the city name.
			return location;
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int location, View view, ViewGroup parent) {
			// Reuses a recycled cell when the grid passes one and inflates only when none is
			// given.
			if (view == null) {
				view = mLayoutInflater.inflate(
						R.layout.include_grid_view_item, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(mCityList.get(location));
			// Both branches are needed because recycled cells may still carry bold from an earlier
			// position.
			if (index == location) {
				textView.getPaint().setFakeBoldText(true);
			} else {
				textView.getPaint().setFakeBoldText(false);
			}
			// Stores the position on the view so the shared click logic can read back which cell
			// was tapped.
			view.setTag(location);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = (Integer) v.getTag();
					index = location;
					// Redraws all cells so bold moves from the old selection to the new one.
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

}
