/*
 * Static file helpers for the recording app: stream copies, UTF-8 text reads and writes, 16-bit
 * mono PCM to WAV conversion, Gson parsing of task.info settings, and corpus group files parsed
 * into sentences with their recording paths set. Most errors are caught, so callers get an empty
 * string, an empty list, null or a default TaskData instead of an exception.
 */
package com.zalletia.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskData;
import com.zalletia.data.TaskInfoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文件读写、任务配置、语料与录音文件的工具类
 */
public class FileUtils {

	/** 导出界面上传时置为 true */
	public static boolean isUpload = false;

	/** 把 assets/assetDir 下的文件复制到 destDir */
	public static void copyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			new File(destDir).mkdirs();
			// An IOException on any entry ends the loop, so later files are not copied.
			for (String name : assets.list(assetDir)) {
				InputStream in = assets.open(assetDir + "/" + name);
				OutputStream out = new FileOutputStream(new File(destDir, name));
				copyStream(in, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean cheakFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** 建好文件 path 所在的目录 */
	public static boolean isexitsPath(String path) {
		File parent = new File(path).getParentFile();
		// True when the path has no parent part, the parent already exists, or mkdirs created it.
		return parent == null || parent.exists() || parent.mkdirs();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/** 移动文件，目标已存在时先删除 */
	public static boolean Move(String src, String dest) {
		File destFile = new File(dest);
		if (destFile.exists()) {
			destFile.delete();
		}
		return new File(src).renameTo(destFile);
	}

	public static void copyFile(File src, String dest) {
		try {
			copyStream(new FileInputStream(src), new FileOutputStream(dest));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 在文件末尾追加文本 */
	public static void appendMethod(String fileName, String content) {
		writeString(fileName, content, true);
	}

	public static void writeLogFileSdcard(String fileName, String content) {
		isexitsPath(fileName);
		// A newline is added only when missing, so each call's text ends with a line break.
		appendMethod(fileName, content.endsWith("\n") ? content : content + "\n");
	}

	/** 读文本文件，isAssets 为 true 时从 assets 读 */
	public static String readFileToString(Context context, String fileName, boolean isAssets) {
		try {
			// The context is used only for assets, so file callers pass null; any IOException, a
			// missing file included, gives an empty string.
			InputStream in = isAssets ? context.getAssets().open(fileName) : new FileInputStream(fileName);
			return readStream(in);
		} catch (IOException e) {
			return "";
		}
	}

	/** 16 位单声道 PCM 裸数据加上 44 字节的 WAV 头 */
	public static void rawConvertToWave(Context context, int bufferSize, String inFilename,
			int sampleRate, String outFilename) {
		try {
			rawToWave(inFilename, outFilename, sampleRate, Math.max(bufferSize, 1024), 0);
		} catch (IOException e) {
			e.printStackTrace();
			writeLogFileSdcard(UiConfig.ASSETS_ERROR_PATH_NAME, System.currentTimeMillis() + "-->转换wav异常: " + e.getMessage());
		}
	}

	/**
	 * 给静音检测(VAD)用的临时 WAV：裸数据后面补 mute 秒静音，让结尾的语音段能闭合，
	 * 时间轴与正式 WAV 一致
	 */
	public static void rawConvertToWaveTemp(String inFilename, int sampleRate, String outFilename, double mute) {
		try {
			isexitsPath(outFilename);
			// Silence bytes are samples times two for 16-bit audio: mute 0.5 at 16000 Hz gives
			// 8000 samples, which is 16000 bytes.
			rawToWave(inFilename, outFilename, sampleRate, 4096, (int) (mute * sampleRate) * 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void rawToWave(String inFilename, String outFilename, int sampleRate, int bufferSize,
			int silenceBytes) throws IOException {
		FileInputStream in = new FileInputStream(inFilename);
		FileOutputStream out = new FileOutputStream(outFilename);
		try {
			// The data size is the input's size plus the silence, so it is known before any audio
			// is copied.
			writeWaveHeader(out, in.getChannel().size() + silenceBytes, sampleRate);
			byte[] buffer = new byte[bufferSize];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// A new byte array is all zeros, which is silence in signed 16-bit PCM; silenceBytes 0
			// writes nothing.
			out.write(new byte[silenceBytes]);
		} finally {
			in.close();
			out.close();
		}
	}

	/** 当前任务的 config/task.info，没有时返回 null */
	public static TaskData getTaskInfo(Context context) {
		String taskIdStr = SharedPreferencesUtils.getTaskIdStr(context, 0);
		return readTaskData(UiConfig.FILE_PATH + taskIdStr + "/config/task.info");
	}

	public static String getTaskEncodeByFile(Context context, String path) {
		// Each of these getters re-reads and parses the file; a missing or unparsable file gives
		// the value of a new TaskData.
		return taskDataOf(path).getEncode();
	}

	public static String getTaskVoiceParamByFile(Context context, String path) {
		return taskDataOf(path).getVoiceParam();
	}

	public static int getTaskMinMuteTimeByFile(Context context, String path) {
		return (int) taskDataOf(path).getVoice_min_mute();
	}

	public static String getTaskServerAddrByFile(Context context, String path) {
		return taskDataOf(path).getService_addr();
	}

	public static int getTaskUploadPercentByFile(Context context, String path) {
		return taskDataOf(path).getUploadPercent();
	}

	public static int getTaskSoundMeterByFile(Context context, String path) {
		return taskDataOf(path).getSoundMeter();
	}

	public static String getTaskFontName(Context context, String path) {
		return taskDataOf(path).getFontName();
	}

	/** 读 gcp/<group>.gcp，或经 Decryption 读 .gcp.enc；都没有时返回空列表 */
	public static ArrayList<TaskInfoData> readRecordCorpusFile(String taskId, String groupId) {
		String path = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/gcp/" + groupId;
		ArrayList<TaskInfoData> list = null;
		// A plain .gcp file wins over the encrypted one; decrypted entries get their recording
		// paths in the loop below, as readFile sets them.
		if (cheakFileExist(path + UiConfig.FILE_GCP_FILE_SUFFIX)) {
			list = readFile(taskId, groupId, path + UiConfig.FILE_GCP_FILE_SUFFIX);
		} else if (cheakFileExist(path + UiConfig.FILE_GCP_FILE_SUFFIX_DECODE)) {
			list = Decryption.DecodeWav(taskId, groupId, path + UiConfig.FILE_GCP_FILE_SUFFIX_DECODE);
			if (list != null) {
				for (TaskInfoData data : list) {
					setRecordPaths(data);
				}
			}
		}
		// Never null: no file, or a null decryption result, gives an empty list.
		return list == null ? new ArrayList<TaskInfoData>() : list;
	}

	/** 语料文件每行 "<句子编号>\t<文本>" */
	public static ArrayList<TaskInfoData> readFile(String taskId, String groupId, String fileName) {
		ArrayList<TaskInfoData> list = new ArrayList<TaskInfoData>();
		String text = readFileToString(null, fileName, false);
		// Splitting on line feeds and dropping a trailing carriage return accepts both LF and CRLF
		// files; an empty file gives an empty list.
		for (String line : text.split("\n")) {
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			// Only the first tab splits the line, so the text keeps any later tabs: 0001, a tab,
			// then Good morning gives sentence 0001 and text Good morning. Lines without a tab are
			// skipped.
			int index = line.indexOf("\t");
			if (index >= 0) {
				TaskInfoData data = new TaskInfoData();
				data.setTaskId(taskId);
				data.setGroupId(groupId);
				data.setQueueSentence(line.substring(0, index));
				data.setQuestionStr(line.substring(index + 1));
				setRecordPaths(data);
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * 录音文件的位置与 RecordManager 一致：wav/<task><group><sentence>.wav.enc，
	 * mp3/<...>.mp3(存在时)，以及录好后留下的明文 drawTemp.wav(画波形、解密播放)
	 */
	private static void setRecordPaths(TaskInfoData data) {
		String groupPath = UiConfig.FILE_DATA_ROOT_PATH + data.getTaskId() + "/" + data.getGroupId() + "/";
		// Plain concatenation: task T0012, group G0002 and sentence 0001 give prefix
		// T0012G00020001.
		String prefix = data.getTaskId() + data.getGroupId() + data.getQueueSentence();
		data.setRecordWavEncPath(groupPath + UiConfig.FILE_WAV_FILE_PATH + prefix + UiConfig.FILE_WAV_FILE_SUFFIX);
		String mp3 = groupPath + UiConfig.FILE_MP3_FILE_PATH + prefix + UiConfig.FILE_MP3_FILE_SUFFIX;
		// Set only when the MP3 exists; otherwise the field keeps its earlier value.
		if (cheakFileExist(mp3)) {
			data.setRecordMp3Path(mp3);
		}
		// All sentences of a group share this one drawTemp.wav.
		data.setRecordWavPath(groupPath + "drawTemp.wav");
	}

	/** 组目录下还没有 info.txt 时，写入表格提交的内容(html5Content) */
	public static void writeRecordInfo(Context context, String infoFileName) {
		// An existing file is left as is, so only the first call writes the form content.
		if (!new File(infoFileName).exists()) {
			isexitsPath(infoFileName);
			writeString(infoFileName, SharedPreferencesUtils.getHtml5Content(context, 0), false);
		}
	}

	/** 写本条录音的信息文件，并返回其内容 */
	public static String writeUploadRecordInfo(Context context, String fileName, String userInfo,
			String duration, String text, String phonetic, String wavFileName) {
		// Only the WAV file's name goes in, not its folder; an existing file is overwritten.
		String info = userInfo + "\n"
				+ "file:" + new File(wavFileName).getName() + "\n"
				+ "duration:" + duration + "\n"
				+ "text:" + text + "\n"
				+ "phonetic:" + phonetic + "\n";
		writeString(fileName, info, false);
		return info;
	}

	private static TaskData readTaskData(String path) {
		if (!cheakFileExist(path)) {
			return null;
		}
		try {
			// Any parse exception is printed and gives null, the same as a missing file.
			return new Gson().fromJson(readFileToString(null, path, false), TaskData.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static TaskData taskDataOf(String path) {
		TaskData taskData = readTaskData(path);
		return taskData == null ? new TaskData() : taskData;
	}

	private static void writeString(String fileName, String content, boolean append) {
		try {
			FileOutputStream out = new FileOutputStream(fileName, append);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return out.toString("UTF-8");
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even on error, so callers give up ownership of them; closing
			// the ByteArrayOutputStream in readStream does not stop toString from working.
			in.close();
			out.close();
		}
	}

	private static void writeWaveHeader(OutputStream out, long dataLen, int sampleRate) throws IOException {
		// Mono 16-bit means two bytes per sample: 16000 Hz gives a byte rate of 32000.
		long byteRate = sampleRate * 2L;
		// The RIFF size excludes its own 8-byte id and size field: 32000 data bytes give 32036.
		long riffLen = dataLen + 36;
		// The standard 44-byte PCM WAV header, little-endian by shifts: fmt size 16, format 1, one
		// channel, sample rate, byte rate, block align 2, 16 bits, then the data size; only the
		// low four bytes of each length are kept.
		byte[] header = {
				'R', 'I', 'F', 'F', (byte) riffLen, (byte) (riffLen >> 8), (byte) (riffLen >> 16), (byte) (riffLen >> 24),
				'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
				(byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
				(byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
				2, 0, 16, 0, 'd', 'a', 't', 'a',
				(byte) dataLen, (byte) (dataLen >> 8), (byte) (dataLen >> 16), (byte) (dataLen >> 24) };
		out.write(header);
	}
}
