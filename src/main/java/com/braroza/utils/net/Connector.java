package com.braroza.utils.net;

import com.braroza.GlobalData;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Blocking POSTs (call them off the UI thread). Each returns the reply body, or null when the
 * request fails or the status isn't 200.
 */
public class Connector {

    /**
     * POSTs the parameters as a UTF-8 form.
     */
    public static String doPost(String url, List<NameValuePair> params) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return execute(post);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs the parameters and the files as multipart/form-data. The files are the parts
     * "image0", "image1", ...; with isIcon the one file is the part "icon" (the user's avatar).
     */
    public static String doMultipartPost(String url, Map<String, String> params, String[] filePaths,
            boolean isIcon) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(51200);
            Utility.paramToUpload(bos, params);
            Utility.addImageContent(filePaths, bos, isIcon ? "icon" : null);
            HttpPost post = new HttpPost(url);
            post.setHeader("Content-Type", "multipart/form-data; boundary=" + Utility.BOUNDARY);
            post.setEntity(new ByteArrayEntity(bos.toByteArray()));
            return execute(post);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String execute(HttpPost post) throws Exception {
        HttpClient client = Utility.getNewHttpClient(GlobalData.sApplication);
        try {
            HttpResponse res = client.execute(post);
            if (res.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toString(res.getEntity(), "UTF-8");
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
