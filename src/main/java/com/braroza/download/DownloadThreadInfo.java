/*
 * Holds one download thread's byte range and progress for a url; fields are public and mutable,
 * and the empty constructor leaves them at defaults.
 */
package com.braroza.download;

public  class DownloadThreadInfo {
    public  int threadId;//下载器id
    public  int startPos;//开始点
    public  int endPos;//结束点
    public  int completeLength;//完成度
    public  String url;//下载器网络标识
    
    public DownloadThreadInfo(int threadId, int startPos, int endPos,int completeLength, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeLength = completeLength;
        this.url = url;
    }
    
    public DownloadThreadInfo() {
    }
    
}
