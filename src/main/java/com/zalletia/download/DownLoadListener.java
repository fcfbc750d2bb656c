/*
 * Callback interface reporting download failures by error code, and byte progress.
 */
package com.zalletia.download;

/**
 * 下载监听
 *
 */
public interface DownLoadListener {
	public void onError(int errorCode);
	public void onProgress(long pos,long contentLength);
}
