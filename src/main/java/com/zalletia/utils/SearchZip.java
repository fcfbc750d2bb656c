/*
 * Lists files under task folders and builds per-group ArrayKV summaries of recorded and uploaded
 * takes. getListFiles and getListFilesPath clear, fill and return the shared static lists fileList
 * and fileListPath, so a list a caller holds changes on the next call. refreshFileList and
 * refreshCorpusFileList count each group's .enc takes and .uploaded markers.
 */
package com.zalletia.utils;

import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskInfoData;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchZip {

	/**
	 * Holds the corpus records read by the latest setArrayKV call; each call replaces it.
	 */
	static ArrayList<TaskInfoData> mTaskInfoDataList;

	public static List<String> fileList = new ArrayList<String>();

	public static List<String> fileListPath = new ArrayList<String>();

	// 文件名
	public static List<String> getListFiles(String path, String suffix,
			boolean isdepth) {
		File file = new File(path);
		// Clears both shared lists, so the returned fileList is the same object earlier callers
		// hold.
		fileList.clear();
		fileListPath.clear();
		return listFile(file, suffix, isdepth);
	}

	// 文件名
	public static List<String> listFile(File f, String suffix, boolean isdepth) {
		// Descends only when isdepth is true; otherwise a directory is tested like a file by its
		// own name.
		if (f.isDirectory() && isdepth) {
			File[] t = f.listFiles();
			for (int i = 0; i < t.length; i++) {
				listFile(t[i], suffix, isdepth);
			}
		} else {
			String filePath = f.getName();

			if (suffix != null) {
				// The suffix is the text after the last dot, so "a.b.wav" matches "wav"; a name
				// without a dot gets an empty suffix.
				int begIndex = filePath.lastIndexOf(".");
				String tempsuffix = "";
				if (begIndex != -1) {
					tempsuffix = filePath.substring(begIndex + 1,
							filePath.length());
				}
				if (tempsuffix.equals(suffix)) {
					fileList.add(filePath);
				}
			} else {
				fileList.add(filePath);
			}

		}
		return fileList;
	}

	/**
	 * 获取文件列表
	 */
	public static List<ArrayKV> refreshFileList(final String strPath) {
		final List<ArrayKV> mapFilePath = new ArrayList<ArrayKV>();
		File dir = new File(strPath);
		// Only subdirectories whose names start with "G" are treated as groups.
		File[] files = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory()
						&& pathname.getName().startsWith("G");
			}
		});

		if (files != null) {

			for (File f : files) {

				File wavDir = new File(f, "wav");
				File[] wavFiles = wavDir.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						// 过滤出enc结尾的文件
						return pathname.getName().endsWith("enc");
					}
				});

				// wavFiles holds every name ending in enc, while countFiles holds enc files
				// without an .uploaded sibling plus the enc.uploaded markers themselves.
				File[] countFiles = wavDir.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						// 未上传的enc文件或已上传标记文件
						String encName = pathname.getName();
						File uploadFile = new File(
								(pathname.getAbsolutePath()) + ".uploaded");
						return ((encName.endsWith("enc") && !uploadFile.exists()) || (pathname
								.getName().endsWith("enc.uploaded")));
					}
				});

				ArrayKV kv = new ArrayKV();
				kv.setKey(f.getName());
				kv.setValue(f.getPath());
				// A group without a wav folder yet counts as one with no takes.
				List<File> wavList = Arrays.asList(wavFiles == null ? new File[0] : wavFiles);
				List<File> countList = Arrays.asList(countFiles == null ? new File[0] : countFiles);
				int length = countList.size();
				int index = wavList.size();
				kv.setFile(wavList);
				kv.setRecordCount(length);
				// Index is countFiles minus wavFiles: with a.enc, a.enc.uploaded and b.enc both
				// counts are 2, giving 0; with only a.enc.uploaded they are 1 and 0, giving 1.
				kv.setIndex(length - index);
				mapFilePath.add(kv);

			}
		}
		return mapFilePath;
	}

	/**
	 * 获取已录音数量
	 */
	public static int getRecordCount(String taskid, String taskGroup) {
		String fileFlawPath = UiConfig.FILE_DATA_ROOT_PATH + taskid + "/"
				+ taskGroup + "/";
		// Drops the trailing slash and appends /wav/, so ROOT/T1/G1/ becomes ROOT/T1/G1/wav/.
		String outFilePath = fileFlawPath.substring(0,
				fileFlawPath.lastIndexOf("/"))
				+ "/wav/";
		File wavDir = new File(outFilePath);
		File[] countFiles = wavDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// 未上传的enc文件或已上传标记文件
				String encName = pathname.getName();
				File uploadFile = new File(
						(pathname.getAbsolutePath()) + ".uploaded");
				return ((encName.endsWith("enc") && !uploadFile.exists()) || (pathname
						.getName().endsWith("enc.uploaded")));
			}
		});
		// Same filter as countFiles in refreshFileList; a missing wav folder yields 0.
		return (countFiles == null) ? 0 : countFiles.length;
	}

	/**
	 * 按语料文件获取文件列表
	 */
	public static List<ArrayKV> refreshCorpusFileList(final String taskid,
			final String strPath) {
		final List<ArrayKV> mapFilePath = new ArrayList<ArrayKV>();
		File dir = new File(strPath);

		File gcpDir = new File(dir, "gcp");
		File[] gcpFiles = gcpDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Group descriptors are files in the gcp subfolder ending in gcp or gcp.enc.
				return pathname.getName().endsWith("gcp")
						|| pathname.getName().endsWith("gcp.enc");
			}
		});
		if (gcpFiles != null) {
			List<File> files = new ArrayList<File>();
			for (File f : gcpFiles) {
				String name = f.getName();
				if (name.contains(".")) {
					// Only the last extension is removed, so G1.gcp maps to folder G1 and
					// G1.gcp.enc to folder G1.gcp.
					name = name.substring(0, name.lastIndexOf("."));
				}
				File file = new File(dir, name);
				files.add(file);
			}

			if (files != null) {

				for (File f : files) {
					// A group folder that does not exist yet, or has no wav folder, still gets an
					// entry from setArrayKV with zero record count and index.
					if (f.exists()) {
						File wavDir = new File(f, "wav");
						File[] wavFiles = wavDir.listFiles(new FileFilter() {

							@Override
							public boolean accept(File pathname) {
								// 过滤出enc结尾的文件
								return pathname.getName().endsWith("enc");
							}
						});
						ArrayKV kv = setArrayKV(taskid, f);
						if (wavFiles == null) {
							mapFilePath.add(kv);
						} else {
							File[] countFiles = wavDir
									.listFiles(new FileFilter() {

										@Override
										public boolean accept(File pathname) {
											// 未上传的enc文件或已上传标记文件
											String encName = pathname.getName();
											File uploadFile = new File(
													(pathname.getAbsolutePath())
															+ ".uploaded");
											return ((encName.endsWith("enc") && !uploadFile
													.exists()) || (pathname
													.getName().endsWith(
															"enc.uploaded")));
										}
									});
							List<File> wavList = Arrays.asList(wavFiles);
							List<File> countList = Arrays.asList(countFiles);
							int length = countList.size();
							int index = wavList.size();
							kv.setFile(wavList);
							kv.setRecordCount(length);
							// Counts and index are derived as in refreshFileList, overwriting the
							// zeros from setArrayKV.
							kv.setIndex(length - index);
							mapFilePath.add(kv);
						}
					} else {
						ArrayKV kv = setArrayKV(taskid, f);
						mapFilePath.add(kv);
					}
				}
			}
		}
		return mapFilePath;
	}

	static ArrayKV setArrayKV(String taskid, File f) {
		String group = f.getName();
		// Reads the group's corpus through FileUtils into the shared field; CorpusCount is its
		// size, and the file list, record count and index start empty or zero for callers to
		// overwrite.
		mTaskInfoDataList = FileUtils.readRecordCorpusFile(taskid, group);
		ArrayKV kv = new ArrayKV();
		kv.setKey(group);
		kv.setValue(f.getPath());
		kv.setFile(null);
		kv.setCorpusCount(mTaskInfoDataList.size());
		kv.setRecordCount(0);
		kv.setIndex(0);
		return kv;
	}

	// 输出给定文件夹里所有指定后缀的文件
	public static List<String> outputFiles(File file, String tabs, List list) {
		// Recurses into subdirectories and appends the path of each file whose name ends with tabs
		// to the caller's list, printing its absolute path; that same list is returned.
		File[] files = file.listFiles(); // 返回管路名下的文件

		for (File f : files) {
			if (f.isDirectory()) {
				outputFiles(f, tabs, list);
			} else if (f.getName().endsWith(tabs)) {
				System.out.println(f.getAbsolutePath()); // 取得文件的绝对路径
				list.add(f.getPath());
			}
		}

		return list;
	}

	// 文件路径
	public static List<String> getListFilesPath(String path, String suffix,
			boolean isdepth) {
		File file = new File(path);
		// Clears only fileListPath, leaving fileList untouched.
		fileListPath.clear();
		return listFilePath(file, suffix, isdepth);
	}

	public static List<String> listFilePath(File f, String suffix,
			boolean isdepth) {
		if (f.isDirectory() && isdepth) {
			File[] t = f.listFiles();
			for (int i = 0; i < t.length; i++) {
				listFilePath(t[i], suffix, isdepth);
			}
		} else {
			// Unlike listFile this keeps the full path, so the suffix follows the last dot
			// anywhere in it: "dir.v2/readme" yields "v2/readme".
			String filePath = f.getPath();
			if (suffix != null) {
				int begIndex = filePath.lastIndexOf(".");
				String tempsuffix = "";
				if (begIndex != -1) {
					tempsuffix = filePath.substring(begIndex + 1,
							filePath.length());
				}
				if (tempsuffix.equals(suffix)) {
					fileListPath.add(filePath);
				}
			} else {
				fileListPath.add(filePath);
			}

		}
		return fileListPath;
	}

	
}
