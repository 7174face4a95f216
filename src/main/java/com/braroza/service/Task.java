package com.braroza.service;

import java.util.HashMap;

import org.apache.http.conn.ClientConnectionManager;

import com.braroza.ui.KalaDialog;

/**
 * 一个网络请求任务: executeTask把它登记到MainTaskService.sTaskMap并排队, TaskRunnable执行,
 * 结果通过listener返回.
 */
public class Task
{
	/**
	 * 网络请求任务, MainTaskService只派发这种任务
	 */
	public static final int TYPE_NET = 20000;

	private final OnTaskCompleteListener listener;

	private final String url;

	private final int taskID;

	private int taskType = TYPE_NET;

	private final HashMap<String, Object> parameterMap = new HashMap<String, Object>();

	// "get"或POST(null)
	private String method;

	// 要上传的文件路径
	private String[] file;

	private KalaDialog lodingDialog;

	private volatile boolean cancel;

	private volatile ClientConnectionManager ccm;

	public Task(OnTaskCompleteListener listener, String url, int taskID)
	{
		this.listener = listener;
		this.url = url;
		this.taskID = taskID;
	}

	public void setIntParameter(String key, int value)
	{
		parameterMap.put(key, value);
	}

	/**
	 * 登记并提交任务
	 */
	public void executeTask()
	{
		synchronized (MainTaskService.sTaskMap)
		{
			MainTaskService.sTaskMap.put(taskID, this);
		}
		MainTaskService.addNewTask(taskID);
	}

	public OnTaskCompleteListener getListener()
	{
		return listener;
	}

	public String getUrl()
	{
		return url;
	}

	public int getTaskID()
	{
		return taskID;
	}

	public int getTaskType()
	{
		return taskType;
	}

	public HashMap<String, Object> getParameterMap()
	{
		return parameterMap;
	}

	public String getMethod()
	{
		return method;
	}

	public String[] getFile()
	{
		return file;
	}

	public KalaDialog getLodingDialog()
	{
		return lodingDialog;
	}

	public boolean isCancel()
	{
		return cancel;
	}

	public void setCancel(boolean cancel)
	{
		this.cancel = cancel;
	}

	public ClientConnectionManager getCcm()
	{
		return ccm;
	}

	public void setCcm(ClientConnectionManager ccm)
	{
		this.ccm = ccm;
	}
}
