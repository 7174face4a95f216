/*
 * Holds process-wide static state and wraps SharedPreferences access. setConfig fills the app id,
 * channel, package and version fields and then sends install and device reports. Plain string
 * values go through setValue and getValue in one fixed preferences file. onSaveInstanceState and
 * onRestoreInstanceState use reflection to copy each static non-final String, boolean, int and
 * float field into a file named from the app id and channel, and back again. The directory getters
 * build paths under external storage or the app files directory and create those directories on
 * demand; most methods need sApplication set first.
 */
package com.braroza;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.braroza.component.Tool;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.openapi.Version;
import com.braroza.service.Reporter;
import com.braroza.universal.utils.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class GlobalData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_CONFIG_NAME = "Guide/conf/config.xml";

    public static final String TAG = "GameCenter";
    public static final String ACTION_WEB_ACTION = "action_braroza_web";
    public static final String ACTION_FINISH = "action_braroza_back_to_game";
    public static final String ACTION_STOP_OTHER_SERVICE = "braroza_stop_other_mainservice";
    public static final String ACTION_LOGOUT = "action_braroza_logout";
    public static final String ACTION_LOGIN = "action_braroza_login";
    public static final String ACTION_CLOSE_REFRESH = "action_braroza_close_refresh";

    public static final int CODE_NORMAL = 0;
    public static final int CODE_BACK_CHARGE = 1;
    public static final int CODE_HISTORYBACK = 2;
    public static final int CODE_CLOSE = 3;
    public static final int CODE_ANNOUNCEMENT_CLOSE = 4;
    public static final int code = 0;

    public static final String DELETE_APK = "delete_apk";

    // 客户端信息
    public static boolean DEBUG = false;
    public static String vCode;
    public static String theme;

    // 文件目录路径
    private static final String sdDir = Environment.getExternalStorageDirectory().toString() + "/BraroZa";
    /**
     * Each subdirectory name begins and ends with '/', so appending it to a base path gives, for
     * example, sdDir + "/download/".
     */
    private static final String downloadDir = "/download/";
    private static final String logsDir = "/logs/";
    private static final String imgDir = "/images/";
    private static final String resDir = "/res/";
    private static final String cacheDir = "/cache/";

    public static final WebSettings.ZoomDensity FAR = WebSettings.ZoomDensity.FAR;
    public static final WebSettings.ZoomDensity MEDIUM = WebSettings.ZoomDensity.MEDIUM;

    public static String downloadUrl = null;
    public static boolean needStatusBar = false;
    /**
     * setConfig replaces this default with the Class.getName() of the class it receives.
     */
    public static String className = "com.braroza.ui.BaseUi";
    public static int m_appId = 0;
    public static String m_packageName;

    /**
     * setConfig replaces this value, and it forms part of the backup file name built by
     * getConfigName.
     */
    public static String channel = GlobalData.CHANNEL_NORMAL;

    public static int sdkVersion = 0;
    /**
     * A value of 0 means not yet known: setConfig queries the package manager only while this is
     * 0, so a preset value is kept.
     */
    public static int gameVersion = 0;
    public static String resolution = "";
    public static int rate = 1;
    public static String resPath = "file:///android_asset";
    public static boolean hasCheckUpdate = false;
    public static boolean isOfficialAccount = true;
    public static final int BG_GRAY = -2445193;
    public static final int webPageNum = 60;

    public static final String INITCOMPLETE = "initComplete";
    public static final String FIRSTSTART = "firstStart";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String ADDRESS = "address";
    public static final String SUBCITY = "subcity";
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
    public static final String COUNTRY = "country";
    public static final String STATUS = "status";
    public static final String FIRSTUPLOAD = "firstUpload";
    public static final String UID = "uid";
    public static final String USERID = "userId";
    public static final String TOKEN = "token";
    public static final String USER_DATA = "user_data";

    /** client渠道 */
    public static final String CHANNEL_CLIENT = "client";
    /** android_market渠道 */
    public static final String CHANNEL_ANDROID_MARKET = "android_market";
    /** downjoy渠道 */
    public static final String CHANNEL_DOWNJOY = "downjoy";
    /** gfan渠道 */
    public static final String CHANNEL_GFAN = "gfan";
    /** uc渠道 */
    public static final String CHANNEL_UC = "uc";
    /** 17173 */
    public static final String CHANNEL_17173 = "17173";
    /** 联通 */
    public static final String CHANNEL_LIANTONG = "liantong";
    /** 默认渠道 */
    public static final String CHANNEL_NORMAL = "normal";
    /** 豌豆荚 */
    public static final String CHANNEL_WANDOUJIA = "wandoujia";
    
    /** dingkai渠道 */
    public static final String CHANNEL_DINGKAI_1 = "dingkai-1";
    
    /** fanyue渠道 */
	public static final String CHANNEL_FANYUE_1 = "fanyue-1";
	
    /** 木蚂蚁 */
    public static final String CHANNEL_MUMAYI = "mumayi";
    /** N多 */
    public static final String CHANNEL_NDUO = "nduoa";

    /** 小米渠道 */
    public static final String CHANNEL_XIAOMI = "xiaomi";
    /** mobage渠道 */
    public static final String CHANNEL_MOBAGE = "mobage";

    /**
     * setConfig fills this from BraroZaUtil.getUuid().
     */
    public static String uuid;
    /**
     * setConfig sets this snapshot of getIsFirstEnter. Because that call flips the stored flag,
     * this field is the only record of a first launch once setConfig has run.
     */
    public static boolean isFirstEnter = false;
    public static final String PATH_ASSET = "file:///android_asset/";

    /**
     * Every preference, directory and setConfig call dereferences this field, so it must be
     * assigned first. Its type is not one of the four copied types, so save and restore skip it.
     */
    public static Application sApplication;

    /**
     * This file holds only the first-enter flag, kept apart from the file used by setValue and
     * getValue and from the backup file.
     */
    private static final String SP_NAME_GLOBAL = "braroza_global_data";
    /**
     * 用于记录有否未读的客服信息
     */
    private static final String SP_NAME_CSM = "customer_service_message";
    
    private static final String SP_KEY_NAME = "first_enter";

    /**
     * Creates any missing parent directories with mkdirs and returns the argument unchanged, so
     * the getters can build and ensure a path in one expression.
     */
    private static String confirmDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    public static String getPackageDir() {
        return sApplication.getFilesDir().getPath();
    }

    /**
     * A fixed file name shared by setValue and getValue for the uid, token and other simple string
     * values. It is separate from the app-id and channel backup file.
     */
    private static String getSpName() {
        return "braroza_config_default";
    }

    public static void setValue(String key, String value) {

        // commit writes synchronously, so the value is stored by the time this method returns.
        SharedPreferences spf = sApplication.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);

        Editor editor = spf.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key has never been set.
     */
    public static String getValue(String key) {
        SharedPreferences spf = sApplication.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return spf.getString(key, null);
    }

    /** 用于记内部通知时间 */
    public static void setLastMessageTime(String lastMessageTime) {
        // The key is prefixed with the current uid, so each account keeps its own time. A uid of
        // "42" gives "42_lastMessageTime", and an unset uid gives "null_lastMessageTime" through
        // string concatenation.
        setValue(getUid() + "_lastMessageTime", lastMessageTime);
    }

    /** 用于记内部通知时间 */
    public static String getLastMessageTime() {
        return getValue(getUid() + "_lastMessageTime");
    }

    public static void setUid(String uid) {
        setValue(UID, uid);
    }

    public static String getUid() {
        return getValue(UID);
    }

    public static void setUserId(String userId) {
        setValue(USERID, userId);
    }

    public static String getUserId() {
        return getValue(USERID);
    }

    public static void setToken(String token) {
        setValue(TOKEN, token);
    }

    public static String getToken() {
        return getValue(TOKEN);
    }

    public static void setOpenId(String openId) {
        setValue("openId", openId);
    }

    public static String getOpenId() {
        return getValue("openId");
    }

    public static void setOpenToken(String openToken) {
        setValue("openToken", openToken);
    }

    public static String getOpenToken() {
        return getValue("openToken");
    }

    public static void setValid(String valid) {
        setValue("valid", valid);
    }

    public static String getValid() {
        return getValue("valid");
    }

    public static void setMustUpdate(String mustUpdate) {
        setValue("mustUpdate", mustUpdate);
    }

    public static String getMustUpdate() {
        return getValue("mustUpdate");
    }

    /**
     * When Tool.existsSd() reports true, the base is sdDir, giving <external
     * storage>/BraroZa/download/; otherwise it is the app files directory plus /download/.
     */
    public static String getDownloadDir() {
        String path = Tool.existsSd() ? sdDir : getPackageDir();
        path += downloadDir;
        return confirmDir(path);
    }

    public static String getLogsDir() {
        String path = Tool.existsSd() ? sdDir : getPackageDir();
        path += logsDir;
        return confirmDir(path);
    }

    /**
     * Unlike the other directory getters, this one always uses the app files directory, whatever
     * the state of external storage.
     */
    public static String getResLogDir() {
        String path = getPackageDir();
        path += resDir;
        return confirmDir(path);
    }

    public static String getImgDir() {
        String path = Tool.existsSd() ? sdDir : getPackageDir();
        path += imgDir;
        return confirmDir(path);
    }

    public static String getCacheDir() {
        String path = Tool.existsSd() ? sdDir : getPackageDir();
        path += cacheDir;
        return confirmDir(path);
    }

    /**
     * The order of steps matters. The id, package, channel and class fields are assigned first,
     * then the first-enter flag is consumed and the uuid and versions are read, and only then do
     * the Reporter calls run with these fields in place.
     */
    public static void setConfig(int appId, String channal, Class className, String packageName) {
        SystemUtils.d(TAG, "===============setConfig===================");
        GlobalData.m_appId = appId;
        GlobalData.m_packageName = packageName;
        GlobalData.channel = channal;
        GlobalData.className = className.getName();
        GlobalData.isFirstEnter = getIsFirstEnter();
        GlobalData.uuid = BraroZaUtil.getUuid();
        sdkVersion = Version.getSdkVersion();
        // If the package is not found, the exception is printed, gameVersion stays 0, and a later
        // setConfig call tries again.
        if (gameVersion == 0) {
            try {
                gameVersion = sApplication.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Reporter reporter = new Reporter();
        reporter.reporteInstall();
        reporter.reporteDeviceInfo();
        reporter.upLoadReporterData();
    }

    public static boolean getIsFirstEnter() {
        SharedPreferences sp = sApplication.getSharedPreferences(SP_NAME_GLOBAL, Context.MODE_PRIVATE);
        // The flag defaults to true and is overwritten with false right away, so only the first
        // call ever made returns true; each later call returns false.
        boolean isFirst = sp.getBoolean(SP_KEY_NAME, true);
        sp.edit().putBoolean(SP_KEY_NAME, false).commit();
        if (isFirst) {
            SystemUtils.d(TAG, "isFirstEnter:true");
        }

        return isFirst;
    }

    /**
     * 获取本地配置名
     */
    public static String getConfigName() {
        // Example: m_appId 12 and channel "uc" give "braroza_config-12-uc". Save and restore must
        // run with the same app id and channel, or they read different files.
        return "braroza_config-" + m_appId + "-" + channel;
    }

    /**
     * 保存当前全局变量
     */
    public static void onSaveInstanceState() {
        SystemUtils.d(TAG, "GlobalData onSaveInstanceState.");
        if (GlobalData.sApplication != null) {
            SharedPreferences spf = GlobalData.sApplication.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);

            Editor editor = spf.edit();

            Class<?> clazz = GlobalData.class;
            // getDeclaredFields includes private fields, so private statics such as
            // hasRestoreInstance are candidates as well.
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String name = field.getName();

                int modifier = field.getModifiers();
                // 只保存非final的静态字段
                if ((modifier & Modifier.STATIC) != 0 && (modifier & Modifier.FINAL) == 0) {
                    // setAccessible lets the private fields be read; without it, those fields
                    // would throw and be skipped by the catch below.
                    fields[i].setAccessible(true);
                    // 获取字段类型
                    Class<?> typeName = field.getType();
                    try {
                        // Only String, boolean, int and float fields are written; fields of any
                        // other type fall through every branch and are not saved.
                        if (typeName.equals(String.class)) {
                            String value = (String) field.get(null);
                            editor.putString(name, value);
                        } else if (typeName.equals(boolean.class)) {
                            // For static fields the object argument to getBoolean, getInt and
                            // getFloat is ignored, so false and 0 serve only as placeholders.
                            editor.putBoolean(name, field.getBoolean(false));
                        } else if (typeName.equals(int.class)) {
                            editor.putInt(name, field.getInt(0));
                        } else if (typeName.equals(float.class)) {
                            editor.putFloat(name, field.getFloat(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // All fields are written in a single commit after the loop, so the backup file is
            // updated in one step.
            editor.commit();

        }

    }

    /**
     * Keeps the restore to once per process. As a private static non-final boolean, it is itself
     * copied by onSaveInstanceState and onRestoreInstanceState.
     */
    private static boolean hasRestoreInstance = false;

    /**
     * 恢复保存的全局变量，只执行一次，恢复后清除备份
     */
    public static void onRestoreInstanceState() {
        if (hasRestoreInstance) {
            return;
        }
        // When sApplication is null, the flag stays false, so a later call can still restore.
        if (GlobalData.sApplication != null) {

            // The flag is set before the loop, so a second call returns early even if some fields
            // failed to restore.
            hasRestoreInstance = true;
            SystemUtils.d(TAG, "GlobalData onRestoreInstanceState.");

            // The file name comes from the current m_appId and channel before the loop overwrites
            // them, so restore finds the backup only if these match the values used when saving.
            SharedPreferences spf = GlobalData.sApplication.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);

            Class<?> clazz = GlobalData.class;
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                String name = field.getName();
                int modifier = field.getModifiers();
                if ((modifier & Modifier.STATIC) != 0 && (modifier & Modifier.FINAL) == 0) {
                    // A field with no saved key keeps its current value, and its name is logged as
                    // missing.
                    if (spf.contains(name)) {
                        fields[i].setAccessible(true);

                        // 获取字段类型
                        Class<?> typeName = field.getType();
                        try {
                            if (typeName.equals(String.class)) {
                                // For a static field, Field.set ignores its first argument, so
                                // passing the name string has no effect on the target.
                                field.set(name, spf.getString(name, null));
                                SystemUtils.d(TAG, name + ":" + field.get(null));
                            } else if (typeName.equals(boolean.class)) {
                                field.setBoolean(name, spf.getBoolean(name, false));
                                SystemUtils.d(TAG, name + ":" + field.getBoolean(false));
                            } else if (typeName.equals(int.class)) {
                                field.setInt(name, spf.getInt(name, 0));
                                SystemUtils.d(TAG, name + ":" + field.getInt(0));
                            } else if (typeName.equals(float.class)) {
                                field.setFloat(name, spf.getFloat(name, 0));
                                SystemUtils.d(TAG, name + ":" + field.getFloat(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SystemUtils.d(TAG, name + " not existed!");
                    }
                }
            }

            // 恢复后清除备份
            spf.edit().clear().commit();
        }
    }

    /**
     * Empties the backup file for the current app id and channel without restoring it. Like the
     * other preference methods, it needs sApplication to be non-null.
     */
    public static void clearStaticBackup() {
        SharedPreferences spf = GlobalData.sApplication.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);

        Editor editor = spf.edit();
        editor.clear();
        editor.commit();
    }
    
    /**
     * 是否有未读客服信息
     * @return true 有未读信息
     */
    public static boolean hasNewCustomerMsg() {
    	// SP_NAME_CSM is used here as a key inside the default preferences file, not as a file
    	// name.
    	String v = getValue(SP_NAME_CSM);
    	// A null or empty value means no unread message; otherwise Boolean.valueOf is true only
    	// for "true", ignoring case, and false for any other text.
    	return TextUtils.isEmpty(v) ? false : Boolean.valueOf(v);
    }
    
    /**
     * 标记客服信息
     */
    public static void markNewCustomerMsg() {
    	setValue(SP_NAME_CSM, "true");
    }
    
    /**
     * Stores "false" under the same key, so hasNewCustomerMsg returns false until
     * markNewCustomerMsg runs again.
     */
    public static void markReadCustomerMsg() {
    	setValue(SP_NAME_CSM, "false");
    }
}
