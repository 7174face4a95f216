/*
 * Sends a search query for strategy content and turns the JSON "list" in the reply into SearchInfo
 * objects, which go to the registered SearchResultListener. It keeps a search history of up to
 * four entries, newest first, serialized to an app-private file; readObject returns null when that
 * file is missing or unreadable, so callers start from an empty list. It also sends a
 * pipe-delimited inventory of installed packages to the server. On reply, a background AsyncTask
 * adds each returned entry's label and a cached icon, turns the icon gray when the entry has no
 * strategy, and puts entries that have strategies first. The remaining static helpers draw
 * drawables into PNGs and post the download-url and user-need requests.
 */
package com.braroza.guide.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.GlobalData;
import com.braroza.service.MainTaskService;
import com.braroza.ui.BaseUi;
import com.braroza.universal.utils.LogUtil;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchData {

    /**
     * Receives parsed results and error messages from SearchStategyListener; it may be null, and
     * then successful replies are dropped.
     */
    private SearchResultListener listener;

    /**
     * A single request object reused for every search, so each call overwrites the parameters of
     * the previous one before posting.
     */
    private HttpRequestExt mStrategyReq;

    /**
     * Maximum number of history entries kept by putSearchHistory.
     */
    private final static int MAX_HISTORY = 4;

    public SearchData() {
        mStrategyReq = new HttpRequestExt("http://api.guide.example/strategy/searchStrategy");
    }

    public void setSearchResultListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty key does nothing. Otherwise it asks for the first page of up to 30 results
     * with caching off, so each search reaches the network.
     */
    public void searchSrategyContent(String key) {
        if (!TextUtils.isEmpty(key)) {
            this.mStrategyReq.setCacheType(CacheType.NONE);
            this.mStrategyReq.setParam("searchText", key);
            this.mStrategyReq.setParam("start", 0);
            this.mStrategyReq.setParam("count", 30);
            this.mStrategyReq.post(new SearchStategyListener());
        }
    }

    /**
     * 保存搜索历史
     * 
     * @param key
     *            需要保存的搜索内容
     */
    @SuppressWarnings("unchecked")
    public void putSearchHistory(String key, Context cxt, String cacheName) {
        // Example with a full history [d,c,b,a]: the new key "e" drops "a" and gives [e,d,c,b],
        // while the existing key "b" is moved to the front and gives [b,d,c,a]. In both cases the
        // size stays at four.
        LinkedList<String> history = null;

        Serializable obj = readObject(cacheName, cxt);

        if (obj == null) {
            history = new LinkedList<String>();
        } else {
            history = (LinkedList<String>)obj;
            if (history.contains(key)) {
                // 避免重复历史
                history.remove(key);
            } else if (history.size() >= MAX_HISTORY) {
                // 最多保存四条
                history.removeLast();
            }
        }

        history.addFirst(key);

        // The whole list is written again each time; the boolean from saveObject is ignored, so a
        // failed write just leaves the old file in place.
        saveObject((Serializable)history, cacheName, cxt); // 保存到文件
    }

    /**
     * Returns an empty list when no history file exists or it could not be read. Otherwise it
     * returns the stored list newest first, as putSearchHistory left it.
     */
    @SuppressWarnings("unchecked")
    public List<String> getSearchHistory(Context cxt, String cacheName) {
        List<String> res;
        Serializable obj = readObject(cacheName, cxt);
        if (obj == null) {
            res = new LinkedList<String>();
        } else {
            res = (List<String>)obj;
        }
        return res;
    }

    /**
     * 读取缓存数据
     */
    private static Serializable readObject(String file, Context cxt) {

        // A missing file is checked first so that a first run returns null without going through
        // the exception path.
        if (!isExistDataCache(file, cxt))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = cxt.openFileInput(file);
            ois = new ObjectInputStream(fis);

            return (Serializable)ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("SearchData", "readeCache", e);
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = cxt.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 保存缓存数据
     */
    private static boolean saveObject(Serializable ser, String file, Context cxt) {

        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = cxt.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
            LogUtil.e("SearchData", "writeCache", e);
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * 判断缓存是否存在
     */
    private static boolean isExistDataCache(String cachefile, Context cxt) {
        boolean exist = false;
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileInput and openFileOutput use.
        File data = cxt.getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }

    /**
     * The bitmap size comes from the drawable's minimum size. A drawable that reports 0 for either
     * side makes Bitmap.createBitmap throw an IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config =
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, or draw would paint at whatever size the drawable was last
        // given.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * mutate() is called first so the gray filter changes only this drawable instance and not
     * others that share its constant state. A saturation of 0 maps every color to gray.
     */
    private static void convertToGray(Drawable drawable) {
        drawable.mutate();
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrix = new ColorMatrixColorFilter(cMatrix);
        drawable.setColorFilter(colorMatrix);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The bytes are the full encoded
     * image held in memory.
     */
    public static byte[] drawableToBytes(Drawable drawable, boolean needGray) {
        // 色彩矩阵 转灰度
        if (needGray) {
            convertToGray(drawable);
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Failures are only printed, so callers cannot tell whether the file was written. The stream
     * is flushed and closed only if it was opened.
     */
    public static void drawableToPng(Drawable drawable, String filename,
        boolean needGray) {
        // 色彩矩阵 转灰度
        if (needGray) {
            convertToGray(drawable);
        }
        Bitmap bmp = drawableToBitmap(drawable);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static JSONObject formatGameApp(JSONObject objResult,
        HashMap<String, PackageInfo> map, boolean getIcon) {
        PackageManager pm = MainTaskService.sApplication.getPackageManager();
        try {
            JSONObject list = objResult.getJSONObject("list");
            Iterator<String> itreator = list.keys();
            JSONArray array = new JSONArray();
            JSONArray gameList = new JSONArray();
            String filePath = "";
            // The icon directory is created only when icons are wanted; otherwise filePath stays
            // empty and is never used.
            if (getIcon) {
                filePath =
                    MainTaskService.sApplication.getFilesDir().getPath()
                        + "/Guide/www/style/img/";
                new File(filePath).mkdirs();
            }

            while (itreator.hasNext()) {
                String key = itreator.next();
                PackageInfo info = map.get(key);

                // Server entries with no matching installed package are skipped, so they do not
                // appear in the rebuilt list.
                if (info == null) {
                    Log.w("GameCenter",
                        "formatGameApp info is null! appName:" + key);
                    continue;
                }

                String cName = info.applicationInfo.loadLabel(pm).toString();
                JSONObject game = list.getJSONObject(key);

                // hasStrategy decides two things: the sort group, and whether the icon keeps its
                // color.
                boolean isGame = game.optBoolean("hasStrategy", false);
                game.put("packageName", key);
                game.put("cName", cName);
                game.put("appName", cName);

                if (getIcon && map.containsKey(key)) {

                    // Example: package com.x at versionCode 5 with a strategy gives
                    // "com.x-5-true.jpg". A new version or a change in the strategy flag gives a
                    // new name, so a fresh icon is drawn instead of reusing a stale one.
                    String fileName =
                        key + "-" + info.versionCode + "-" + isGame + ".jpg";
                    File file = new File(filePath + fileName);
                    // Icons already on disk are reused, which skips the slow loadIcon and PNG
                    // encoding.
                    if (!file.exists()) {
                        Drawable drawable = info.applicationInfo.loadIcon(pm);
                        drawableToPng(drawable, filePath + fileName, !isGame);
                    }
                    // The stored path is relative, so the page that shows it must resolve it
                    // against the Guide/www directory the icon was written into.
                    String icon = "./style/img/" + fileName;
                    game.put("icon", icon);

                    if (isGame) {
                        gameList.put(game);
                    } else {
                        array.put(game);
                    }
                } else {
                    // When getIcon is false every entry goes here, so no reordering happens and
                    // entries keep the order of the keys.
                    array.put(game);
                }
            }

            // 有攻略的游戏排在前面
            if (gameList.length() > 0) {
                // Example: gameList [g1,g2] and array [a1] give the new list [g1,g2,a1]. The JSON
                // object from the server becomes an array in this order.
                int l = array.length();
                for (int i = 0; i < l; i++) {
                    gameList.put(array.get(i));
                }
                objResult.put("list", gameList);

            } else {
                objResult.put("list", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objResult;
    }

    public static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    public static void getUserGameApp(final AbsResponseListener listener,
        boolean getIcon) {
        getUserGameApp(listener, getIcon, null);
    }

    /**
     * The optional packageInfo is added first with system flag 0 even when it is not yet
     * installed, so the server also hears about a package that is being installed.
     */
    public static void getUserGameApp(final AbsResponseListener listener,
        final boolean getIcon, PackageInfo packageInfo) {
        PackageManager pm = MainTaskService.sApplication.getPackageManager();
        List<PackageInfo> appList =
            pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        final HashMap<String, PackageInfo> map = new HashMap<String, PackageInfo>();
        StringBuilder sb = new StringBuilder(100);
        String appName;
        if (packageInfo != null) {
            appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            sb.append(String.format("%s|%s|%d|%d|%s$", packageInfo.packageName,
                packageInfo.versionName, packageInfo.versionCode, 0, appName));
        }

        for (PackageInfo info : appList) {
            // Every installed package is placed in the map before the system filter runs, so
            // formatGameApp can still find labels and icons for packages that were skipped from
            // the request.
            map.put(info.packageName, info);
            boolean isSystemApp =
                isSystemApp(info) | isSystemUpdateApp(info);
            // Only system or updated-system packages whose uid is below 10000 are left out.
            // Updated system apps above that uid are sent with flag 1.
            if (isSystemApp && info.applicationInfo.uid < 10000) {
                Log.d("GameCenter", "系统应用:" + info.packageName);
                continue;
            }
            appName = info.applicationInfo.loadLabel(pm).toString();
            // Each record is "package|versionName|versionCode|systemFlag|label$". For example, two
            // apps give "com.x|1.0|5|0|X$com.y|2.1|7|1|Y$" before the trailing "$" is removed.
            sb.append(String.format("%s|%s|%d|%d|%s$", info.packageName,
                info.versionName, info.versionCode, isSystemApp ? 1 : 0,
                appName));
        }

        // 去掉末尾的分隔符
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        HttpRequestExt request =
            new HttpRequestExt("http://api.guide.example/strategy/getUserApps");
        final String packageNames = sb.toString();
        request.setCacheType(CacheType.EVERY_REQUEST);
        request.setCacheKey("getUserApps");
        request.setParam("uuid", GlobalData.uuid);
        request.setParam("packageNames", packageNames);
        request.post(new AbsResponseListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(final int requestId, final JSONObject objResult) {
                // Label loading, icon loading and PNG writing run off the main thread in
                // doInBackground. onPostExecute then calls the caller's listener on the main
                // thread.
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        Log.d("GameCenter", "start formatGameApp");
                        return formatGameApp(objResult, map, getIcon);
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        super.onPostExecute(result);
                        Log.d("GameCenter", "end formatGameApp");
                        // objResult is passed on, but formatGameApp changed that same object and
                        // returned it, so it carries the reordered list.
                        listener.onSuccess(requestId, objResult);
                    }
                }.execute();
            }
        });
    }

    /**
     * Sends the request with the default cache settings of HttpRequestExt and gives the raw reply
     * to the caller's listener without parsing it.
     */
    public static void getDownloadUrls(int gameId, AbsResponseListener listener) {
        HttpRequestExt requestExt =
            new HttpRequestExt("http://api.guide.example/strategy/getDownloadUrls");
        requestExt.setParam("gameId", gameId);
        requestExt.post(listener);
    }

    /**
     * On success a fixed tip tells the user that the game has no strategy yet. The device uuid is
     * sent as adapterId.
     */
    public static void addUserNeed(String gameId, final Context context) {
        HttpRequestExt requestExt =
            new HttpRequestExt("http://api.guide.example/strategy/addUserNeed");
        requestExt.setParam("gameId", gameId);
        requestExt.setParam("adapterId", GlobalData.uuid);
        requestExt.post(new AbsResponseListener() {
            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                BaseUi.getInstance(context).showTip(
                    "该游戏暂无攻略 :( 不过小编会尽快为你编写攻略 :)");
            }

            @Override
            public boolean onNetBreak(int requestId) {
                // The inherited mContext is set just before delegating, so the base net-break
                // handling has the caller's context to use.
                mContext = context;
                return super.onNetBreak(requestId);
            };
        });
    }

    /**
     * An inner class, so it reads the outer listener field when each reply arrives rather than
     * when it was created.
     */
    private class SearchStategyListener extends AbsResponseListener {

        @Override
        public void onSuccess(int requestId, JSONObject objResult) {
            if (listener != null) {
                List<SearchInfo> result = parseJson(objResult);
                listener.onSuccess(result);
            }
        }

        /**
         * If parsing fails partway, onError is called and the items parsed so far are still
         * returned. onSuccess then delivers that partial list as well, so the listener can receive
         * both calls. A reply with no "list" gives an empty list.
         */
        private List<SearchInfo> parseJson(JSONObject objResult) {
            List<SearchInfo> result = new ArrayList<SearchInfo>();
            try {
                if (objResult.has("list")) {
                    JSONArray array = objResult.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jMsg = array.getJSONObject(i);
                        SearchInfo info = paseJsonObj(jMsg);
                        result.add(info);
                    }
                }
            } catch (JSONException e) {
                if (listener != null) {
                    Log.e("searchData", "parse error", e);
                    listener.onError("解析数据时出现异常,请重试");
                }

            }
            return result;
        }

        /**
         * Keys missing from the object leave the matching fields null. The server's appId becomes
         * gameId.
         */
        private SearchInfo paseJsonObj(JSONObject obj) throws JSONException {
            SearchInfo info = new SearchInfo();
            if (obj.has("title")) {
                info.title = obj.getString("title");
            }
            if (obj.has("strategyUrl")) {
                info.url = obj.getString("strategyUrl");
            }
            if (obj.has("appId")) {
                info.gameId = obj.getString("appId");
            }
            return info;
        }

        /**
         * Empty messages are dropped, so the listener hears nothing for an error that has no text.
         */
        public void onError(int requestId, int errorCode, String message,
            org.json.JSONObject objResult) {
            if (!TextUtils.isEmpty(message) && listener != null) {
                listener.onError(message);
            }
        };
    }

    public interface SearchResultListener {
        public void onSuccess(List<SearchInfo> result);

        public void onError(String msg);
    }

}
