/*
 * Builds analytics records as "key=value" pairs joined by "&" and either appends them to a local
 * file for a later batch upload or posts them to the report server at once. Every record starts
 * with the common fields from getPublicField, followed by fields for the event (action, install,
 * device or error). Immediate sends that fail, time out or hit a network break are appended to the
 * same local file. upLoadReporterData moves that file into the ReadyReport folder, posts the
 * contents of every file there in one request, and deletes those files only on success.
 */
package com.braroza.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.HttpRequestExt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * <disc> 日志上报，在本地保存日志数据
 * 需要上报的时候，将日志数据按照约定格式上报服务器
 * </disc>
 */
public class Reporter {
    /**
     * 日志上报地址
     */
    public static final String REPORT_DATA = "http://data.api.sample.example:9070";

    /**
     * 日志上报本地缓存目录
     */
    public static String REPORTER_BASE_PATH = null;

    // 本地存储Reporter的目录
    public static final String REPORT_FORDER = "/ReadyReport";

    /**
     * The single pending file under REPORTER_BASE_PATH; timing-mode records and failed immediate
     * sends are appended here one per line until upLoadReporterData moves it away.
     */
    public static final String SAVE_PATH = "/report.txt";

    /**
     * 普通模式，不需要实时上报
     */
    public static final int MODEL_TIMING = 0;

    /**
     * 非普通模式，需要实时上报
     */
    public static final int MODEL_CURRENT = 1;

    /**
     * Used by getImei and by the null check in upLoadReporterData; reporteDeviceInfo reads
     * GlobalData.sApplication instead of this field.
     */
    private Context context = null;

    /**
     * 游戏版本号每个游戏都不一样， 但只有一个
     */
    private int gameVersion = 0;

    /**
     * 上报模式
     */
    public int mMode = MODEL_TIMING;

    /**
     * Sent unchanged as the rate and sdkVersion fields of every record; a float appends as "1.0".
     */
    public static final float RATE = 1.0f;
    public static final int SDK_VERSION = 0;

    /**
     * 构造函数
     */
    public Reporter() {
        this.context = GlobalData.sApplication;
        this.gameVersion = GlobalData.gameVersion;
        // REPORTER_BASE_PATH is static, so each new Reporter overwrites it for all instances and
        // the static helpers; it must be set before any write or upload builds a path.
        this.REPORTER_BASE_PATH = context.getFilesDir().getAbsolutePath();
    }

    /**
     * * 构造函数
     * 
     * @param context
     */
    public Reporter(Context context, int gameVersion) {
        this.context = context;
        this.gameVersion = gameVersion;
        this.REPORTER_BASE_PATH = context.getFilesDir().getAbsolutePath();
    }

    /**
     * 公共字段格式
     */
    public static final String EQUAL_SIGN = "=";
    /**
     * Event fields built by the other methods each start with "&" so they can be joined directly
     * after the output of getPublicField, which itself starts with "__type=".
     */
    public static final String YU_SIGN = "&";

    /**
     * Keys of the common fields that getPublicField writes in this order at the start of every
     * record.
     */
    private static final String TIMESTAMP = "timestamp";
    private static final String RATE_FIELD = "rate";
    private static final String APPID = "appId";
    private static final String CHANNEL = "channel";
    private static final String GAME_VERSION = "gameVersion";
    private static final String SDK_VERSIONS = "sdkVersion";
    private static final String UUID = "uuid";
    private static final String MOBILE = "mobile";
    private static final String IMEI_FIELD = "imei";

    // 动作字段格式
    public static final String ACTION_DEVICE = "device";
    public static final String ACTION_PAGE = "page";
    public static final String ACTION_ACTION = "action";

    // 错误字段格式
    public static final String ACTION_ERROR = "error";

    /**
     * 获取公共字段
     * 
     * @param type
     *            类型
     * @return
     */
    private String getPublicField(String type) {
        // Values are appended as they are, so a null from GlobalData or the IMEI lookup appears as
        // the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append("__type").append(EQUAL_SIGN).append(type);
        // The timestamp is in whole seconds: 1699999999999 ms / 1000 gives 1699999999.
        builder.append(YU_SIGN).append(TIMESTAMP).append(EQUAL_SIGN)
                .append(System.currentTimeMillis() / 1000);
        builder.append(YU_SIGN).append(RATE_FIELD).append(EQUAL_SIGN)
                .append(RATE);
        builder.append(YU_SIGN).append(APPID).append(EQUAL_SIGN)
                .append(GlobalData.m_appId);
        builder.append(YU_SIGN).append(CHANNEL).append(EQUAL_SIGN)
                .append(GlobalData.channel);
        builder.append(YU_SIGN).append(GAME_VERSION).append(EQUAL_SIGN)
                .append(gameVersion);
        builder.append(YU_SIGN).append(SDK_VERSIONS).append(EQUAL_SIGN)
                .append(SDK_VERSION);
        builder.append(YU_SIGN).append(UUID).append(EQUAL_SIGN)
                .append(GlobalData.uuid);
        builder.append(YU_SIGN).append(MOBILE).append(EQUAL_SIGN)
                .append(Build.MODEL);

        // 获取IMEI号
        builder.append(YU_SIGN).append(IMEI_FIELD).append(EQUAL_SIGN).append(getImei());

        return builder.toString();
    }

    /**
     * Cache for getImei; it stays null or empty until the telephony lookup returns a non-empty
     * value.
     */
    private String IMEI;

    /**
     * 获取IMEI号（国际移动设备识别码）
     * 
     * @return IMEI号
     */
    private String getImei() {
        // The lookup repeats on every call while the cached value is null or empty, and it stops
        // once a non-empty id is stored.
        if (TextUtils.isEmpty(IMEI)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
        }

        return IMEI;
    }

    /**
     * Type tag for records from reporterAction; it has the same text as ACTION_ACTION and the
     * literal used by reporterUserPlayAction.
     */
    private static final String A_TYPE = "action";

    /**
     * 将信息上报
     * 
     * @param model
     *            模式
     * @param page
     *            模块
     * @param action
     *            动作
     * @param content
     *            内容
     * @param parentPage
     *            父模块
     * @return 是否成功
     */
    public boolean reporterAction(int model, int actionNo, String page,
            String action, String content, String parentPage) {
        // The result becomes true only on the timing path after a successful file write; the
        // immediate path and unknown modes return false.
        boolean result = false;

        StringBuilder builder = new StringBuilder();
        builder.append(YU_SIGN).append(ACTION_PAGE).append(EQUAL_SIGN)
                .append(page);
        builder.append(YU_SIGN).append(ACTION_ACTION).append(EQUAL_SIGN)
                .append(action);

        builder.append(YU_SIGN).append("actionNo").append(EQUAL_SIGN)
                .append(actionNo);

        // 不管登录与否，都有uid
        builder.append(YU_SIGN).append("uid").append(EQUAL_SIGN)
                .append(GlobalData.getUid());

        if (!TextUtils.isEmpty(content)) {
            builder.append(YU_SIGN).append("content").append(EQUAL_SIGN)
                    .append(content);
        }
        if (!TextUtils.isEmpty(parentPage)) {
            builder.append(YU_SIGN).append("parentPage").append(EQUAL_SIGN)
                    .append(parentPage);
        }
        // For example, page "home" and action "click" give
        // "__type=action&timestamp=...&imei=...&page=home&action=click&actionNo=3&uid=...", with
        // content and parentPage added only when they are non-empty.
        String reportData = getPublicField(A_TYPE) + builder.toString();
        switch (model) {
        case MODEL_TIMING: // 定时上报
            result = writeData(REPORTER_BASE_PATH + SAVE_PATH, reportData);
            break;
        // The post is handed to currentReporter and its outcome arrives later through the
        // listener, so this path cannot report success here.
        case MODEL_CURRENT: // 实时上报
            currentReporter(reportData);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * 提供默认的上报方式
     * 
     * @param page
     *            模块
     * @param action
     *            动作
     * @param content
     *            内容
     * @param parentPage
     *            父模块
     * @return 是否成功
     */
    public boolean reporteAction(int actionNo, String page, String action,
            String content, String parentPage) {
        // The mode is always MODEL_CURRENT, so every record is sent immediately and this method
        // returns false.
        return reporterAction(MODEL_CURRENT, actionNo, page, action, content,
                parentPage);
    }

    /**
     * 重(安装)上报激活情况
     */
    public boolean reporteInstall() {
        // The install record is built and sent only while GlobalData.isFirstEnter is set;
        // otherwise nothing happens.
        if (GlobalData.isFirstEnter) {
            SystemUtils.d("GameCenter", "===============reportInstall===================");
            StringBuilder builder = new StringBuilder();
            builder.append(YU_SIGN).append("platform").append(EQUAL_SIGN)
                    .append("Android");
            builder.append(YU_SIGN).append("version").append(EQUAL_SIGN)
                    .append(Build.VERSION.RELEASE); // 系统版本
            builder.append(YU_SIGN).append("model").append(EQUAL_SIGN)
                    .append(Build.DEVICE); // 手机型号，device是固定属性，
                                        // model是非固定属性——手机可以更改显示名称
            builder.append(YU_SIGN).append("manufacturer").append(EQUAL_SIGN)
                    .append(Build.MANUFACTURER);
            builder.append(YU_SIGN).append(MOBILE).append(EQUAL_SIGN)
                    .append(Build.MODEL);
            builder.append(YU_SIGN).append("availableMem").append(EQUAL_SIGN)
                    .append("" + BraroZaUtil.getAvailMemory());
            builder.append(YU_SIGN).append("availableExternalStorage")
                    .append(EQUAL_SIGN)
                    .append("" + BraroZaUtil.getAvailMemory());
            builder.append(YU_SIGN).append("availableInternalStorage")
                    .append(EQUAL_SIGN)
                    .append("" + BraroZaUtil.getAvailMemory());

            // The type "install" replaces the action type, and the device fields follow the common
            // fields.
            String reportData = getPublicField("install") + builder.toString();

            currentReporter(reportData);

            // Both paths return false; the send result is delivered only to the listener in
            // currentReporter.
            return false;
        }

        return false;
    }

    /**
     * 上报设备信息（网络、分辨率、系统、机型等）
     */
    public boolean reporteDeviceInfo() {
        SystemUtils.d("GameCenter", "===============reporteDeviceInfo===================");
        boolean result = false;

        // Stores the resolution in GlobalData as a side effect. The larger side comes first, so
        // 1080x1920 and 1920x1080 both give "1920*1080".
        Context context = GlobalData.sApplication;

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        if (metric.heightPixels > metric.widthPixels) {
            GlobalData.resolution = metric.heightPixels + "*"
                    + metric.widthPixels;
        } else {
            GlobalData.resolution = metric.widthPixels + "*"
                    + metric.heightPixels;
        }
        String internetSubType = SystemUtils.getNetworkSubType();
        String os = "android" + Build.VERSION.SDK; // 操作系统
        String model = Build.MODEL; // 手机型号
        String manufacturer = Build.MANUFACTURER; // 手机品牌
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telMgr.getSubscriberId();
        // The content is one "#"-joined string in this order: network subtype, resolution,
        // "android" plus SDK level, model, manufacturer, IMSI, then IMEI and SIM serial. Any null
        // value appears as "null".
        String content = String.format("%s#%s#%s#%s#%s#%s", internetSubType,
                GlobalData.resolution, os, model, manufacturer, IMSI);

        String imei = telMgr.getDeviceId();
        String SimNum = telMgr.getSimSerialNumber();
        content += String.format("#%s#%s", imei, SimNum);

        // The first argument fills actionNo, so the record carries actionNo=0. It goes through
        // reporteAction, which sends immediately, so the returned value is false.
        result = reporteAction(Reporter.MODEL_TIMING, "braroza", ACTION_DEVICE,
                content, "");

        return result;
    }

    /**
     * 上报游戏玩法的数据，写入本地缓存
     */
    public boolean reporterUserPlayAction(int actionNo, String page,
            String action, String content, String parentPage) {
        StringBuilder builder = new StringBuilder();
        builder.append(YU_SIGN).append(ACTION_PAGE).append(EQUAL_SIGN)
                .append(page);
        builder.append(YU_SIGN).append(ACTION_ACTION).append(EQUAL_SIGN)
                .append(action);

        builder.append(YU_SIGN).append("actionNo").append(EQUAL_SIGN)
                .append(actionNo);

        // 不管登录与否，都有uid
        builder.append(YU_SIGN).append("uid").append(EQUAL_SIGN)
                .append(GlobalData.getUid());

        if (!TextUtils.isEmpty(content)) {
            builder.append(YU_SIGN).append("content").append(EQUAL_SIGN)
                    .append(content);
        }
        if (!TextUtils.isEmpty(parentPage)) {
            builder.append(YU_SIGN).append("parentPage").append(EQUAL_SIGN)
                    .append(parentPage);
        }
        // Builds the same record as reporterAction but always takes the file path, so the return
        // value reflects the append.
        String reportData = getPublicField("action") + builder.toString();

        return writeData(REPORTER_BASE_PATH + SAVE_PATH, reportData);
    }

    /**
     * 将上报数据存储在本地
     * 
     * @param path
     *            目标路径
     * @param str
     *            需要存储的信息
     * @return 是否存储成功
     */
    private boolean writeData(String path, String str) {
        boolean result = false;
        // An empty path skips the write and returns false. Otherwise the file is opened in append
        // mode, so records collect one per line.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter writer = new BufferedWriter(new FileWriter(file,
                        true));
                writer.write(str);
                writer.newLine();
                writer.flush();
                writer.close();
                // This is reached only after write, newLine, flush and close all succeed; an
                // IOException leaves the result false.
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将本地信息读出
     * 
     * @param path
     * @return
     */
    private String readData(String path) {
        String result = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(
                            file));

                    StringBuilder builder = new StringBuilder();
                    // Lines are rejoined with "\n" without a trailing newline, so the caller in
                    // upLoadReporterData can join files with its own "\n".
                    String sline = reader.readLine();
                    builder.append(sline);
                    while ((sline = reader.readLine()) != null) {
                        builder.append("\n");
                        builder.append(sline);
                        // Adds a 5 ms pause for each line after the first, so a 200-line file
                        // takes about one second to read.
                        Thread.sleep(5);
                    }
                    result = builder.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    private void currentReporter(final String reporterData) {
        // Request id 100 is also used by upLoadReporterData.
        reportData(100, reporterData, new AbsResponseListener() {

            @Override
            public void onSuccess(int iRequestId, JSONObject objResult) {
                SystemUtils
                        .println("lib currentReporter onSuccess:" + objResult);
            }

            @Override
            public void onError(int iRequestId, int errorCode, String err,
                    JSONObject objResult) {
                SystemUtils.println("onError:" + objResult);
                // A failed immediate send is appended to the pending file, so the next batch
                // upload carries it.
                writeData(REPORTER_BASE_PATH + SAVE_PATH, reporterData);
                super.onError(iRequestId, errorCode, err, objResult);
            }

            @Override
            public void onTimeout(int iRequestId, AbstShortConnect request) {
                writeData(REPORTER_BASE_PATH + SAVE_PATH, reporterData);
                super.onTimeout(iRequestId, request);
            }

            @Override
            public boolean onNetBreak(int iRequestId) {
                writeData(REPORTER_BASE_PATH + SAVE_PATH, reporterData);
                return true;
            }

        });

    }

    /**
     * 获取准备走上报流程的数据的存储目录
     * 
     * @return 字符串目录
     */
    public synchronized String getRenamePath() {
        // Returns a path relative to REPORTER_BASE_PATH that is unique per millisecond, such as
        // "/ReadyReport/ready_report_<millis>.txt". Two calls within the same millisecond give the
        // same name.
        return String.format("/ReadyReport/ready_report_%d.txt",
                System.currentTimeMillis());
    }

    /**
     * 上传本地缓存的上报数据
     */
    public void upLoadReporterData() {
        SystemUtils.d("GameCenter", "===============upLoadReporterData===================");
        boolean isWifi = SystemUtils.getNetworkSubType().equals("wifi");
        
        if (isWifi && (context == null)) {
            return;
        }
        // 将保存的上报数据重命名
        SystemUtils.d("GameCenter", "upLoadReporterData");
        // Moving the pending file first means records written from here on go to a new report.txt
        // and are not part of this batch.
        reNameFile(REPORTER_BASE_PATH + SAVE_PATH, REPORTER_BASE_PATH
                + getRenamePath());

        // If the folder was never created, meaning no pending file has ever been moved, there is
        // nothing to upload.
        File fileForder = new File(REPORTER_BASE_PATH + REPORT_FORDER);
        if (!fileForder.exists()) {
            return;
        }

        // This snapshot of files is captured by the listener, so only the files read here are
        // deleted on success. Files added later wait for the next upload.
        final File[] files = fileForder.listFiles();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            String contents = readData(files[i].getAbsolutePath());
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(contents);
        }

        if (builder.length() <= 0) {
            return;
        }

        // All files are sent as one newline-separated body, and an empty result sends nothing.
        reportData(100, builder.toString(), new AbsResponseListener() {

            @Override
            public void onSuccess(int iRequestId, JSONObject objResult) {
                for (File file : files) {
                    boolean isOk = file.delete();
                    SystemUtils.println("动作日志上报 onSuccess:" + objResult
                            + "文件删除状态：" + isOk + "文件名：" + file.getName());
                }
            }

            @Override
            public void onError(int iRequestId, int errorCode, String err,
                    JSONObject objResult) {
                // On error the files stay in the folder and are sent again with the next upload.
                SystemUtils.println("动作日志上报 onError:" + objResult);
                super.onError(iRequestId, errorCode, err, objResult);
            }

        });
    }

    /**
     * desc：给文件重命名
     * 
     * @param path
     *            文件路径（全路径）
     * @param newPath
     *            新的文件名
     * @return 是否重命名成功
     */
    public static synchronized boolean reNameFile(String path, String newPath) {
        boolean isReNameOk = false;
        File file = new File(path);
        if (file.exists()) {
            // newPath must contain "/"; otherwise lastIndexOf returns -1 and substring throws.
            // Missing parent folders are created before the rename, and the method returns false
            // when the source file does not exist.
            String parentPath = newPath
                    .substring(0, newPath.lastIndexOf("/"));
            File parentFile = new File(parentPath);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File newFile = new File(newPath);
            isReNameOk = file.renameTo(newFile);
        }

        return isReNameOk;
    }

    /**
     * desc：上报数据底层实现
     * 
     * @param intRequestId
     *            请求ID
     * @param data
     *            上报的数据
     */
    private void reportData(int intRequestId, String data,
            AbsResponseListener listener) {
        // The record text is the raw POST body to REPORT_DATA. The request id and listener go to
        // HttpRequestExt, which calls the listener back.
        HttpRequestExt request = new HttpRequestExt(REPORT_DATA);
        request.setRequestId(intRequestId);
        request.setPostContent(data);
        request.post(listener);
        SystemUtils.println("ReportData reportData上报数据……………………");
    }

    /**
     * 错误日志上报
     */
    public boolean reporterError(int actionNo, String page, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(YU_SIGN).append(ACTION_PAGE).append(EQUAL_SIGN)
                .append(page);

        builder.append(YU_SIGN).append("errType").append(EQUAL_SIGN)
                .append("crash"); // 错误类型
        builder.append(YU_SIGN).append("actionNo").append(EQUAL_SIGN)
                .append(actionNo);

        // Unlike action records, uid is added only when it is non-null, and errType is always
        // "crash".
        if (GlobalData.getUid() != null) {
            builder.append(YU_SIGN).append("uid").append(EQUAL_SIGN)
                    .append(GlobalData.getUid());
        }

        if (!TextUtils.isEmpty(message)) {
            builder.append(YU_SIGN).append("message").append(EQUAL_SIGN)
                    .append(message);
        }

        String reportData = getPublicField(ACTION_ERROR) + builder.toString();

        boolean result = false;
        // Error records are never sent at once; they go only to the pending file for the next
        // upload.
        result = writeData(REPORTER_BASE_PATH + SAVE_PATH, reportData);

        return result;
    }
}
