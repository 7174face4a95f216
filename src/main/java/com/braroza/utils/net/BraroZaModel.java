/*
 * Fetches server data in two ways: a raw socket exchange for notifications and form-parameter
 * posts through Connector.doPost, both reporting through OnGetDataListener. Each path builds its
 * parameters from GlobalData (uid and token, plus uuid and appId for the socket) followed by the
 * caller's map. Each returns a two-element array whose first slot is "true" or "false" and whose
 * second holds the reply text or an error message. executeTask and getBbsNotificationContents run
 * getData on an AsyncTask and deliver on the main thread, while getBbsNotifications runs the
 * socket exchange on the calling thread.
 */
package com.braroza.utils.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.universal.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state of its own besides the shared instance; all request data comes from GlobalData
 * and the method arguments.
 */
public class BraroZaModel {

    private static BraroZaModel instance;

    private BraroZaModel() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BraroZaModel getInstance() {
        if (instance == null) {
            instance = new BraroZaModel();
        }
        return instance;
    }

    /**
     * Result callbacks; id is the value the caller passed in, or 0 from getBbsNotifications, so
     * one listener can tell several requests apart.
     */
    public interface OnGetDataListener {
        void onGetDataSucceed(int id, String json);

        void onGetDataFail(int id, String msg);
    }

    /**
     * Runs the socket exchange with function code 1 and no extra parameters, so the listener is
     * called before this method returns.
     */
    public void getBbsNotifications(OnGetDataListener listener, String url) {
        String[] result = getSocketData(1, null);
        if (listener != null) {
            // The first slot decides the outcome: "true" sends the reply text to onGetDataSucceed,
            // and anything else sends the error message to onGetDataFail.
            if (result != null && "true".equals(result[0])) {
                listener.onGetDataSucceed(0, result[1]);
            } else {
                listener.onGetDataFail(0, result[1]);
            }
        }
    }

    /**
     * Posts the parameters on a background AsyncTask and reports on the main thread with the
     * caller's id, in the same way as executeTask.
     */
    public void getBbsNotificationContents(int id, OnGetDataListener listener, String url, Map<String, String> sparams) {
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {
                // Runs off the main thread; getData catches every exception, so a result array
                // always reaches onPostExecute.
                return getData(url, sparams);
            }

            @Override
            protected void onPostExecute(String[] result) {
                if (listener != null) {
                    if (result != null && "true".equals(result[0])) {
                        listener.onGetDataSucceed(id, result[1]);
                    } else {
                        listener.onGetDataFail(id, result[1]);
                    }
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Sends url and sparams through getData in the background and routes the outcome to the
     * listener, tagged with id.
     */
    public void executeTask(int id, OnGetDataListener listener, String url, Map<String, String> sparams) {
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {
                return getData(url, sparams);
            }

            @Override
            protected void onPostExecute(String[] result) {
                if (listener != null) {
                    if (result != null && "true".equals(result[0])) {
                        listener.onGetDataSucceed(id, result[1]);
                    } else {
                        listener.onGetDataFail(id, result[1]);
                    }
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Encodes the low 16 bits with the low byte first and drops higher bits: 300 (0x012C) becomes
     * {0x2C, 0x01}.
     */
    private byte[] writeShort(int val) throws IOException {
        byte[] buff = new byte[2];
        buff[1] = (byte) (val >> 8);
        buff[0] = (byte) val;
        return buff;
    }

    /**
     * Encodes all 32 bits with the low byte first: 300 becomes {0x2C, 0x01, 0x00, 0x00}.
     */
    private byte[] writeInt(int val) throws IOException {
        byte[] buff = new byte[4];
        buff[3] = (byte) (val >> 24);
        buff[2] = (byte) (val >> 16);
        buff[1] = (byte) (val >> 8);
        buff[0] = (byte) val;
        return buff;
    }

    /**
     * 获取通知栏数据.
     **/
    private String[] getSocketData(int fun, Map<String, String> sparams) {
        // results[0] is "true" or "false", and results[1] carries the reply text or an error
        // message.
        String[] results = new String[2];
        StringBuilder sb = new StringBuilder();
        // Without a uuid nothing is sent, and the call fails at once with the empty-parameter
        // message.
        if (TextUtils.isEmpty(GlobalData.uuid)) {
            SystemUtils.println("参数为空！");
            results[0] = "false";
            results[1] = "参数为空！";
            return results;
        } else {
            // 拼接socket协议
            sb.append("uuid=").append(GlobalData.uuid);
            // An appId of 10000 is left out of the query; any other value is appended, giving for
            // example uuid=u1&appId=7.
            if (10000 != GlobalData.m_appId) {
                sb.append("&").append("appId=").append(GlobalData.m_appId);
            }
            String uid = GlobalData.getUid();
            String token = GlobalData.getToken();
            // uid and token are sent only as a pair, when both are non-null and non-empty.
            if (uid != null && !"".equals(uid) && token != null && !"".equals(token)) {
                sb.append("&").append("uid=").append(uid).append("&")
                        .append("token=").append(token);
            }

            if (sparams != null && !sparams.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = sparams.entrySet().iterator();

                // 将所有参数遍历拼接
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Keys and values are appended as they are, with no URL encoding, in the map's
                    // iteration order.
                    sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        Socket socket = null;
        DataOutputStream dataOut;
        try {
            // The log masks the token value up to the next &.
            SystemUtils.println("参数：" + sb.toString().replaceAll("token=[^&]*", "token=***"));
            socket = new Socket("notify.host.example", 9080);
            OutputStream netOut = socket.getOutputStream();
            dataOut = new DataOutputStream(netOut);
            // The request frame is a 2-byte function code, then a 4-byte length taken from
            // sb.length(), then the query bytes in the platform's default charset.
            dataOut.write(writeShort(fun));
            dataOut.write(writeInt(sb.length()));
            dataOut.write(sb.toString().getBytes());
            char[] data = new char[150];
            int len;
            int i = 0;
            // sb is cleared here and reused to collect the reply.
            sb.delete(0, sb.length());
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            // Reads UTF-8 text in 150-char chunks until the server closes its side, so the reply
            // is complete only when the peer ends the stream.
            len = br.read(data);
            while (len != -1) {
                sb.append(String.valueOf(data, 0, len));
                len = br.read(data);
                i++;
            }
            String result = sb.toString();
            results[0] = "true";
            results[1] = result;
            dataOut.close();
            br.close();
        } catch (UnknownHostException e) {
            results[0] = "false";
            results[1] = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            results[0] = "false";
            results[1] = e.getMessage();
            e.printStackTrace();
        } finally {
            // The close runs on every path; if it throws, the result becomes a failure even after
            // a full read.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    results[0] = "false";
                    results[1] = e.getMessage();
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * Sends uid and token (each only when non-empty), then the caller's pairs, through
     * Connector.doPost; any exception, including one from doPost, yields "false" plus the
     * exception's message.
     */
    public String[] getData(String url, Map<String, String> sparams) {
        String[] results = new String[2];
        try {
            String uid = GlobalData.getUid();
            String token = GlobalData.getToken();
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            if (!TextUtils.isEmpty(uid)) {
                params.add(new BasicNameValuePair("uid", uid));
            }
            if (!TextUtils.isEmpty(token)) {
                params.add(new BasicNameValuePair("token", token));
            }

            if (sparams != null && !sparams.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = sparams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
            // params.toString() prints a list such as [uid=5, token=abc]; the regex masks the
            // token value up to the next comma or closing bracket.
            SystemUtils.println("参数：" + params.toString().replaceAll("token=[^,\\]]*", "token=***"));
            String result = Connector.doPost(url, params);
            results[0] = "true";
            results[1] = result;
        } catch (Exception ex) {
            ex.printStackTrace();
            results[0] = "false";
            results[1] = ex.getMessage();
        }
        return results;
    }

}
