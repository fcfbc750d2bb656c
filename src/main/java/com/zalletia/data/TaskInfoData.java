/*
 * Groups the text data of one recording item: its task and group ids, a sentence and question
 * string, and file paths for the recording in four forms. Every field is a String that starts as
 * null, and unlike TaskData this class is not Serializable.
 */
package com.zalletia.data;

public class TaskInfoData {
	
	/**
	 * The id is a String here, whereas TaskData and the TaskId table hold task ids as integers, so
	 * callers convert between them.
	 */
	protected String taskId;
	protected String groupId;
	protected String queueSentence;
	protected String questionStr;
	protected String recordMp3Path;
	protected String recordDwvPath;
	protected String recordWavPath;
	protected String recordWavEncPath;
	
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getQueueSentence() {
		return queueSentence;
	}
	public void setQueueSentence(String queueSentence) {
		this.queueSentence = queueSentence;
	}
	public String getQuestionStr() {
		return questionStr;
	}
	public void setQuestionStr(String questionStr) {
		this.questionStr = questionStr;
	}
	public String getRecordMp3Path() {
		return recordMp3Path;
	}
	public void setRecordMp3Path(String recordMp3Path) {
		this.recordMp3Path = recordMp3Path;
	}
	public String getRecordDwvPath() {
		return recordDwvPath;
	}
	public void setRecordDwvPath(String recordDwvPath) {
		this.recordDwvPath = recordDwvPath;
	}
	public String getRecordWavPath() {
		return recordWavPath;
	}
	public void setRecordWavPath(String recordWavPath) {
		this.recordWavPath = recordWavPath;
	}
	public String getRecordWavEncPath() {
		return recordWavEncPath;
	}
	public void setRecordWavEncPath(String recordWavEncPath) {
		this.recordWavEncPath = recordWavEncPath;
	}
	@Override
	public String toString() {
		// Every field is included, and any field that was never set prints as null.
		return "TaskInfoData [taskId=" + taskId + ", groupId=" + groupId
				+ ", queueSentence=" + queueSentence + ", questionStr="
				+ questionStr + ", recordMp3Path=" + recordMp3Path
				+ ", recordDwvPath=" + recordDwvPath + ", recordWavPath="
				+ recordWavPath + ", recordWavEncPath=" + recordWavEncPath
				+ "]";
	}
	
}
