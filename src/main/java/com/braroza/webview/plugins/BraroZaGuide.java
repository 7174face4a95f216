/*
 * Bridges calls from the page running in the KLWebView to native features. These include opening
 * guide screens, saving favorites, reading and writing on/off flags in one preferences file,
 * measuring and clearing the local page cache, and playing audio. Results go back to the page by
 * loading "javascript:" URLs that call page functions such as gc.showMyAppStrategy or fire jQuery
 * events on matching audio elements. Many methods branch on mActivity: when it is non-null they
 * start activities, otherwise they use the plain context or a floating window. Audio players are
 * cached per source URL, created off the UI thread, paused in onPause and released in onDestroy.
 */
package com.braroza.webview.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;

import com.braroza.GlobalData;
import com.braroza.component.FileHandler;
import com.braroza.component.Tool;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.RookieGuide;
import com.braroza.guide.data.FavData;
import com.braroza.guide.data.GameData;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.ui.GameNormalWindow;
import com.braroza.guide.ui.GameTabActivity;
import com.braroza.guide.ui.GameTabWindow;
import com.braroza.guide.utils.FavoriteHelper;
import com.braroza.guide.utils.SerializableUtils;
import com.braroza.openapi.BraroZaApi;
import com.braroza.service.GameProcessMonitorTask;
import com.braroza.service.MainTaskService;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.webview.KLWebView;
import com.braroza.webview.PageLogic;
import com.braroza.webview.ui.GuideDownloadActivity;
import com.braroza.webview.ui.GuideNormalActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BraroZaGuide extends KLPlugin {

	/**
	 * Name of the private preferences file that holds all three on/off flags below; each getter
	 * returns "on" when its key is absent.
	 */
	public static final String FLAG_PREFS_NAME = "settings_flag";

	public static final String FLAG_NEW_GAME_NOTICE = "new_game_notice_flag";

	// 回复 flag
	public static final String FLAG_NOTICE = "notice";

	/**
	 * Key for the floating game button flag, read by getGameBtnFlag and written by setGameBtnFlag.
	 */
	public static final String FLAG_FLOATVIEW = "floatview";

	/**
	 * Players keyed by their exact src string, so the same audio URL reuses one MediaPlayer; the
	 * map and its entries are created lazily in getPlayer.
	 */
	private HashMap<String, MediaPlayer> playerMap;

	public BraroZaGuide(KLWebView webview) {
		super(webview);
	}

	/**
	 * 获取用户攻略游戏列表
	 */
	public void getMyGame() {
		// On success the raw JSON object is passed as the argument of the page's
		// gc.showMyAppStrategy.
		SearchData.getUserGameApp(new AbsResponseListener() {

			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				mWebview.loadUrl("javascript:gc.showMyAppStrategy("
						+ objResult.toString() + ")");
			}

		}, true);

	}

	/**
	 * 是否允许打开新界面
	 * 
	 * @param url
	 * 
	 * @return
	 */
	private boolean needOpenActivity(String url) {
		// Opening is allowed when a cached copy of the page exists or the network type is anything
		// but "none". Only the offline-and-uncached case shows a tip and returns false: with no
		// file and type "none" the result is false, and with no file and any other type it is
		// true.
		boolean isExisted = false;
		File file = PageLogic.getNewerOrOldFile(url);
		if (file != null && file.exists())
			isExisted = true;

		String networkType = Tool.getNetWorkType();
		if (isExisted == false && "none".equals(networkType)) {
			String msg = GlobalData.sApplication.getResources().getString(
					R.string.braroza_woda_string_without_network);
			mBaseUi.showTip(msg);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 打开GameTabActivity
	 */
	public void openGameTabActivity(String title, String url, String gameId,
			String packageName, String icon) {

		if (needOpenActivity(url) == false)
			return;

		// The game record is serialized under its id so setFavData can later read back its url,
		// icon and package name. gameId must parse as a decimal int, or parseInt throws before
		// anything is saved.
		GameData game = new GameData();
		game.setId(Integer.parseInt(gameId));
		game.setLabel(title);
		game.setPackageName(packageName);
		game.setIconPath(icon);
		game.setUrl(url);
		SerializableUtils.saveObject(game, gameId, mContext);

		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("gameId", gameId);
		intent.putExtra("packageName", packageName);
		// Without an activity nothing is started, though the game record has already been saved.
		if (mActivity != null) {
			intent.setClass(mActivity, GameTabActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 打开攻略页面
	 */
	public void openActivity(String title, String url, String strFullScrean,
			String strIsList, String strCssClass) {

		if (needOpenActivity(url) == false)
			return;

		Intent intent = new Intent();
		intent.putExtra("strategyUrl", url);
		intent.putExtra("title", title);
		intent.putExtra("isList", strIsList);
		// With an activity the guide page opens for result. Otherwise the css class picks the
		// route: exactly "icons icons_player" starts a full-screen activity in a new task, which a
		// non-activity context needs in order to start one. Any other value sends the extras to a
		// floating window.
		if (mActivity != null) {
			intent.setClass(mActivity, GuideDownloadActivity.class);
			mActivity.startActivityForResult(intent, 0);
		} else {
			if ("icons icons_player".equals(strCssClass)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("fullScrean", true);
				intent.setClass(mContext, GuideDownloadActivity.class);
				mContext.startActivity(intent);
			} else {
				// The extras, now carrying "url" as well as "strategyUrl", go to the normal
				// floating window at the id the process monitor task reports, addressed to
				// GameTabWindow with code 0.
				intent.putExtra("url", url);
				int id = GameProcessMonitorTask.getNormalWindowID();
				FloatWindowService.show(GlobalData.sApplication,
						GameNormalWindow.class, id);
				FloatWindowService.sendData(GlobalData.sApplication,
						GameNormalWindow.class, id, 1,
						intent.getExtras(), GameTabWindow.class, 0);
			}
		}
	}

	/**
	 * Makes the same activity-or-floating-window choice as openActivity and passes page and param
	 * untouched; the floating path addresses GameNormalWindow with code 3 instead of
	 * GameTabWindow.
	 */
	public void openNormalActivity(String page, String param) {

		Intent intent = new Intent();
		intent.putExtra("page", page);
		intent.putExtra("param", param);

		if (mActivity != null) {
			intent.setClass(mActivity, GuideNormalActivity.class);
			mActivity.startActivityForResult(intent, 0);
		} else {
			int id = GameProcessMonitorTask.getNormalWindowID();
			FloatWindowService.show(GlobalData.sApplication,
					GameNormalWindow.class, id);
			FloatWindowService.sendData(GlobalData.sApplication,
					GameNormalWindow.class, id, 1,
					intent.getExtras(), GameNormalWindow.class, 3);
		}
	}

	public void checkVersion() {
		BraroZaApi m_braroza = BraroZaApi.getInstance(mActivity);
		m_braroza.checkThirdpartyVersion(GlobalData.gameVersion, true);
	}

	public void setFavData(String json) throws JSONException {

		// Fields come from two sources. The url, title and gameTitle come from the page's JSON,
		// while the game's url, icon and package name come from the record openGameTabActivity
		// serialized under the same appId. Missing JSON keys become empty strings through
		// optString.
		JSONObject objAppInfo = new JSONObject(json);

		String gameId = objAppInfo.optString("appId");

		GameData data = (GameData) SerializableUtils
				.readObject(gameId, mContext);
		String gameUrl = data.getUrl();
		String gameTitle = objAppInfo.optString("gameTitle");
		String gameIcon = data.getIconPath();
		String packageName = data.getPackageName();

		FavData fav = new FavData();
		fav.url = objAppInfo.optString("url");
		fav.title = objAppInfo.optString("title");
		fav.gameId = gameId;
		fav.thumb = gameIcon;

		FavoriteHelper helper = FavoriteHelper.getInstance();
		helper.saveFavData(fav, mContext, gameTitle, gameUrl, packageName);
	}

	public void removeFavData(String gameId, String strategyUrl) {
		FavoriteHelper helper = FavoriteHelper.getInstance();
		helper.removeFavData(gameId, strategyUrl, mContext);
	}

	public boolean hasFavData(String gameId, String url) {

		FavoriteHelper helper = FavoriteHelper.getInstance();
		FavData fav = helper.getFavData(gameId, url, mContext);
		// True when FavoriteHelper finds a favorite for this game id and url pair.
		return fav != null;
	}

	/**
	 * 計算本地緩存 javascript:gc.showCacheSize("2.1M");
	 */
	public void calCacheSize() {
		// Sums the size of the Guide/www/cache folder under the app's files directory. If
		// measuring throws, the stack trace is printed and 0 is formatted and reported, so the
		// page always receives a value.
		String root = MainTaskService.sApplication.getFilesDir().getPath();
		String path = root + "/Guide/www/cache/";
		File file = new File(path);
		long fileSize = 0;
		try {
			fileSize = FileHandler.getFileSize(file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String strFileSize = FileHandler.FormetFileSize(fileSize);
		mWebview.loadUrl("javascript:gc.showCacheSize(\"" + strFileSize
				+ "\");");
	}

	/**
	 * 清理本地緩存
	 */
	public void clearCache() {
		String root = MainTaskService.sApplication.getFilesDir().getPath();
		String path = root + "/Guide/www/cache/";
		// Also clears the download_last_total_size preferences so stored download totals do not
		// outlive the deleted files; commit writes synchronously before the tip appears.
		FileHandler.delAllFile(path);
		MainTaskService.sApplication
				.getSharedPreferences("download_last_total_size",
						Context.MODE_PRIVATE).edit().clear().commit();
		mBaseUi.showTip("成功清除缓存！");
	}

	/**
	 * 显示新手指南
	 */
	public void showUserGuide() {
		Intent i = new Intent(mContext, RookieGuide.class);
		// A plain context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
		if (mActivity == null)
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	/**
	 * 显示应用推荐指南
	 */
	public void showRecommendedApps() {

	}

	/**
	 * 分享功能
	 * 
	 * @param title
	 *            分享的标题
	 * @param content
	 *            分享的内容
	 */
	public void showShare(String title, String content) {
		// Prefers the activity so the share UI opens within it; otherwise it falls back to
		// mContext.
		if (mActivity != null) {
			Logic.openSharedFragment(mActivity, title, content);
		} else {
			Logic.openSharedFragment(mContext, title, content);
		}
	}

	/**
	 * 重载页面
	 */
	public void reload() {
		// Only a GuideDownloadActivity host can reload; any other or null activity makes this a
		// no-op.
		if (mActivity instanceof GuideDownloadActivity) {
			GuideDownloadActivity ac = (GuideDownloadActivity) mActivity;
			ac.reload();
		}
	}

	public void copy(String text) {
		// Uses the older android.text.ClipboardManager, whose setText stores plain text.
		ClipboardManager clipboardManager = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text);
	}

	public void startWeiXin() {
		Logic.markWoDaWX(mContext);
	}

	public void startQQ() {
		Logic.markWoDaQQ(mContext);
	}

	public void setupPopupWindow() {

		Logic.openSelfSetting(mContext);
	}

	/**
	 * 开启/或者关闭手游浮标
	 * 
	 * @return
	 */
	public String getGameBtnFlag() {
		// Returns whatever string was stored, or "on" if none; setGameBtnFlag writes its raw
		// argument without checking it.
		return mContext.getSharedPreferences(FLAG_PREFS_NAME,
				Context.MODE_PRIVATE).getString(FLAG_FLOATVIEW, "on");
	}

	public void setGameBtnFlag(String arg) {
		SharedPreferences sp = mContext.getSharedPreferences(FLAG_PREFS_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(FLAG_FLOATVIEW, arg).commit();
	}

	/**
	 * 获得设置帖子被回复开启还是关闭
	 * 
	 * @return
	 */
	public String getReplyNoticeFlag() {
		return mContext.getSharedPreferences(FLAG_PREFS_NAME,
				Context.MODE_PRIVATE).getString(FLAG_NOTICE, "on");
	}

	/**
	 * 设置帖子被回复开启还是关闭
	 * 
	 * @param arg
	 *            ,值为:on/off
	 */
	public void setReplyNoticeFlag(String arg) {
		SharedPreferences sp = mContext.getSharedPreferences(FLAG_PREFS_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(FLAG_NOTICE, arg).commit();
	}

	public String getNewGameNoticeFlag() {
		// Follows the same pattern as the reply flag, stored under FLAG_NEW_GAME_NOTICE.
		return mContext.getSharedPreferences(FLAG_PREFS_NAME,
				Context.MODE_PRIVATE).getString(FLAG_NEW_GAME_NOTICE, "on");
	}

	public void setNewGameNoticeFlag(String arg) {
		SharedPreferences sp = mContext.getSharedPreferences(FLAG_PREFS_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(FLAG_NEW_GAME_NOTICE, arg).commit();
	}

	private void stopPlay(String src) {
		// Fires jQuery 'ended' on the page's audio elements whose src attribute equals src so page
		// controls reset; src is inserted verbatim into the selector.
		String js = String.format(
				"javascript:$(\"audio[src='%s']\").trigger('ended');", src);
		SystemUtils.d(js);
		mWebview.loadUrl(js);
	}

	/**
	 * Returns the cached player for src, or else creates one with MediaPlayer.create, which
	 * prepares the source synchronously, so uncached loads run in a background task. When creation
	 * fails, null is returned and nothing is cached, so a later call tries again. For example, the
	 * first call for one URL creates and stores a player, and the second returns that same
	 * instance.
	 */
	private synchronized MediaPlayer getPlayer(final String src) {

		MediaPlayer player = null;
		if (playerMap == null) {
			playerMap = new HashMap<String, MediaPlayer>();
		} else if (playerMap.containsKey(src)) {
			player = playerMap.get(src);
			return player;
		}

		Uri uri = Uri.parse(src);
		player = MediaPlayer.create(mContext, uri);

		if (player == null) {
			player = null;
		} else {
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@SuppressLint("DefaultLocale")
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Reports the duration in whole seconds through integer division, so 83500 ms
					// gives 83, then fires canplaythrough.
					int duration = mp.getDuration() / 1000;
					String js = String
							.format(
									"javascript:$(\"audio[src='%s']\").attr('duration', %d).trigger('canplaythrough');",
									src, duration);
					SystemUtils.d(js);
					mWebview.loadUrl(js);
				}
			});
			// When playback finishes the page is told through stopPlay, and the player stays
			// cached for replay.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay(src);
				}
			});
			playerMap.put(src, player);
		}

		return player;
	}

	/**
	 * The loading task in flight, kept so pauseAudio and onPause can cancel it; only the latest
	 * task is held.
	 */
	AsyncTask<Void, Void, MediaPlayer> curTask;

	public void playAudio(final String src) {
		// An uncached src is loaded on a background thread, while a cached one starts at once on
		// the calling thread.
		if (playerMap == null || !playerMap.containsKey(src)) {
			curTask = new AsyncTask<Void, Void, MediaPlayer>() {

				@Override
				protected MediaPlayer doInBackground(Void... params) {
					return getPlayer(src);
				}

				// On the UI thread, and only if no pause cancelled the task while the player loaded.
				@Override
				protected void onPostExecute(MediaPlayer player) {
					if (player != null) {
						player.start();
					} else {
						// A null player with no network shows the offline tip and resets the
						// page's audio control; with a network, a null player leads to no action.
						String networkType = Tool.getNetWorkType();
						if ("none".equals(networkType)) {
							String msg = mContext.getResources().getString(
									R.string.braroza_woda_string_without_network);
							mBaseUi.showTip(msg);
							stopPlay(src);
						}
					}
				}

			};
			curTask.execute();
		} else {
			MediaPlayer player = getPlayer(src);
			if (player != null) {
				player.start();
			}
		}
	}

	public void pauseAudio(String src) {
		// Cancels any pending load, rewinds the cached player for src to the start and tells the
		// page through a 'pause' event; a src with no player still gets the event.
		if (curTask != null) {
			curTask.cancel(true);
			curTask = null;
		}
		if (playerMap != null) {

			MediaPlayer player = playerMap.get(src);
			if (player != null) {
				player.pause();
				player.seekTo(0);
			}
		}
		String js = String.format(
				"javascript:$(\"audio[src='%s']\").trigger('pause');", src);
		SystemUtils.d(js);
		mWebview.loadUrl(js);
	}

	@Override
	public void onPause() {
		if (curTask != null) {
			curTask.cancel(true);
			curTask = null;
		}
		if (playerMap != null) {
			// Rewinds every cached player, then fires pause on all audio elements with a src; the
			// event is sent only when the map exists.
			Set<Map.Entry<String, MediaPlayer>> entery = playerMap.entrySet();
			Iterator<Map.Entry<String, MediaPlayer>> iter = entery.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, MediaPlayer> obj = iter.next();
				obj.getValue().pause();
				obj.getValue().seekTo(0);
			}
			String js = "javascript:$(\"audio[src]\").trigger('pause');";
			SystemUtils.d(js);
			mWebview.loadUrl(js);
		}
	}

	@Override
	public void onDestroy() {
		// Releases every cached player, but the entries remain in the map.
		if (playerMap != null) {
			Set<Map.Entry<String, MediaPlayer>> entery = playerMap.entrySet();
			Iterator<Map.Entry<String, MediaPlayer>> iter = entery.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, MediaPlayer> obj = iter.next();
				obj.getValue().release();
			}
		}
	}

	public static int subwindow_flag = 0;

}
