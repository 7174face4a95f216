/*
 * Splash screen that prepares the app and then forwards to the right start screen. onCreate asks
 * the remote service for cmd 6, then compares the bundled config version with the copied one under
 * the files directory, and copies the www and conf assets in the background when the bundled one
 * is newer. It then starts a login, falling back to visitor login, when a network is available.
 * Navigation waits 200 ms when no copy is needed, or runs as soon as the copy task finishes. It
 * chooses the rookie guide, the game tab or the main tab, forwards this intent's extras, and
 * finishes itself.
 */
package com.braroza.guide.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.database.DatabaseContext;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.RookieGuide;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.Version;
import com.braroza.service.CoreService;
import com.braroza.service.MainTaskService;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;

import java.io.File;

import org.json.JSONObject;

public class BootupActivity extends Activity {
    /**
     * 标识第一次是全版本运行还是原来的单版本运行
     */
    public static final String FULL_VERSION = ".FullVersion";
    public static final String SINGLE_VERSION = ".SingleVersion";
    private boolean isNewVersion = false;
    public static final String SP_NAME_BOOTUP = "bootup";
    /**
     * When passed as the "action" extra, this value sends a non-single-version start to
     * GameTabActivity instead of MainTabActivity.
     */
    public static final String ACTION_TOTO_GAME_TAB_ACT = "com.braroza.guide.action.GOTO_GAME_TAB_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalData.needStatusBar = false;
        super.onCreate(savedInstanceState);

        Intent intent = new Intent("com.braroza.start.guide.remote.service.wan");
        intent.putExtra("cmd", 6);
        intent.setPackage(getPackageName());
        startService(intent);

        setContentView(R.layout.braroza_woda_bootup);

        // Must run before init, because it sets isNewVersion, which init uses to decide whether to
        // schedule navigation itself or leave it to the copy task.
        copyAssets();

        init();

        SharedPreferences sp = getSharedPreferences("first_boot", MODE_PRIVATE);
        // Both first-boot actions are reported whenever the first_boot flag is missing or true.
        if (sp.getBoolean("key_first_boot", true)) {
            BraroZaApi.getInstance(this).reportAction((float) 1, "BootupActivity", "ACTION_FIRST_BOOTUP", 0, "" + GlobalData.m_appId);
            BraroZaApi.getInstance(this).reportAction((float) 1, "BootupActivity", "ACTION_FIRST_FINISH_SPLASH", 0, "" + GlobalData.m_appId);
        }
    }

    /**
     * Stores the login result's open id and tokens in GlobalData, resets the database for the new
     * uid when a DatabaseContext instance exists, and then sends cmd 1 with uid and token to the
     * remote service. Missing JSON fields become empty strings through optString.
     */
    public static void session(JSONObject objResult) {
        GlobalData.setOpenId(objResult.optString("openId"));
        GlobalData.setOpenToken(objResult.optString("openToken"));
        GlobalData.setUid(objResult.optString("uid"));
        GlobalData.setToken(objResult.optString("token"));
        DatabaseContext mDatabaseContext = DatabaseContext.getInstance();
        if (mDatabaseContext == null) {
            mDatabaseContext = DatabaseContext.getInstance();
        } else {
            mDatabaseContext.resetDatabase(GlobalData.getUid());
        }
        Intent intent = new Intent("com.braroza.start.guide.remote.service.wan");
        intent.putExtra("cmd", 1);
        intent.putExtra("uid", objResult.optString("uid"));
        intent.putExtra("token", objResult.optString("token"));
        intent.setPackage(GlobalData.sApplication.getPackageName());
        GlobalData.sApplication.startService(intent);
    }

    private void checkLogin() {
        AccountData.checkLogin(new AbsResponseListener() {
            @Override
            public void onSuccess(final int requestId, final JSONObject objResult) {
                session(objResult);
            }

            @Override
            public void onError(int requestId, int requesErrorCode, String data, JSONObject objResult) {
                // 访客登录
                visitorLogin();
            }

        });
    }

    /**
     * 访客登录
     */
    private void visitorLogin() {

        AccountData.visitorLogin(new AbsResponseListener() {

            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                session(objResult);
            }

        });
    }

    private void init() {
        BraroZaApi openApi = BraroZaApi.getInstance(this);
        String net = Tool.getNetWorkType();

        // Login is attempted only when a network type other than "none" is reported. The
        // enter-game and online-time reports run either way.
        if (!"none".equals(net)) {
            checkLogin();
        }
        openApi.onEnterGame();
        openApi.reportOnlineTime();
        if (!isNewVersion) {
            gotoBootupActivity(200);
        }
    }

    private void gotoBootupActivity(int delayTime){
        // The Handler is bound to the calling thread's looper, which is the main thread here, so
        // run() and its 100 ms sleep execute on the UI thread.
        final Handler h=new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                Intent i;
                // Order of choices: the rookie guide if it has not been shown, then
                // GameTabActivity for a single-version install, otherwise the "action" extra picks
                // game tab or main tab. The core service starts in both single-version branches.
                if (Logic.isFirst("first_rookie_guide")) {
                    i = new Intent(BootupActivity.this, RookieGuide.class);
                    if (SingleVersionHelper.isSingleVersion(getApplicationContext())) {
                        // 如果是单版本，启动service
                        CoreService.startCoreService(BootupActivity.this);
                    }
                } else if (SingleVersionHelper.isSingleVersion(getApplicationContext())) {
                    i = new Intent(BootupActivity.this, GameTabActivity.class);
                    CoreService.startCoreService(BootupActivity.this);
                } else {
                    // 根据action决定跳转的页面
                    String action = BootupActivity.this.getIntent().getStringExtra("action");
                    if (ACTION_TOTO_GAME_TAB_ACT.equals(action)) {
                        i = new Intent(BootupActivity.this, GameTabActivity.class);
                    } else {
                        i = new Intent(BootupActivity.this, MainTabActivity.class);
                    }
                }
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    i.putExtras(b);
                }
                // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity is
                // reused and the activities above it are cleared.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // 稍等片刻再结束当前页面
                try {
                    Thread.sleep(100l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, delayTime);
    }

    private void copyAssets(){
        Context appContext = MainTaskService.sApplication;
        String filesDir = this.getFilesDir().getPath();
        File file = new File(filesDir + "/Guide/conf/");
        String propertiesPath = "/Guide/conf/config.properties";
        int assetVersion = Version.getAssetVersion(appContext, propertiesPath);
        int extraVersion = 0;
        // Without a copied conf directory, extraVersion stays 0. For example, assetVersion 5 then
        // gives isNewVersion true and gameVersion 5.
        if (file.exists()) {
            extraVersion = Version.getExternalVersion(appContext, propertiesPath);
            Log.d("GameCenter", "Exist config, assetVersion:" + assetVersion
                    + ", extraVersion:" + extraVersion);
        }
        GlobalData.gameVersion  = Math.max(assetVersion, extraVersion);

        isNewVersion = assetVersion > extraVersion;
        if (isNewVersion) {
            // Clearing this key makes Logic.isFirst report the rookie guide as unseen, so new
            // assets bring the guide back.
            Logic.removeSpKey("first_rookie_guide");
            Log.d("GameCenter", "Need Copy, assetVersion:" + assetVersion
                    + ", extraVersion:" + extraVersion);
            CopyAsyncTask task = new CopyAsyncTask();
            task.execute();
        }
    }

    private class CopyAsyncTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            copyAssets("Guide/www");
            copyAssets("Guide/conf");
            Log.d("GameCenter", "Finish copyAssets");
            return null;
        }

        private void copyAssets(String desPath) {
            Log.d("GameCenter", "Start copyAssets:" + desPath);
            String filesDir = BootupActivity.this.getFilesDir().getPath();
            Context appContext = MainTaskService.sApplication;
            // Copies an asset folder to the same relative path under the app's files directory;
            // for example, "Guide/conf" goes to filesDir + "/Guide/conf/".
            Version.copyAssets(appContext, desPath,  filesDir +"/"+ desPath + "/");
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            gotoBootupActivity(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app through Logic.exitApp rather than just closing the splash
        // screen.
        Logic.exitApp(this);
    }

    /**
     * Enables or disables the component named by the package name plus actName; for example,
     * FULL_VERSION gives "<package>.FullVersion". DONT_KILL_APP keeps the running process alive
     * while the change is applied.
     */
    public static void setEnableActivity(boolean isEnable, Context context, String actName) {
        final PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), context.getPackageName() + actName),
                isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

}
