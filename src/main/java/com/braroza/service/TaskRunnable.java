/*
 * Runs queued network tasks. Callers enqueue a task id with setTaskID, and each execution of
 * kalaRunnable takes one id, looks up the Task in MainTaskService, sends its request over HTTP and
 * reports the outcome as a Message on MainTaskService.sHandler. The task's own parameter map gets
 * platform, app, token, uid and timeout values added, then becomes either a GET query string or a
 * POST form or multipart body. Message.arg1 always carries the task id. The what field is 10000
 * with the body text on HTTP 200, 11000 with a code in arg2 and a text in obj on failure, and
 * 12000 when the task was cancelled.
 */
package com.braroza.service;

import android.os.Message;

import com.braroza.GlobalData;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;

public class TaskRunnable {

    /**
     * A thread-safe FIFO of pending task ids shared by setTaskID and kalaRunnable; ids come out in
     * the order they were added, and duplicates are kept.
     */
    private static LinkedBlockingQueue<Integer> mIdQueue = new LinkedBlockingQueue<Integer>();

    public static Runnable kalaRunnable = new Runnable() {

        @Override
        public void run() {
            // 取出ID
            final Integer taskId = mIdQueue.poll();
            // poll does not block and returns null when the queue is empty, so a run with nothing
            // queued does nothing; each run serves at most one id, so the runnable must be
            // executed once per setTaskID call for every id to be handled.
            if (taskId != null) {
                getDataFromServer(taskId);
            }
        }
    };

    /**
     * 将任务ID放入队列中
     * 
     * @param taskId 任务ID
     */
    public static void setTaskID(int taskId) {
        // add on this unbounded LinkedBlockingQueue never blocks or fails for lack of capacity.
        mIdQueue.add(taskId);
    }

    /** 从服务器获取数据 */
    private static void getDataFromServer(int taskId) {
        // 获取任务
        final Task task = MainTaskService.getTaskByID(taskId);
        // An id with no matching task is dropped: no message is sent for it.
        if (task != null) {
            // 发送消息
            Message message = Message.obtain();
            message.arg1 = taskId;

            // 取消则直接返回
            if (task.isCancel()) {
                // The task was cancelled before any connection was made, so only arg1 and what are
                // set.
                message.what = 12000;
                MainTaskService.sHandler.sendMessage(message);
                return;
            }

            HttpClient hc = Utility.getNewHttpClient(MainTaskService.sApplication);
            ClientConnectionManager ccm = hc.getConnectionManager();
            // The task holds this connection manager while the request runs; the finally block
            // clears it again.
            task.setCcm(ccm);
            try {

                HttpUriRequest request = null;

                // 请求参数
                HashMap<String, Object> map = task.getParameterMap();

                // 平台ID
                map.put("platformId", MainTaskService.sPlatformId);

                // 应用ID
                if (!map.containsKey("appId")) {
                    // An appId the task supplied itself is kept, whereas platformId above always
                    // overwrites any value in the map.
                    String appid = String.valueOf(GlobalData.m_appId);
                    map.put("appId", appid);
                }

                // Token
                if (!map.containsKey("token")) {
                    String token = MainTaskService.getToken();
                    // A null or empty token is left out of the map rather than sent as an empty
                    // value; uid below follows the same rule.
                    if (token != null && !token.equals("")) {
                        map.put("token", token);
                    }
                }
                // uid
                if (!map.containsKey("uid")) {
                    String uid = MainTaskService.getUid();
                    if (uid != null && !uid.equals("")) {
                        map.put("uid", uid);
                    }
                }

                // timeout
                long requestTimeout = MainTaskService.getTimeout();
                // Zero means no timeout parameter is sent; any other value, even a negative one,
                // is sent as is.
                if (requestTimeout != 0) {
                    map.put("timeout", requestTimeout);
                }

                // platformId was just put into the map, so it is never empty here and one of the
                // two branches always builds the request.
                if (!map.isEmpty()) {
                    // Only the exact lowercase string "get" selects GET; any other method value,
                    // including null, falls through to POST.
                    if("get".equals(task.getMethod())){
                	// The parameters are URL-encoded into the query string, while the debug line
                	// logs the bare URL without them.
                	String url = task.getUrl() + "?" + Utility.encodeUrl(map);
                	SystemUtils.debug("url=" + task.getUrl());
                	// 获得一个get方法
                	HttpGet hg = new HttpGet(url);
                	request = hg;
                    }else{
                	 /**** POST *****/
                	SystemUtils.debug("url=" + task.getUrl());
                	// 获得一个Post方法
                	 HttpPost hp = new HttpPost(task.getUrl());
                    
                	// 拼装constent请求数据
                	ByteArrayOutputStream bos = new ByteArrayOutputStream(51200);
                	byte[] paramByte;
                    
                	// 图片
                	String[] imagePath = task.getFile();
                	// A non-empty file array switches the body to multipart: Utility writes the
                	// parameters first and then the file contents into bos, using the fixed
                	// boundary declared in this header.
                	if (imagePath != null && imagePath.length > 0) {
                	    // 拼装Post请求Header
                	    hp.setHeader("Content-Type","multipart/form-data; boundary=****************fD4fH3gL0hK7aI6");
                	    // 参数
                	    Utility.paramToUpload(bos, map);
                	    Utility.addImageContent(imagePath, bos);
                	} else {
                	    // 拼装Post请求Header
                	    hp.setHeader("Content-Type","application/x-www-form-urlencoded");
                	    String param = Utility.encodeParameters(map);
                	    SystemUtils.debug("参数列表：url=" + task.getUrl());
                	    // The form body is the encoded parameter string as UTF-8 bytes;
                	    // getBytes("UTF-8") is where UnsupportedEncodingException can arise.
                	    paramByte = param.getBytes("UTF-8");
                	    bos.write(paramByte);
                	}

                	// The whole body is buffered in memory before sending; 51200 is only the
                	// initial capacity, and the stream grows as needed.
                	paramByte = bos.toByteArray();
                	bos.close();
                    
                	// 请求参数
                	ByteArrayEntity formEntity = new ByteArrayEntity(paramByte);
                	hp.setEntity(formEntity);
                	
                	request=hp;
                    }
                    
                }

                // 请求数据
                HttpResponse res = hc.execute(request);
                // Only status 200 counts as success; any other code, including other 2xx codes, is
                // reported as a failure with its reason phrase.
                int code = res.getStatusLine().getStatusCode();
                if(code == 200){
                    // 读取内容
                    InputStream is = res.getEntity().getContent();
                    StringBuffer out = new StringBuffer();
                    BufferedReader reader=new BufferedReader(new InputStreamReader(is));
                    String line = new String ("");
                    // readLine strips line terminators, so the lines are joined with no separator;
                    // for example, a body "a\nb" arrives as "ab". The reader decodes with the
                    // platform default charset.
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                    message.what = 10000;
                    message.obj = out.toString();
                }else{
                    message.what =  11000;
                    message.arg2 = code;
                    message.obj = res.getStatusLine().getReasonPhrase();
                }
            } catch (UnsupportedEncodingException e) {
                // Each handler first checks isCancel, so an error caused by cancelling is reported
                // as 12000 rather than as a failure. Otherwise arg2 gets a KaLaErrorCode and obj
                // gets the exception message, with null turned into "".
                if (task.isCancel()) {
                    message.what =12000;
                } else {
                    message.arg2 = KaLaErrorCode.UNSUPPORTED_ENCODING;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }
                    message.obj = str;
                    message.what = 11000;
                }
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                if (task.isCancel()) {
                    message.what = 12000;
                } else {
                    message.arg2 = KaLaErrorCode.CLIENT_PROTOCOL;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }
                    message.obj = str;
                    message.what = 11000;
                }
                e.printStackTrace();
            } catch (IllegalStateException e) {
                if (task.isCancel()) {
                    message.what = 12000;
                } else {
                    message.arg2 = KaLaErrorCode.ILLEGAL_STATE;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }
                    message.obj = str;
                    message.what = 11000;
                }
                e.printStackTrace();
            } catch (SocketException e) {

                // SocketException, ClientProtocolException and UnsupportedEncodingException are
                // all IOExceptions, so their handlers must come before the IOException handler to
                // get their own error codes.
                if (task.isCancel()) {
                    message.what = 12000;
                } else {
                    message.arg2 = KaLaErrorCode.SOCKET_EXCEPTION;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }
                    message.obj = str;
                    message.what = 11000;
                }
                e.printStackTrace();
            } catch (IOException e) {

                if (task.isCancel()) {
                    message.what = 12000;
                } else {

                    message.arg2 = KaLaErrorCode.IO_EXCEPTION;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }
                    message.obj = str;
                    message.what = 11000;
                }
                e.printStackTrace();
            } catch (Exception e) {

                // Any other exception, including unchecked ones thrown while building the request
                // or inside Utility calls, gets the generic code.
                if (task.isCancel()) {
                    message.what = 12000;
                } else {
                    message.arg2 = KaLaErrorCode.EXCEPTION;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }
                    message.obj = str;
                    message.what = 11000;
                }
                e.printStackTrace();
            } finally {
                // message is never null at this point, so each task that was found gets exactly
                // one result message, and the connection manager reference is cleared after it is
                // sent.
                if (message != null) {
                    MainTaskService.sHandler.sendMessage(message);
                    task.setCcm(null);
                }
            }
        }
    }
    
}
