/*
 * Holds recording and voice settings that Gson fills from JSON, either from a whole JSON string or
 * from the text stored under one key of an outer JSON object. Gson matches JSON keys to the field
 * names as written, so renaming a field, or correcting a spelling such as voice_mute_treshold,
 * stops that key from being read. Keys that are absent leave their field at the Java default: 0
 * for numbers and null for strings.
 */
package com.zalletia.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData {

	/**
	 * Gson uses this no-argument constructor to create the instance before it sets the fields that
	 * appear in the JSON.
	 */
	public ConfigData() {
	}

	/**
	 * Parse a config json string into a ConfigData object.
	 */
	public static ConfigData objectFromData(String str) {
		// Gson returns null for null or empty input, and it throws an unchecked
		// JsonSyntaxException for malformed JSON, which this method does not catch.
		return new Gson().fromJson(str, ConfigData.class);
	}

	/**
	 * Runs in two steps: org.json reads the outer object and takes the text under key, and Gson
	 * then parses that text. A missing key or outer text that is not JSON raises JSONException, so
	 * null is returned; errors from Gson still propagate.
	 */
	public static ConfigData objectFromData(String str, String key) {
		ConfigData configData = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			String data = jsonObject.getString(key);
			configData = new Gson().fromJson(data, ConfigData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return configData;
	}

	private String encode;
	private String voiceParam;
	private double voice_min_mute;
	private double voice_max_mute;
	private int voice_mute_treshold;	
	private int voice_max_vol;
	private int voice_min_vol;
	private double voice_max_ratio;
	private double voice_ignore_time;
	/**
	 * This is an int here, so a fractional JSON value such as 1.5 fails Gson's int conversion,
	 * whereas TaskData keeps interval_time as a double.
	 */
	private int interval_time;
	private String fontName;
	private String uploadUrl;
	private int soundMeter;	
	private int uploadPercent;
	
	public String getEncode() {
		return encode;
	}
	public void setEncode(String encode) {
		this.encode = encode;
	}
	public String getVoiceParam() {
		return voiceParam;
	}
	public void setVoiceParam(String voiceParam) {
		this.voiceParam = voiceParam;
	}
	public double getVoice_min_mute() {
		return voice_min_mute;
	}
	public void setVoice_min_mute(double voice_min_mute) {
		this.voice_min_mute = voice_min_mute;
	}
	public double getVoice_max_mute() {
		return voice_max_mute;
	}
	public void setVoice_max_mute(double voice_max_mute) {
		this.voice_max_mute = voice_max_mute;
	}
	public int getVoice_mute_treshold() {
		return voice_mute_treshold;
	}
	public void setVoice_mute_treshold(int voice_mute_treshold) {
		this.voice_mute_treshold = voice_mute_treshold;
	}
	public int getVoice_max_vol() {
		return voice_max_vol;
	}
	public void setVoice_max_vol(int voice_max_vol) {
		this.voice_max_vol = voice_max_vol;
	}
	public int getVoice_min_vol() {
		return voice_min_vol;
	}
	public void setVoice_min_vol(int voice_min_vol) {
		this.voice_min_vol = voice_min_vol;
	}
	public double getVoice_max_ratio() {
		return voice_max_ratio;
	}
	public void setVoice_max_ratio(double voice_max_ratio) {
		this.voice_max_ratio = voice_max_ratio;
	}
	public double getVoice_ignore_time() {
		return voice_ignore_time;
	}
	public void setVoice_ignore_time(double voice_ignore_time) {
		this.voice_ignore_time = voice_ignore_time;
	}
	public int getInterval_time() {
		return interval_time;
	}
	public void setInterval_time(int interval_time) {
		this.interval_time = interval_time;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public String getUploadUrl() {
		return uploadUrl;
	}
	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	public int getSoundMeter() {
		return soundMeter;
	}
	public void setSoundMeter(int soundMeter) {
		this.soundMeter = soundMeter;
	}
	public int getUploadPercent() {
		return uploadPercent;
	}
	public void setUploadPercent(int uploadPercent) {
		this.uploadPercent = uploadPercent;
	}
	@Override
	public String toString() {
		// String fields are wrapped in single quotes and numbers are printed bare, so a null
		// string appears as 'null'.
		return "ConfigData{" +
				"encode='" + encode + '\'' +
				", voiceParam='" + voiceParam + '\'' +
				", voice_min_mute=" + voice_min_mute +
				", voice_max_mute=" + voice_max_mute +
				", voice_mute_treshold=" + voice_mute_treshold +
				", voice_max_vol=" + voice_max_vol +
				", voice_min_vol=" + voice_min_vol +
				", voice_max_ratio=" + voice_max_ratio +
				", voice_ignore_time=" + voice_ignore_time +
				", interval_time=" + interval_time +
				", fontName='" + fontName + '\'' +
				", uploadUrl='" + uploadUrl + '\'' +
				", soundMeter=" + soundMeter +
				", uploadPercent=" + uploadPercent +
				'}';
	}
}
