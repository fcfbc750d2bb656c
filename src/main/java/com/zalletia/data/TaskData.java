/*
 * Holds the settings of one task, meaning the same voice and upload values as ConfigData plus a
 * task id, description, publish date, service address and repeat settings. No parsing happens
 * here, and the fields are filled through the setters or by whatever code populates the object.
 * The class implements Serializable, so a whole instance can travel through Java serialization.
 */
package com.zalletia.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the shape of the class, and adding,
 * removing or retyping a field makes previously serialized copies fail to deserialize.
 */
public class TaskData implements Serializable{
	
	// deal with task json
	protected String encode;
	protected String voiceParam;
	protected String task_desc;
	protected String publishDate;
	protected String service_addr;
	protected double voice_min_mute;
	protected double voice_max_mute;
	protected double voice_max_ratio;
	protected int voice_mute_treshold;
	protected int voice_max_vol;
	protected int voice_min_vol;
	protected int repeat_times;
	protected double repeat_duration;
	
	/**
	 * The task id is an int here, matching the int taskId column of the TaskId table, while
	 * TaskInfoData keeps taskId as a String.
	 */
	protected int task_id;
	protected double voice_ignore_time;
	/**
	 * This is a double, unlike the int interval_time in ConfigData, so a ConfigData value widens
	 * into it without loss.
	 */
	protected double interval_time;
	protected String fontName;
	protected String uploadUrl;
	/**
	 * This field starts at 50 on every newly constructed object and keeps that value until
	 * setUploadPercent replaces it.
	 */
	protected int uploadPercent = 50;
	/**
	 * soundMeter starts at 0, and soundMeterSwitch starts at false and has no counterpart in
	 * ConfigData.
	 */
	protected int soundMeter = 0;
	protected boolean soundMeterSwitch = false;


	public String getService_addr() {
		return service_addr;
	}

	public void setService_addr(String service_addr) {
		this.service_addr = service_addr;
	}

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

	public String getTask_desc() {
		return task_desc;
	}

	public void setTask_desc(String task_desc) {
		this.task_desc = task_desc;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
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

	public double getVoice_max_ratio() {
		return voice_max_ratio;
	}

	public void setVoice_max_ratio(double voice_max_ratio) {
		this.voice_max_ratio = voice_max_ratio;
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

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public double getVoice_ignore_time() {
		return voice_ignore_time;
	}

	public void setVoice_ignore_time(double voice_ignore_time) {
		this.voice_ignore_time = voice_ignore_time;
	}

	public double getInterval_time() {
		return interval_time;
	}

	public void setInterval_time(double interval_time) {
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

	public int getUploadPercent() {
		return uploadPercent;
	}

	public void setUploadPercent(int uploadPercent) {
		this.uploadPercent = uploadPercent;
	}

	public int getSoundMeter() {
		return soundMeter;
	}

	public void setSoundMeter(int soundMeter) {
		this.soundMeter = soundMeter;
	}

	public boolean isSoundMeterSwitch() {
		return soundMeterSwitch;
	}

	public void setSoundMeterSwitch(boolean soundMeterSwitch) {
		this.soundMeterSwitch = soundMeterSwitch;
	}

	public int getRepeat_times() {
		return repeat_times;
	}

	public void setRepeat_times(int repeat_times) {
		this.repeat_times = repeat_times;
	}

	public double getRepeat_duration() {
		return repeat_duration;
	}

	public void setRepeat_duration(double repeat_duration) {
		this.repeat_duration = repeat_duration;
	}
}
