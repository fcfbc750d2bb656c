/*
 * Downloads a zip file over HTTP GET to a local path on the calling thread, reporting progress and
 * failures to a listener, then unzips it into the same directory. syncDownloadWhole writes the
 * response body to savePath and then calls UnZip. A missing or zero Content-Length reports error
 * code 1. An extraction failure or any exception deletes the file and reports -1.
 */
package com.zalletia.download;

import android.util.Log;

import com.zalletia.utils.FileUtils;
import com.zalletia.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载语料
 *
 */
public class DownloadCorpus {
	private static final String TAG=DownloadCorpus.class.getSimpleName();

	
	public static void syncDownloadWhole(String urlPath,String savePath,DownLoadListener listener){
		
		InputStream is =null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlPath).openConnection();
			    conn.setRequestMethod("GET");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("User-Agent", "Android");
				conn.setRequestProperty("Connection", "Keep-Alive");
				long fileLen =0;
				try{
					// A missing or non-numeric Content-Length makes parseLong throw. Both that
					// case and a zero length stop with code 1 before any body is read.
					fileLen = Long.parseLong(conn.getHeaderField("Content-Length"));
					if(fileLen==0){
						listener.onError(1);
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
					listener.onError(1);
					return;
				}
				is = conn.getInputStream();
				File f = new File(savePath);
				conn.connect();
				if (conn.getResponseCode() == 200) {
					int len = 0;
					long downloaded=0;
					byte[] buf = new byte[1024];
					if(!f.exists()){
						FileUtils.isexitsPath(savePath);
					}
					fos = new FileOutputStream(savePath);
					while (-1 != (len = is.read(buf))) {
						fos.write(buf, 0, len);
						if(listener!=null){
							// downloaded is the running total of bytes written; for example, after
							// three full 1024-byte reads it reports 3072 against fileLen.
							downloaded+=len;
							listener.onProgress(downloaded, fileLen);
						}
					}
				}
				// Extraction runs whenever the file exists; on failure the archive is removed so
				// no partial file remains.
				if(f.exists()){
					if(!UnZip(f)){
						f.delete();
						listener.onError(-1);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener!=null){
				File f = new File(savePath);
				if(f.exists()){
					f.delete();
				}
				listener.onError(-1);
			}
		}finally {
			// Each resource is closed in its own try, so a failed close does not skip the ones
			// after it.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Extracts the file's absolute path into its parent directory and passes on ZipUtils' success
	 * flag.
	 */
	public static boolean UnZip(File file) {
		//下载完成后,解压到所在目录
		 String zipFileString = file.getAbsolutePath();  
	     String outPathString = file.getParentFile().getAbsolutePath();
	         	
	        if(ZipUtils.UnZipFolder(zipFileString, outPathString)){
	        	return true;
	        }else{
	        	return false;
	        }
	}
}
