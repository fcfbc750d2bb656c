/*
 * Plain mutable record of the speaker's personal details and recording setting. Every string field
 * starts as null until a setter fills it, and nothing here checks, trims or normalizes what is
 * stored.
 */
package com.zalletia.data;

/**
 * 录音人信息，SharedPreferencesUtils 和 InfoFilePathDB 读写的字段
 */
public class RecordingInformationData {

	protected String city;
	protected String name;
	/**
	 * No format or length check is done on idcard or on any other string field; each setter stores
	 * exactly what it is given, including null.
	 */
	protected String idcard;
	protected String groupNumber;
	protected String hometown;
	protected String dialect;
	protected String recordingEnvironment;
	protected String sex;
	/**
	 * age is the only numeric field, so an unset age reads as 0 rather than null and cannot be
	 * told apart from an explicit 0.
	 */
	protected int age;
	protected String email;
	/**
	 * carName, carType and roadEnvironment sit beside the person fields, so one instance carries
	 * both the speaker and the in-car recording conditions.
	 */
	protected String carName;
	protected String carType;
	protected String roadEnvironment;

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}
	public String getHometown() {
		return hometown;
	}
	public void setHometown(String hometown) {
		this.hometown = hometown;
	}
	public String getDialect() {
		return dialect;
	}
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
	public String getRecordingEnvironment() {
		return recordingEnvironment;
	}
	public void setRecordingEnvironment(String recordingEnvironment) {
		this.recordingEnvironment = recordingEnvironment;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getRoadEnvironment() {
		return roadEnvironment;
	}
	public void setRoadEnvironment(String roadEnvironment) {
		this.roadEnvironment = roadEnvironment;
	}
}
