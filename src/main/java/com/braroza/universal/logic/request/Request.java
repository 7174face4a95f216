/*
 * Base class for outgoing chat requests. Subclasses pick an operation code from the constants, set
 * a host and port, and add string parameters. The constructor reads the user id and token from
 * GlobalData only once, so a request keeps the values that were current when it was built.
 */
package com.braroza.universal.logic.request;

import com.braroza.GlobalData;

import java.util.HashMap;

public abstract class Request {

    protected static final int FETCH_MSG_FIRST = 1000;
    protected static final int FETCH_MSG = 1001;
    protected static final int SYNC_MSG = 1002;
    protected static final int SEND_MESSAGE = 1003;

    private int fun;
    private String url;
    private int port;

    private String uid;
    private String token;
    protected HashMap<String, String> params;

    public Request() {
        params = new HashMap<String, String>();
        uid = GlobalData.getUid();
        token = GlobalData.getToken();
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the same map instance rather than a copy, so callers see later additions and can
     * change it.
     */
    public HashMap<String, String> getParasms() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void addParams(String key, String value) {
        params.put(key, value);
    }

}
