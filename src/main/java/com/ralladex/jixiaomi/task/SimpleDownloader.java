/*
 * Keeps a set of URLs being downloaded so the same URL cannot be fetched twice at once.
 * applicationDownload reserves a URL and returns a Handler; the Handler's beginDownload performs
 * the fetch and then releases the URL.
 */
package com.ralladex.jixiaomi.task;

import android.text.TextUtils;

import com.ralladex.jixiaomi.net.TaskUtilNet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SimpleDownloader {
	
	private Set<String> urlSet = Collections.synchronizedSet(new HashSet<String>());
	
	public class Handler{
		private boolean operation;
		
		private String downloadUrl;
		private TaskUtilNet.DownloadLinster downloadLinster;
		private String fileName;

		public boolean isOperation() {
			return operation;
		}

		public String beginDownload(){
			String path = null;
			if (operation) {
				try {
					path = TaskUtilNet.getUrlWithFile(fileName, downloadUrl, downloadLinster);
				}finally{
					// Runs even if the fetch throws, so a failed URL can be requested again.
					synchronized(urlSet){
						urlSet.remove(downloadUrl);
					}
				}
			}
			return path;
		}
	}

	public boolean isDownloadIng(String downloadUrl){
		synchronized(urlSet){
			return urlSet.contains(downloadUrl);
		}
	}
	
	public Handler applicationDownload(String fileName,String downloadUrl,TaskUtilNet.DownloadLinster downloadLinster){
		boolean flag = false;
		if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(downloadUrl)) {
			// The check and the add happen under one lock, so of two callers asking for the same
			// URL only one gets an active Handler.
			synchronized(urlSet){
				if(!urlSet.contains(downloadUrl)){
					flag = true;
				}else{
					flag = false;
				}
				if(flag){
					urlSet.add(downloadUrl);
				}
			}
		}
		// An inactive Handler carries no URL or path, and its beginDownload returns null without
		// doing anything.
		Handler handler = new Handler();
		handler.operation = false;
		if(flag){
			handler.operation = true;
			handler.downloadUrl = downloadUrl;
			handler.fileName = fileName;
			handler.downloadLinster = downloadLinster;
		}
		return handler;
	}
	
	
	private static SimpleDownloader downloader;
	
	public static synchronized SimpleDownloader getInstance(){
		if(downloader == null){
			downloader = new SimpleDownloader();
		}
		return downloader;
	}
	
	private SimpleDownloader(){
		
	}
}
