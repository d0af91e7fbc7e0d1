/*
 * Forwards each download event from the update SDK as a broadcast through BroadcastHelper, so
 * receivers can follow start, progress, completion, failure and stop without holding this
 * callback.
 */
package com.brimemex.dc.update;

import android.content.Context;
import android.util.Log;

import com.brimemex.dc.widget.BroadcastHelper;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

public class UpdateDownloadCallback implements CPUpdateDownloadCallback {
	
	private Context context;
	
	public UpdateDownloadCallback(Context context) {
		this.context = context;
	}


	/**
	 * 下载完成
	 */
	@Override
	public void onDownloadComplete(String apkPath) {
		Log.e("UpdateDownloadCallback", "onDownloadComplete:" + apkPath);
		// The APK path goes with BROAD_COMPLETE so a receiver learns where the file is.
		BroadcastHelper.sendBroadcast(context, "BROAD_COMPLETE", apkPath);
	}

	/**
	 * 下载失败
	 */
	@Override
	public void onFail(Throwable error, String message) {
		Log.e("UpdateDownloadCallback", "onFail");
		// The Throwable and message are dropped, so receivers learn only that the download failed.
		BroadcastHelper.sendBroadcast(context, "BROAD_FAILED");
	}

	/**
	 * 下载百分比进度
	 */
	@Override
	public void onPercent(int percent, long current, long total) {
		Log.e("UpdateDownloadCallback", "onPercent:" + percent); 
		// Only the percent is sent; current and total are not forwarded.
		BroadcastHelper.sendBroadcast(context, "BROAD_PERCENT", percent);
	}

	@Override
	public void onStart() {
		Log.e("UpdateDownloadCallback", "onStart"); 
		BroadcastHelper.sendBroadcast(context, "BROAD_START");
	}

	/**
	 * 下载停止
	 */
	@Override
	public void onStop() {
		Log.e("UpdateDownloadCallback", "onStop"); 
		BroadcastHelper.sendBroadcast(context, "BROAD_STOP");
	}

	
}
