/*
 * Groups file downloads under one id, with entries keyed by url in a ConcurrentHashMap. This lets
 * DownloadHelper's thread iterate the entries while its handler removes finished ones. The task
 * tracks total and completed bytes, and every setCompleteSize also writes the value to
 * SharedPreferences under the task id. equals and hashCode use only the id, so queue lookups and
 * removals match tasks by id. The cancel flag is set by the helper and checked by its download
 * thread before and after waiting for each file.
 */
package com.braroza.guide.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask{
	
	/**
	 * SP_NAME_COMPLATE and SP_NAME_TOTAL name SharedPreferences files; SP_KEY_APP is prefixed to
	 * the task id to form the key inside them.
	 */
	private static final String SP_KEY_APP = "last_size_app_";
	public static final String SP_NAME_COMPLATE = "download_last_complate_size";
	public static final String SP_NAME_TOTAL = "download_last_total_size";
	
	private String id;
	private boolean isShowNotification;
	private long totalSize;
	private long completeSize;
	private boolean isCanceled;
	private ConcurrentHashMap<String,DownloadInfo> mDownloadInfos = new ConcurrentHashMap<String, DownloadInfo>();
	private Context mContext;
	
	public DownloadTask(String id,Context context){
		this.id = id;
		mContext = context;
	}
	
	/**
	 * totalSize has no setter, so a task built with the other constructor keeps 0, and the helper
	 * then falls back to each file's size.
	 */
	public DownloadTask(String id,Context context,long totalSize){
		this.id = id;
		mContext = context;
		this.totalSize = totalSize;
	}

	public boolean isShowNotification() {
		return isShowNotification;
	}
	public void setShowNotification(boolean isShowNotification) {
		this.isShowNotification = isShowNotification;
	}
	public String getId() {
		return id;
	}
	public void addDownload(String url, DownloadInfo info){
		// Adding the same url again replaces its earlier entry, listener included.
		mDownloadInfos.put(url, info);
	}
	
	public void removeDownload(String url){
		mDownloadInfos.remove(url);
	}
	
	public boolean contains(String url){
		return mDownloadInfos.containsKey(url);
	}
	
	public void relplaceListener(String url,DownloadHelper.DownloadListener listener){
		// Does nothing if the url is absent.
		boolean containsKey = mDownloadInfos.containsKey(url);
		if(containsKey){
			DownloadInfo info = mDownloadInfos.get(url);
			info.listener = listener;
		}
	}
	
	public void relplaceUrl(String url,DownloadInfo callback){
		mDownloadInfos.put(url, callback);
	}
	
	public DownloadInfo getDownloadCallback(String url){
		return mDownloadInfos.get(url);
	}
	
	public int size(){
		return mDownloadInfos.size();
	}
	
	public long getTotalSize() {
		return totalSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}
	
	public void setCompleteSize(long completeSize) {
		// Persists the value with commit, which writes synchronously on the calling thread;
		// DownloadHelper calls this on every progress message.
		saveLastComplateSize(id, completeSize);
		this.completeSize = completeSize;
	}

	public void relplaceAllListener(DownloadHelper.DownloadListener listener){
		for(Map.Entry<String,DownloadInfo> entry : mDownloadInfos.entrySet()){
			DownloadInfo value = entry.getValue();
			if(value != null){
				value.listener = listener;
			}
		}
	}
	
	public Set<String> getDownloadUrls(){
		// Returns the map's live key view, which changes as entries are removed.
		return mDownloadInfos.keySet();
	}
	
	public DownloadInfo getDownloadInfo(String url){
		return mDownloadInfos.get(url);
	}
	
	public void clearDownloadinfo(){
		mDownloadInfos.clear();
	}
	
	public Map<String,DownloadInfo> getDownloadInfos(){
		// Returns the live map, not a copy; DownloadHelper's thread iterates it while its handler
		// removes entries.
		return mDownloadInfos;
	}
	
	@Override
	public int hashCode() {
		// The hash depends only on id, in line with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadTask other = (DownloadTask) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	private long getLastComplateSize(String id){
		return getLastSize(SP_NAME_COMPLATE, id);
	}
	
	private void saveLastComplateSize(String id,long size){
		saveLastSize(id, SP_NAME_COMPLATE, size);
	}
	
	private long getLastTotalSize(String id){
		return getLastSize(SP_NAME_TOTAL, id);
	}
	
	private void saveLastTotalSize(String id,long size){
		saveLastSize(id,SP_NAME_TOTAL,size);
	}
	
	private long getLastSize(String key, String id){
		SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored for this id.
		long size = sp.getLong(SP_KEY_APP + id, 0);
		return size;
	}
	
	/**
	 * The parameter order is (id, key), the reverse of getLastSize's (key, id).
	 */
	private void saveLastSize(String id, String key, long size){
		SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
		sp.edit().putLong(SP_KEY_APP + id, size).commit();
		
	}
	
}
