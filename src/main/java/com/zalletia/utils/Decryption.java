/*
 * XORs whole files against the repeating keys array: EncodeWav writes the result back over the
 * file, while DecodeWav splits the decoded text into lines and turns each into a TaskInfoData that
 * points at any existing recordings.
 */
package com.zalletia.utils;

import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskInfoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Decryption {

	// 密钥
	public static byte[] keys = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	/**
	 * 加密
	 * @param inputFile
	 */
	public static boolean EncodeWav(String inputFile) {
		// Returns true only when the file existed and was rewritten without an exception.
		boolean err = false;
		File file = new File(inputFile);
		byte[] bt = null;
		if (file.exists()) {
			try {
				bt = getByte(file);
				// The key index wraps, so byte 17 uses keys[2]; running this loop twice restores
				// the input.
				for (int i = 0; i < bt.length; i++) {
					byte key = keys[i % (keys.length)];
					byte bv = bt[i];
					bt[i] = (byte) (bv ^ key);
				}
				FileOutputStream out = new FileOutputStream(file);
				out.write(bt);
				out.close();
				err = true;
			} catch (final Exception e) {
				// Also reached when getByte returned null, since bt.length then throws.
				err = false;
			}
		}
		return err;
	}

	/**
	 * Returns null when the file is missing or any step throws; lines without a tab are skipped.
	 */
	public static ArrayList<TaskInfoData> DecodeWav(String taskid, String groupid, String inputFile) {
		ArrayList<TaskInfoData> TaskInfoDataList = new ArrayList<TaskInfoData>();
		TaskInfoData mTaskInfoData;
		File file = new File(inputFile);
		byte[] bt = null;
		System.out.println("22" + inputFile);
		if (file.exists()) {
			try {
				bt = getByte(file);
				for (int i = 0; i < bt.length; i++) {
					byte key = keys[i % (keys.length)];
					byte bv = bt[i];
					bt[i] = (byte) (bv ^ key);
				}
				// Decodes with the default charset; a CRLF file leaves a trailing \r on each
				// questionStr.
				String str = new String(bt);
				String[] st = str.split("\\n");
				for (int i = 0; i < st.length; i++) {
					mTaskInfoData = new TaskInfoData();
					mTaskInfoData.setTaskId(taskid);
					mTaskInfoData.setGroupId(groupid);
					String line = st[i];
					int index = line.indexOf("\t");
					if (index >= 0 && index < line.length()) {
						// Example: "0007\tHello" gives sentence id "0007" and question "Hello".
						String sentenceId = line.substring(0, index);
						String questionStr = line.substring(index + 1,
								line.length());
						mTaskInfoData.setQuestionStr(questionStr);
						mTaskInfoData.setQueueSentence(sentenceId);
						String queueSentence = mTaskInfoData.getQueueSentence();
						String filePath = UiConfig.FILE_DATA_ROOT_PATH
								+ taskid + "/" + groupid + "/";
						String fileWavName = filePath + "wav/" + taskid
								+ groupid + queueSentence + ".dwv";
						String fileMp3Name = filePath + "mp3/" + taskid
								+ groupid + queueSentence + ".mp3";
						// Each recording path is set only if that file exists, so either may stay
						// unset.
						if (FileUtils.cheakFileExist(fileMp3Name))
							mTaskInfoData.setRecordMp3Path(fileMp3Name);
						if (FileUtils.cheakFileExist(fileWavName))
							mTaskInfoData.setRecordDwvPath(fileWavName);
						TaskInfoDataList.add(mTaskInfoData);
					}

				}
			} catch (final Exception e) {
				e.printStackTrace();
				TaskInfoDataList = null;
			}

		} else {
			TaskInfoDataList = null;
		}
		return TaskInfoDataList;
	}

	/**
	 * 读取出来的就是完整的东西。。。包括wav文件头信息
	 * 
	 * @param file
	 */
	public static byte[] getByte(File file) {
		byte[] bt = null;
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

			// Reads in 1 KB chunks; on IOException it prints the trace and returns null.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytestream.write(buffer, 0, len);
			}
			in.close();
			bt = bytestream.toByteArray();
			bytestream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bt;
	}
}
