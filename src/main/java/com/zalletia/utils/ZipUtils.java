/*
 * Extracts each entry of a zip file under an output folder, creating folders for directory entries
 * and for each file's parent. Any IOException prints a trace and returns false, leaving files
 * already written in place. The stream is closed in finally either way.
 */
package com.zalletia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class ZipUtils {

	/**
	 * 把 zipFileString 解压到 outPathString 目录下，成功返回 true
	 */
	public static boolean UnZipFolder(String zipFileString, String outPathString) {
		ZipInputStream inZip = null;
		try {
			inZip = new ZipInputStream(new FileInputStream(zipFileString));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = inZip.getNextEntry()) != null) {
				File out = new File(outPathString, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A file entry can come before its folder's entry, so the parent is created here.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				int len;
				while ((len = inZip.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inZip != null) {
				try {
					inZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
