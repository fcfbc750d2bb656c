/*
 * Reads and writes the tables defined by DBOpenhelper for a database file chosen by the caller.
 * Most methods open a database through the shared helper, run one statement and close it before
 * returning. query(table) and query() instead return an open Cursor and keep the database in a
 * field, so the caller closes the cursor and then calls close(). search() reads through query()
 * and closes the helper itself when it is done.
 */
package com.zalletia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalletia.data.ProvinceData;
import com.zalletia.data.RecordingInformationData;

import java.util.ArrayList;
import java.util.List;

/**
 * @class InfoFilePathDB
 * @description cache userInfo in SQLite database
 */
public class InfoFilePathDB {
	private DBOpenhelper helper;
	/**
	 * This field holds only the database opened by the two query methods, and other methods use
	 * their own local variable.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "InfoFilePathDB";

	/**
	 * The name is passed on as the database file name, with DBOpenhelper.VERSION as the version.
	 */
	public InfoFilePathDB(Context mContext, String dbName) {
		helper = new DBOpenhelper(mContext, dbName);
	}

	/**
	 * close db
	 */
	public void close() {
		// This releases only the database left open by the most recent query call, because the
		// other methods close theirs themselves.
		if(db != null && db.isOpen()) db.close();
		
	}

	public int delete(String id) {
		Log.d(TAG, "delete --> id = " + id);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the number of rows removed, which is 0 when no row has that id.
		int count = db.delete(DBOpenhelper.RECORDING_INFORMATION_TBL, "id=?", new String[]{id});
		db.close();
		return count;
	}

	public long insertRecordingInformationData(RecordingInformationData mRecordingInformationData) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("sex", mRecordingInformationData.getSex());
		values.put("age", Integer.valueOf(mRecordingInformationData.getAge()));
		values.put("name", mRecordingInformationData.getName());
		values.put("idcard", mRecordingInformationData.getIdcard());
		values.put("email", mRecordingInformationData.getEmail());
		values.put("groupNumber", mRecordingInformationData.getGroupNumber());
		// Prefixing with "" turns a null hometown into the text "null", so this column never gets
		// a SQL null; a null in any other NOT NULL column still makes the insert fail.
		values.put("hometown", "" + mRecordingInformationData.getHometown());
		values.put("dialect", mRecordingInformationData.getDialect());
		values.put("recordingEnvironment", mRecordingInformationData.getRecordingEnvironment());

		Log.d(TAG, "insertRecordingInformationData --> sex = " + mRecordingInformationData.getSex());
		Log.d(TAG, "insertRecordingInformationData --> age = " + mRecordingInformationData.getAge());
		Log.d(TAG, "insertRecordingInformationData --> groupNumber = " + mRecordingInformationData.getGroupNumber());
		Log.d(TAG, "insertRecordingInformationData --> hometown = " + mRecordingInformationData.getHometown());
		Log.d(TAG, "insertRecordingInformationData --> dialect = " + mRecordingInformationData.getDialect());
		Log.d(TAG, "insertRecordingInformationData --> recordingEnvironment = " + mRecordingInformationData.getRecordingEnvironment());

		// insert returns the new row id, or -1 when SQLite rejects the row.
		long result = db.insert(DBOpenhelper.RECORDING_INFORMATION_TBL, null, values);
		db.close();
		return result;
	}

	/**
	 * query the table
	 * @param table
	 * @return
	 */
	public Cursor query(String table) {
		db = helper.getReadableDatabase();
		// The table name is concatenated into the SQL, so it must be a plain table name; the
		// returned cursor stays usable only until close() is called.
		return db.rawQuery("select * from " + table, null);
	}

	/**
	 * get table count
	 * @param table
	 * @return
	 */
	public int getCount(String table) {
		int count = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select count(*) from " + table;
		Cursor c = db.rawQuery(sql, null);
		// count(*) always yields one row, and count stays 0 only if that row cannot be read.
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		db.close();
		return count;
	}

	public ArrayList<ProvinceData> getProvincePageData() {
		ArrayList<ProvinceData> mProvinceDataList = new ArrayList<ProvinceData>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String selection = "provinceLevel=?";
		String [] selectionArgs = new String[]{"1"};
		// Only rows with provinceLevel 1 are selected. For a row with isCity 1 and provinceName X,
		// the result holds an entry where isCity() is true and the name is X.
		Cursor cursor = db.query(DBOpenhelper.LOADED_PROVINCE_TBL, null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			ProvinceData mProvinceData = new ProvinceData();
			mProvinceData.setCity(cursor.getInt(cursor.getColumnIndex("isCity")) == 1);
			mProvinceData.setProvinceName(cursor.getString(cursor.getColumnIndex("provinceName")));
			mProvinceDataList.add(mProvinceData);

			Log.d(TAG, "getProvincePageData --> mProvinceData isCity = " + mProvinceData.isCity());
			Log.d(TAG, "getProvincePageData --> mProvinceData provinceName = " + mProvinceData.getProvinceName());
		}
		cursor.close();
		db.close();
		return mProvinceDataList;
	}

	public ArrayList<String> getCityPageData(String provinceName) {
		ArrayList<String> mCityPageList = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String selection = "provinceName=?";
		String [] selectionArgs = new String[]{provinceName};
		// Each row with this provinceName contributes its cityName in table order, and duplicate
		// names are kept.
		Cursor cursor = db.query(DBOpenhelper.LOADED_PROVINCE_TBL, null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			String city = cursor.getString(cursor.getColumnIndex("cityName"));
			mCityPageList.add(city);
			Log.d(TAG, "getCityPageData --> city = " + city);
		}
		cursor.close();
		db.close();
		return mCityPageList;
	}

	public boolean checkInfoRecordExists(String groupNumber) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String selection = "groupNumber=?";
		String [] selectionArgs = new String[]{groupNumber};
		Cursor cursor = db.query(DBOpenhelper.RECORDING_INFORMATION_TBL, null, selection, selectionArgs, null, null, null);
		// Only whether a row exists matters, so a single matching row gives true.
		if (cursor.moveToNext()) {
			cursor.close();
			db.close();
			return true;
		} else {
			cursor.close();
			db.close();
			return false;
		}
	}

	public int deleteUserInfo(String email) {
		Log.d(TAG, "delete --> email = " + email);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every row with that email is removed.
		int count = db.delete(DBOpenhelper.RECORDING_INFORMATION_TBL, "email=?", new String[]{email});
		db.close();
		return count;
	}

	//清空指定的表 
		public void clearFeedTable(String table) {
			// Removes every row while keeping the table; the name is concatenated, as in
			// query(table).
			String sql = "DELETE FROM " + table + ";";
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql);
			db.close();
		}

	public long insertTaskIdData(int taskId) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("taskId", taskId);

		// id is assigned by SQLite, and nothing stops the same taskId from being stored more than
		// once.
		long result = db.insert(DBOpenhelper.DOWNLOAD_TASKID_TBL, null, values);
		db.close();
		return result;
	}

	/**
	 * query the task id table, newest first
	 * @return
	 */
	public Cursor query() {
		db = helper.getReadableDatabase();
		// Sorting by id in descending order lists the most recently inserted task first.
		return db.rawQuery("select * from " + DBOpenhelper.DOWNLOAD_TASKID_TBL + " order by id desc" , null);
	}

	public int deleteItemForTaskid(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The text argument is compared with the int column, and SQLite's integer affinity turns
		// "12" into 12, so every row holding that task id is removed.
		int count = db.delete(DBOpenhelper.DOWNLOAD_TASKID_TBL, "taskId=?", new String[]{id});
		db.close();
		return count;
	}

	//查询所有任务
	public List<Integer> search() {
		List<Integer> define_edt_taskid_list = new ArrayList<Integer>();
		Cursor cursor = query();
		try {
			define_edt_taskid_list.clear();
			while (cursor != null && cursor.moveToNext()) {
				// Column 1 is taskId because select * returns id first. For example, inserting 7
				// and then 9 yields [9, 7].
				define_edt_taskid_list.add(cursor.getInt(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(helper !=null){
				// Closing the helper also closes the database that query() left open, and later
				// calls reopen it through getReadableDatabase or getWritableDatabase.
				helper.close();
			}
		}
		return define_edt_taskid_list;
	}
}
