/*
 * Mutable holder for one recording group with its file list and three counts. Nothing ties the
 * counts to the size of the file list, so whoever updates one must keep the others in step.
 */
package com.zalletia.utils;

import java.io.File;
import java.util.List;

/**
 * 一个录音组：组名(key)、组目录(value)、组内的录音文件，以及已上传/已录/语料条数
 */
public class ArrayKV {

	private String key;
	private String value;
	/**
	 * The list is stored as given, so later changes by the caller show through getFile.
	 */
	private List<File> file;
	private int index;
	private int recordCount;
	private int corpusCount;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public List<File> getFile() {
		return file;
	}
	public void setFile(List<File> file) {
		this.file = file;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getRecordCount() {
		return recordCount;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	public int getCorpusCount() {
		return corpusCount;
	}
	public void setCorpusCount(int corpusCount) {
		this.corpusCount = corpusCount;
	}
}
