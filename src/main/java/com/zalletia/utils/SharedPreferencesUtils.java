/*
 * Stores app settings and task parameters as key/value pairs in the "setData" preferences file,
 * and a sound-level value in a separate "soundMeter" file. Every method reopens the file with the
 * caller's mode. Each setter writes through an Editor and commit(), and each getter returns a
 * fixed default when its key has never been written. getTaskInfo and setTaskInfo map a
 * RecordingInformationData to and from many keys at once, while the other methods each handle one
 * key. Key strings end with a colon and must match exactly between a getter and its setter, or the
 * getter only ever sees its default.
 */
package com.zalletia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalletia.data.RecordingInformationData;

/**
 * 读写设置数据的 SharedPreferences 工具类
 */
public class SharedPreferencesUtils {

	/**
	 * Log tag used by getHtml5Content and getGroupId for their debug output.
	 */
	private final static String TAG = "SharedPreferencesUtils";

	/**
	 * Builds a fresh RecordingInformationData and fills it from the stored keys. A field whose key
	 * was never written gets an empty string, or 3 for age. The email comes from the same "email:"
	 * key that setEmail and clearInfoData write, not from setTaskInfo.
	 */
	public static RecordingInformationData getTaskInfo(Context mContext,int mode) {// 获取录音信息
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		RecordingInformationData mRecordingInformationData = new RecordingInformationData();
		// The city is copied only when a non-empty value is stored, so with nothing stored the
		// object keeps whatever city its constructor gives it.
		if (!"".equals(sp.getString("city:", ""))) {// 如果不为空，就进行赋值，否则就不赋值
			mRecordingInformationData.setCity(sp.getString("city:", ""));
		}
		mRecordingInformationData.setName(sp.getString("name:", ""));
		mRecordingInformationData.setIdcard(sp.getString("idcard:", ""));
		String groupNumber = sp.getString("groupNumber:", "");
		mRecordingInformationData.setGroupNumber(groupNumber);
		mRecordingInformationData.setHometown(sp.getString("hometown:", ""));
		mRecordingInformationData.setDialect(sp.getString("dialect:", ""));
		mRecordingInformationData.setRecordingEnvironment(sp.getString("recordingEnvironment:", ""));
		mRecordingInformationData.setSex(sp.getString("", ""));
		// Falls back to 3 when no age has been saved.
		mRecordingInformationData.setAge(sp.getInt("age:", 3));
		mRecordingInformationData.setEmail(sp.getString("email:", ""));// 邮箱
		mRecordingInformationData.setCarName(sp.getString("", ""));// 品牌
		mRecordingInformationData.setCarType(sp.getString("", ""));// 车型
		mRecordingInformationData.setRoadEnvironment(sp.getString("roadEnvironment:", ""));
		return mRecordingInformationData;
	}

	/**
	 * Writes all recording fields through one Editor and a single commit(), so they are persisted
	 * together. It does not write the email or password keys.
	 */
	public static void setTaskInfo(Context mContext,int mode,
			RecordingInformationData mRecordingInformationData) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		// An empty city leaves the stored city untouched. For example, "" keeps the old value and
		// "X" overwrites it. A null city is not equal to "", so it reaches putString, and Android
		// treats putString with null as removing the key.
		if (!"".equals(mRecordingInformationData.getCity())) {// 如果不为空就赋值，否则就维持原有的值
			editor.putString("city:", mRecordingInformationData.getCity());
		}
		editor.putString("name:", mRecordingInformationData.getName());
		editor.putString("idcard:", mRecordingInformationData.getIdcard());
		editor.putString("groupNumber:", mRecordingInformationData.getGroupNumber());
		editor.putString("hometown:", mRecordingInformationData.getHometown());
		editor.putString("dialect:", mRecordingInformationData.getDialect());
		editor.putString("recordingEnvironment:", mRecordingInformationData.getRecordingEnvironment());

		editor.putString("", mRecordingInformationData.getSex());
		editor.putInt("age:", mRecordingInformationData.getAge());
		editor.putString("roadEnvironment:", mRecordingInformationData.getRoadEnvironment());

		editor.putString("", mRecordingInformationData.getCarType());// 车型
		editor.putString("", mRecordingInformationData.getCarName());// 品牌

		// commit() writes to disk synchronously on the calling thread; its boolean result is
		// ignored here.
		editor.commit();
	}

	public static String getEmailAndPassword(Context mContext,int mode) {// 返回邮箱和密码
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		String email = sp.getString("email:", "");
		String password = sp.getString("password:", "");
		return email + ":" + password;
	}

	public static String getHtml5Content(Context mContext,int mode) {// 获取html5Content内容
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		String html5Content = sp.getString("html5Content:", "");
		// Logs the whole stored content at debug level on every read.
		Log.d(TAG, "getHtml5Content -->  html5Content = " + html5Content);
		return html5Content;
	}
	public static void setHtml5Content(Context mContext,int mode, String html5Content) {// 设置html5Content内容
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("html5Content:", html5Content);
		editor.commit();
	}

	public static String getEmail(Context mContext,int mode) {// 获取邮箱
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("email:", "");
	}
	public static void setEmail(Context mContext,int mode, String email) {// 设置邮箱
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("email:", email);
		editor.commit();
	}

	public static String getPassword(Context mContext,int mode) {// 获取密码
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("password:", "");
	}
	public static void setPassword(Context mContext,int mode, String password) {// 设置密码
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("password:", password);
		editor.commit();
	}

	/**
	 * Defaults to true when never set, and clearInfoData also resets it to true.
	 */
	public static boolean getRememberAccount(Context mContext,int mode) {// 获取是否记住密码
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getBoolean("isRememberAccount:", true);
	}
	public static void setRememberAccount(Context mContext,int mode, boolean isRememberAccount) {// 设置是否记住密码
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isRememberAccount:", isRememberAccount);
		editor.commit();
	}

	/**
	 * Missing key yields an empty string. clearInfoData does not touch "groupId:", unlike
	 * "formalGroupId:".
	 */
	public static String getGroupId(Context mContext,int mode) {// 获取用户组的编号
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		String groupId = sp.getString("groupId:", "");
		Log.d(TAG, "getGroupId -->  groupId = " + groupId);
		return groupId;
	}
	public static void setGroupId(Context mContext,int mode, String groupId) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("groupId:", groupId);
		editor.commit();
	}

	// 设置一个具体的组内编号
	public static void setFormalGroupId(Context mContext,int mode, String formalGroupId) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		// Stored under its own key, separate from "groupId:", and blanked again by clearInfoData.
		editor.putString("formalGroupId:", formalGroupId);
		editor.commit();
	}

	public static String getTaskIdStr(Context mContext,int mode) {// 获取合并后的 taskId
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("taskIdStr:", "");
	}
	public static void setTaskIdStr(Context mContext,int mode, String taskIdStr) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("taskIdStr:", taskIdStr);
		editor.commit();
	}
	/**
	 * Returns 0 when no task id has been stored.
	 */
	public static int getTaskId(Context mContext,int mode) {// 获取单个的 taskId
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getInt("taskId:", 0);
	}
	/**
	 * Reads the same "intervalTimeDate:" key that setIntervalTimeDate writes, defaulting to 0.
	 */
	public static int getTaskintervalTimeDate(Context mContext,int mode) {// 获取时间间隔
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getInt("intervalTimeDate:", 0);
	}
	public static void setTaskId(Context mContext,int mode, int taskId) {// 设置单个的
																	// taskId
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("taskId:", taskId);
		editor.commit();
	}

	// 获取上传的路径
	public static String getTaskUploadUrl(Context mContext,int mode) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("uploadUrl:", "");
	}
	public static void setTaskUploadUrl(Context mContext,int mode, String uploadUrl) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uploadUrl:", uploadUrl);
		editor.commit();
	}

	/**
	 * Returns 50 when no percentage has been saved.
	 */
	public static int getTaskUploadPercent(Context mContext,int mode) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getInt("uploadPercent:", 50);
	}
	public static void setTaskUploadPercent(Context mContext,int mode, int uploadPercent) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("uploadPercent:", uploadPercent);
		editor.commit();
	}

	public static void setTaskEncode(Context mContext,int mode, String taskEncode) {// 设置编码方式
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("taskEncode:", taskEncode);
		editor.commit();
	}
	public static String getTaskEncode(Context mContext,int mode) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("taskEncode:", "");
	}
	/**
	 * Exact, case-sensitive comparison. Only a stored "opus" gives true, while "OPUS" or an unset
	 * value (empty string) gives false.
	 */
	public static boolean isOpusEncode(Context mContext,int mode) {// 是否是opus编码录音，返回true 表示opus编码，
		return "opus".equals(getTaskEncode(mContext,mode));
	}

	public static void setTaskVoiceParam(Context mContext,int mode, String voiceParam) {// Task录音的一个参数，
		// voiceRecognition 语音识别***** 默认是default
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("voiceParam:", voiceParam);
		editor.commit();
	}
	/**
	 * Unset returns the literal "default".
	 */
	public static String getTaskVoiceParam(Context mContext,int mode) {
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("voiceParam:", "default");
	}
	/**
	 * True only for the exact stored string "voiceRecognition". An unset key yields "default" and
	 * therefore false.
	 */
	public static boolean isVoiceRecognition(Context mContext,int mode) {// 是否是语音识别任务,
		return "voiceRecognition".equals(getTaskVoiceParam(mContext,mode));
	}

	/******* 自动采集数据 *****************/
	public static void setAutomaticSound(Context mContext,int mode, String voiceParam) {// 录音的一个参数，
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("automaticVoiceParam:", voiceParam);
		editor.commit();
	}
	/**
	 * Uses key "automaticVoiceParam:", independent of "voiceParam:", with the same "default"
	 * fallback.
	 */
	public static String getAutomaticSound(Context mContext,int mode) {// 获取是否自动采集音频
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		return sp.getString("automaticVoiceParam:", "default");
	}
	/****************** 结束 *******************************/

	public static void clearInfoData(Context mContext,int mode) {// 清除邮箱，密码，是否记住密码
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("email:", "");
		editor.putString("password:", "");
		editor.putString("formalGroupId:", "");
		editor.putBoolean("isRememberAccount:", true);
		editor.commit();
	}

	/**
	 * Paired with getTaskintervalTimeDate, which reads this key.
	 */
	public static void setIntervalTimeDate(Context mContext,int mode, int intervalTimeDate) {// 设置时间间隔
		SharedPreferences sp = mContext.getSharedPreferences("setData", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("intervalTimeDate:", intervalTimeDate);
		editor.commit();
	}

	// 分贝数
	public static int getSoundMeter(Context mContext,int mode) {// 获取分贝数
		// Kept in its own "soundMeter" file, so writes and clears on "setData" never affect it. It
		// defaults to 0.
		SharedPreferences sp = mContext.getSharedPreferences("soundMeter", mode);
		return sp.getInt("soundMeter:", 0);
	}
	public static void setSoundMeter(Context mContext,int mode, int soundMeter) {// 设置分贝数
		SharedPreferences sp = mContext.getSharedPreferences("soundMeter", mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("soundMeter:", soundMeter);
		editor.commit();
	}
}
