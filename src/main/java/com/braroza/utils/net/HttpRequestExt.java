/*
 * Sends one HTTP GET or POST per object with the Apache HttpClient and passes the reply to the
 * inherited handleResponse. get and post build the request from the inherited URL and parameters
 * and record mRequestType so that retryRequest can repeat the same kind. Either one stops early
 * when getCache returns true. execute shows the loading indicator when needed, runs the request on
 * an AsyncTask, and maps a missing network, a non-200 status, a timeout or another failure to the
 * value that onPostExecute hands on.
 */
package com.braroza.utils.net;

import android.os.AsyncTask;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.component.Tool;
import com.braroza.service.MainTaskService;
import com.braroza.universal.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

public class HttpRequestExt extends AbstShortConnect {
    /**
     * The request built by the latest get or post; execute sends it and abort cancels it.
     */
    private HttpUriRequest mHttpRequest = null;

    public HttpRequestExt(Object url) {
        super(url);
    }

    @Override
    public void get(AbsResponseListener listener) {
        // 0 marks a GET for retryRequest.
        mRequestType = 0;
        buildDefaultParam();
        this.setListener(listener);
        // When getCache returns true, no request is built or sent.
        if (this.getCache(this.mListener)) {
            return;
        } else {
            String getParam = Utility.encodeParameters(this.mParams);
            String url = this.mUrl.toString();
            url = url+"?"+getParam;
            this.mHttpRequest = new HttpGet(url);
            this.mHttpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            SystemUtils.debug("get url="+url);
            this.execute();
        }
    }

    @Override
    public void post(AbsResponseListener listener) {
        // 1 marks a POST for retryRequest.
        mRequestType = 1;
        this.setListener(listener);
        String url = this.mUrl.toString();
        HttpPost httpPost = new HttpPost(url);
        this.mHttpRequest = httpPost;
        this.mHttpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

        // When isPostContent is set, the preset postContent is sent as the body and the cache is
        // not checked; otherwise the default parameters are form-encoded into the body, and a
        // cache hit ends the call.
        if (!this.isPostContent) {
            this.buildDefaultParam();
            this.postContent = Utility.encodeParameters(this.mParams);
            if (this.getCache(this.mListener)) {
                return;
            }
        }

        SystemUtils.debug("post url="+url);
        SystemUtils.debug(postContent);
        byte[] data = null;
        try {
            // The body is sent as UTF-8 bytes.
            data = postContent.getBytes("UTF-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            bos.write(data);
            data = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*Define a post content entity.*/
        ByteArrayEntity formEntity = new ByteArrayEntity(data);
        ((HttpPost)this.mHttpRequest).setEntity(formEntity);
        this.execute();
    }

    /*This method has not been done.*/
    @Override
    public void multipartPost(AbsResponseListener listener) {
        this.setListener(listener);
    }

    @Override
    public void abort() {
        // Nothing is aborted before the first get or post has built a request.
        if (this.mHttpRequest != null) {
            this.mHttpRequest.abort();
        }
    }

    protected void execute() {
        // The loading indicator appears only when it is requested and no cached result exists.
        if (mNeedLoading && mResultCache == null) {
            mLoadingListener.showLoading();
        }

        // A new client is created for each execution, using the inherited socket and connect
        // timeouts.
        final HttpClient hc = Utility.getNewHttpClient(MainTaskService.sApplication, this.mSocketTimeout, this.mConnectTimeout);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Check the network type first; "none" is passed on as the result.
                String type = Tool.getNetWorkType();
                // json starts as the network type, so "none" reaches onPostExecute unchanged and
                // no request is attempted.
                String json = type;
                if (!"none".equals(type)) {
                    // From here json stays null unless a 200 reply is read, so non-200 statuses
                    // and exceptions all reach handleResponse as null.
                    json = null;
                    try {
                        //Execute our http request
                        org.apache.http.HttpResponse res = hc.execute(HttpRequestExt.this.mHttpRequest);
                        StatusLine line = res.getStatusLine();
                        int status = line.getStatusCode();
                        //Handle result
                        if (status == 200) {
                            InputStream is = res.getEntity().getContent();
                            StringBuffer buffer = new StringBuffer();
                            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
                            String str = new String("");
                            // readLine drops line breaks, so a multi-line body is joined into one
                            // line; the reader decodes with the platform's default charset.
                            while ((str = bufferReader.readLine())!=null){
                                buffer.append(str);
                            }

                            // statusCode is set only on success; other outcomes leave its previous
                            // value.
                            statusCode = 200;
                            json=buffer.toString();
                        } else {
                            SystemUtils.debug("status="+status);
                        }
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                        // Both connect and read timeouts set mIsTimeout while json stays null.
                        mIsTimeout=true;
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        mIsTimeout=true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                if ("none".equals(json)) {
                    if (mListener == null) {
                        return;
                    }
                    //There is no cache data and doesn't handle net error.
                    if (mResultCache == null && !mListener.onNetBreak(mRequestId)) {
                        String msg = GlobalData.sApplication.getString(R.string.string_network_broken);
                        mListener.onError(mRequestId, 0, msg, null);
                    }
                } else {
                    //handle response
                    handleResponse(json);
                }
            }
        }.execute();
    }

    @Override
    public void retryRequest() {
        // Repeats the last request kind with the stored listener; any other value of mRequestType
        // does nothing.
        if (mRequestType == 0) {
            get(mListener);
        } else if (mRequestType == 1) {
            post(mListener);
        }
    }
}
