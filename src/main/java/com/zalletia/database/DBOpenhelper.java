/*
 * Defines the SQLite schema of three tables, Province, TaskId and RecordingInformation, for a
 * database file named Province.db unless a constructor is given another name. onCreate runs only
 * when the file does not exist yet. onUpgrade does nothing, so a higher version number leaves
 * existing tables exactly as they are.
 */
package com.zalletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @class DBOpenhelper
 * @description create database
 */
public class DBOpenhelper extends SQLiteOpenHelper{

	public static final int VERSION = 5;
	public static final String DBNAME = "Province.db";
	public static final String LOADED_PROVINCE_TBL = "Province";
	public static final String DOWNLOAD_TASKID_TBL = "TaskId";
	public static final String RECORDING_INFORMATION_TBL = "RecordingInformation";

	/**
	 * Only the constructors that take a name set this field, so it stays null when the default
	 * Province.db is used.
	 */
	public String dbName;
	
	public DBOpenhelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	public DBOpenhelper(Context context, int version) {
		super(context, DBNAME, null, version);
	}
	
	public DBOpenhelper(Context context, String name) {
		super(context, name, null, VERSION);
		dbName = name;
	}
	
	public DBOpenhelper(Context context, String name, int version) {
		super(context, name, null, version);
		dbName = name;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// InfoFilePathDB reads provinceLevel to pick top-level rows and reads isCity as a flag
		// where 1 means true.
		String sql = "create table if not exists Province(" +
				"id INTEGER PRIMARY KEY," +
				"provinceName text not null," +
				"cityName text not null," +
				"provinceLevel INTEGER," +
				"isCity INTEGER)";
		
		db.execSQL(sql);
		// Because id is INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves it out, so
		// higher ids belong to later inserts.
		String downloadTaskidTbl = "create table if not exists " + DOWNLOAD_TASKID_TBL +
				"(" +
				"id INTEGER PRIMARY KEY," +
				"taskId int not null)";
		
		db.execSQL(downloadTaskidTbl);
		
		// Every text column is NOT NULL, so inserting a null into any of them makes the insert
		// fail.
		String recordingInformation = "create table if not exists RecordingInformation(" +
				"id INTEGER PRIMARY KEY," +
				"groupNumber text not null," +
				"hometown text not null," +
				"dialect text not null," +
				"recordingEnvironment text not null," +
				"email text not null," +
				"name text not null," +
				"idcard text not null," +
				"sex INTEGER," +
				"age INTEGER)";
		
		db.execSQL(recordingInformation);
	}

	/**
	 * This is empty, so no schema change is ever applied to an existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
		
	}

}
