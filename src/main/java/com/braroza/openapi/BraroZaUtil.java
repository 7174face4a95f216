/*
 * Gathers device facts (free storage, available and total memory, CPU core count and BogoMIPS, a
 * device id), builds local web page addresses and runs the update check. checkThirdpartyVersion
 * reads the app's own version code and posts it with memory and CPU figures to the update service,
 * then parses the reply into a KalaUpdateInfo. When a newer version exists it shows a forced or an
 * optional dialog, then either installs an already downloaded package or hands off to
 * downloadTask. When there is no newer version, or on an error or timeout, the caller's listener
 * receives the outcome unchanged.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.braroza.GlobalData;
import com.braroza.service.KalaDownloadServer;
import com.braroza.service.MainTaskService;
import com.braroza.ui.BaseUi;
import com.braroza.universal.data.AppInfo;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.HttpRequestExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class BraroZaUtil {



    /**
     * Free bytes on the data partition are available blocks times block size; for example, 100000
     * blocks of 4096 bytes give 409600000. Multiplying by the long blockSize widens the int block
     * count, so the product does not overflow int.
     */
    public static long getAvailableInternalStorage() {

        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();

        long availbleSize = stat.getAvailableBlocks() * blockSize;

        return availbleSize;

    }

    /*

	* 获取外部内存剩余容量

	* */

    public static long getAvailableExternalStorage() {

        // -1 marks external storage that is not mounted, so callers can tell it apart from a
        // mounted but full volume, which gives 0.
        long size = -1;

        boolean bExternalMemoryAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (bExternalMemoryAvailable) {

            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());

            long blockSize = stat.getBlockSize();

            long availableBlokc = stat.getAvailableBlocks();

            size = availableBlokc * blockSize;

        }

        return size;

    }

    /**
     * Reads the system's current available memory in bytes from ActivityManager, through the
     * application object held in GlobalData.
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) GlobalData.sApplication.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Parses only the first line of /proc/meminfo and takes its second whitespace-separated token
     * as the total. For 'MemTotal:  2048000 kB' the tokens are 'MemTotal:', '2048000' and 'kB',
     * giving 2048000 × 1024 = 2097152000 bytes. An IOException leaves the result at 0.
     */
    public static long getTotalMemory() {
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String tempStr = bufferedReader.readLine();
            String[] arrTempStr = tempStr.split("\\s+");
            // Logs each token, using the whole first line as the log tag.
            for (String str : arrTempStr) {
                Log.i(tempStr, str + "\t");
            }
            // /proc/meminfo reports kB
            initial_memory = Integer.valueOf(arrTempStr[1]) * 1024L;
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    /**
     * Runs cat on /proc/cpuinfo and reads all of its output in 1024-character chunks. Any
     * exception is printed and yields an empty string, because result is assigned only after the
     * read loop finishes.
     */
    private static String getCpuString() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();
            int length;
            while ((length = br.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
            result = sb.toString();
            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Counts the lines that mention BogoMIPS as cores and keeps the value from the last such line.
     * For two lines of 'BogoMIPS : 38.40' the map holds cpuNum '2' and bogoMIPS '38.40'. Empty
     * output gives cpuNum '0' and an empty bogoMIPS.
     */
    public static HashMap<String, String> getCpuInfo() {

        String cpulog = getCpuString();

        int cpuNum = 0;
        String bogoMIPS = "";
        HashMap<String, String> map = new HashMap<String, String>();
        String str[] = cpulog.split("\\n");
        if (str != null) {

            for (String s : str) {
                if (s != null && s.contains("BogoMIPS")) {
                    bogoMIPS = s.split(":")[1];
                    cpuNum++;
                }
            }

            // Trimming removes the space left after the colon split.
            bogoMIPS = bogoMIPS.trim();
            map.put("cpuNum", cpuNum + "");
            map.put("bogoMIPS", bogoMIPS);

        }

        return map;
    }

    /**
     * Picks sdkIndex.html when a top bar is wanted and sdkIndex2.html otherwise. It puts appId,
     * channel and sdkVersion in the query string, and the page and game version after the '#!'
     * marker.
     */
    public static String getUrl(String page, String specParam, boolean needTopbar) {
        String url = String.format("%s/BraroZa/www", GlobalData.resPath);

        if (needTopbar) {
            url = String.format("%s/sdkIndex.html", url);
        } else {
            url = String.format("%s/sdkIndex2.html", url);
        }


        url = String.format("%s?appId=%s&channel=%s&sdkVersion=%s", url,
                GlobalData.m_appId, GlobalData.channel, GlobalData.sdkVersion);

        if (specParam == null) {
            specParam = "";
        }

        // A specParam that starts with '?' moves, without that mark, into the query string before
        // the fragment: page 'faq' with '?a=1' gives '...&a=1#!page=faq&gameVersion=...'. Any
        // other value is inserted right after the page value with no separator added, so '&b=2'
        // gives '#!page=faq&b=2&gameVersion=...'.
        if (specParam.indexOf("?") == 0) {
            specParam = specParam.substring(1);
            url += String.format("&%s#!page=%s&gameVersion=%s", specParam, page, GlobalData.gameVersion);
        } else {
            url += String.format("#!page=%s%s&gameVersion=%s", page, specParam, GlobalData.gameVersion);
        }

        // Uid and token are appended only as a pair, after the fragment's other values.
        if (GlobalData.getUid() != null && GlobalData.getToken() != null) {
            url += String.format("&uid=%s&token=%s", GlobalData.getUid(), GlobalData.getToken());
        }

        return url;
    }

    /**
     * 检查sdk赠送的渠道包版本是否过期
     */
    public static void checkThirdpartyVersion(final Activity ctx, boolean needLoading, final AbsResponseListener listener) {

        PackageInfo pi = null;

        // Looks up this app's own package so that its version code can be sent to the overload
        // below.
        try {
            PackageManager pm = MainTaskService.sApplication.getPackageManager();
            pi = pm.getPackageInfo(MainTaskService.sApplication.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BraroZaUtil.checkThirdpartyVersion(pi.versionCode, needLoading, ctx, listener);
    }

    /**
     * 检查sdk赠送的渠道包版本是否过期
     */
    public static void checkThirdpartyVersion(int version, boolean needLoading, final Activity ac, final AbsResponseListener listener) {

        // The request carries the given version plus the platform, the total memory and the CPU
        // figures from the helpers above. Reading the CPU figures starts a cat process before the
        // request is posted.
        HttpRequestExt request = new HttpRequestExt("https://api.service.example/app/checkThirdpartyVersion");

        request.setParam("version", version);
        request.setParam("platform", "android");
        request.setParam("totalMemory", BraroZaUtil.getTotalMemory());
        HashMap<String, String> map = BraroZaUtil.getCpuInfo();
        request.setParam("cpuNum", map.get("cpuNum"));
        request.setParam("bogoMIPS", map.get("bogoMIPS"));
        request.setContext(ac);
        request.setNeedLoading(needLoading, "正在检查新版本...");

        request.post(new AbsResponseListener() {

            @Override
            public void onSuccess(int taskId, JSONObject objResult) {


                // Fields missing from the reply fall back to KalaUpdateInfo's defaults, so a reply
                // without haveNewVersion is treated as having no update.
                final KalaUpdateInfo updateinfo = new KalaUpdateInfo(
                        objResult);


                final BaseUi ui = BaseUi.getInstance(ac);
                final int appId = updateinfo.getAppId();

                if (updateinfo.haveNewVersion()) {
                    final KalaDownloadServer mKds = KalaDownloadServer.getInstance();
                    // The download status is read once, when the reply arrives. The dialog
                    // handlers below act on this captured value even if the download state changes
                    // while the dialog is open.
                    final int status = mKds.getAppStatus(appId,
                            updateinfo.getApkUrl(), ac.getPackageName(), updateinfo.getVersionCode());

                    String content = updateinfo.getUpdateContent();

                    // A forced update uses showDialog with one click handler and a key listener
                    // that turns the back key into finishing the activity.
                    if (updateinfo.isMustUpdate()) {
                        ui.showDialog("新版本来了 :)", content, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 2: the apk has already been downloaded
                                if (status == 2) {
                                    BraroZaApi.getInstance().reportAction(1, "BraroZaUtil", "ACTION_MUST_UPDATE_INSTALL", 0, GlobalData.m_appId + "");

                                    SystemUtils.instatllApp(ac, updateinfo.getApkUrl(), appId);

                                } else {
                                    BraroZaApi.getInstance().reportAction(1, "BraroZaUtil", "ACTION_MUST_UPDATE_DOWNLOAD_START", 0, GlobalData.m_appId + "");
                                    // Mode 2 queues the download but neither dismisses the dialog
                                    // nor calls the listener, so the caller is not resumed on the
                                    // forced path.
                                    downloadTask((Dialog) dialog, 2, updateinfo, listener);

                                }

                            }

                        }, false, new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true consumes the back key after finishing the
                                // activity; other keys return false and are left to the dialog.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    ac.finish();
                                    return true;
                                } else {
                                    return false;
                                }

                            }
                        });
                    } else {
                        ui.showConfirm("新版本来了 :)", content, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // -1 is DialogInterface.BUTTON_POSITIVE. Accepting either installs
                                // the downloaded package or queues the download in mode 1. Any
                                // other button goes to mode 0, which only dismisses the dialog and
                                // continues.
                                if (which == -1) {

                                    if (status == 2) {
                                        BraroZaApi.getInstance().reportAction(1, "BraroZaUtil", "ACTION_OPTION_UPDATE_INSTALL", 0, GlobalData.m_appId + "");

                                        SystemUtils.instatllApp(ac, updateinfo.getApkUrl(), appId);

                                    } else {
                                        BraroZaApi.getInstance().reportAction(1, "BraroZaUtil", "ACTION_OPTION_DOWNLOAD_START", 0, GlobalData.m_appId + "");

                                        downloadTask((Dialog) dialog, 1, updateinfo, listener);


                                    }
                                } else {
                                    downloadTask((Dialog) dialog, 0, updateinfo, listener);
                                }


                            }

                        });
                    }

                } else {
                    // With no newer version, the caller gets the server's reply unchanged.
                    listener.onSuccess(taskId, objResult);
                }


            }

            @Override
            public void onError(int taskId, int statusCode, String message, JSONObject objResult) {

                // Errors and timeouts go straight to the caller's listener, with no dialog.
                listener.onError(taskId, statusCode, message, objResult);

            }

            @Override
            public void onTimeout(int taskId, AbstShortConnect request) {
                listener.onTimeout(taskId, request);
            }

        });

    }

    /**
     * Applies the choice made in an update dialog. Modes 1 and 2 both queue a download built from
     * the update info. Mode 1 then dismisses the dialog and reports success with task id 0 and a
     * null result, as mode 0 does, while mode 2 does neither. Mode 3 reports the finished download
     * and runs a root install of the apk URL. Other values do nothing.
     */
    private static void downloadTask(Dialog dialog, int witch, KalaUpdateInfo updateInfo, AbsResponseListener listener) {

        Context ctx = dialog.getContext();
        KalaDownloadServer mKds = KalaDownloadServer.getInstance();

        switch (witch) {
            case 0:
                dialog.dismiss();
                listener.onSuccess(0, null);
                break;
            case 1:

                // When getInstance returns null, no download is queued, but the dialog is still
                // dismissed and success is still reported.
                if (mKds != null) {
                    AppInfo appInfo = new AppInfo(updateInfo.getAppId(), updateInfo.getApkSize(), updateInfo.getApkUrl(),
                            updateInfo.getName(), updateInfo.getPackageName(), updateInfo.getIcon(), updateInfo.getVersionName(),
                            updateInfo.getVersionCode());
                    mKds.addNewDownloadTask(ctx, appInfo, 10);
                }

                dialog.dismiss();
                listener.onSuccess(0, null);
                break;
            case 2:

                if (mKds != null) {
                    AppInfo appInfo = new AppInfo(updateInfo.getAppId(), updateInfo.getApkSize(),
                            updateInfo.getApkUrl(), updateInfo.getName(), updateInfo.getPackageName(), updateInfo.getIcon(),
                            updateInfo.getVersionName(), updateInfo.getVersionCode());
                    // 添加下载任务
                    mKds.addNewDownloadTask(ctx, appInfo, 10);
                }
                break;
            case 3:

                BraroZaApi.getInstance().reportAction(1, "BraroZaUtil", "ACTION_UPDATE_DOWNLOAD_FINISH", 0, GlobalData.m_appId + "");
                SystemUtils.execRootInstallCommand(MainTaskService.sApplication, updateInfo.getApkUrl(), 10000);

                break;
            default:
                break;
        }

    }

    /**
     * 获取uuid
     */
    public static String getUuid() {

        // Prefers the ANDROID_ID secure setting and falls back to the telephony device id only
        // when that is null. The result can still be null if both are missing.
        Context ctx = MainTaskService.sApplication;

        String uuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (uuid == null) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            uuid = tm.getDeviceId();
        }


        return uuid;
    }
}
