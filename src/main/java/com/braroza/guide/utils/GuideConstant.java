/*
 * Holds string constants: action names grouped into system events and business events, plus a
 * shared-preferences file name and key. Every ACTION_ value is spelled exactly like its constant's
 * name, while the two SP_ values are short lowercase strings.
 */
package com.braroza.guide.utils;

/**
 * Only static final String fields; the class has no methods and no state.
 */
public class GuideConstant {
    /*********************************************************************************
     * use for System, not for business
     */
    // first boot up
    public static final String ACTION_FIRST_BOOTUP = "ACTION_FIRST_BOOTUP";
    // 首次进入首页的时间
    public static final String ACTION_FIRST_HOMEPAGE_LOADED = "ACTION_FIRST_HOMEPAGE_LOADED";
    // 首次结束欢迎页
    public static final String ACTION_FIRST_FINISH_WELCOME = "ACTION_FIRST_FINISH_WELCOME";
    // 首次结束启动页
    public static final String ACTION_FIRST_FINISH_SPLASH = "ACTION_FIRST_FINISH_SPLASH";
    // 切屏速度提升的悬浮窗出现
    public static final String ACTION_FLOATVIEW_SHOW = "ACTION_FLOATVIEW_SHOW";
    // 切屏速度提升的悬浮窗点击
    public static final String ACTION_FLOATVIEW_CLICK = "ACTION_FLOATVIEW_CLICK";
    // 切屏速度提升窗出现
    public static final String ACTION_SPEEDWINDOW_SHOW = "ACTION_SPEEDWINDOW_SHOW";
    // 快捷方式被启动
    public static final String ACTION_SHORT_CUT = "ACTION_SHORT_CUT";
    // 设备root验证
    public static final String ACTION_DEVICE_ROOT = "ACTION_DEVICE_ROOT";
    /**
     * Grouped with ACTION_DEVICE_ROOT under the device root check above.
     */
    public static final String ACTION_DEVICE_UNROOT = "ACTION_DEVICE_UNROOT";
    // 用户攻略下载事件
    public static final String ACTION_DOWNLOAD_STRATEGY_BEGIN = "ACTION_DOWNLOAD_STRATEGY_BEGIN";
    /**
     * Completion counterpart of ACTION_DOWNLOAD_STRATEGY_BEGIN.
     */
    public static final String ACTION_DOWNLOAD_STRATEGY_COMPLETE = "ACTION_DOWNLOAD_STRATEGY_COMPLETE";
    // 用户更新包下载事件
    public static final String ACTION_DOWNLOAD_UPDATE_PACKAGE_BEGIN = "ACTION_DOWNLOAD_UPDATE_PACKAGE_BEGIN";
    /**
     * Completion counterpart of ACTION_DOWNLOAD_UPDATE_PACKAGE_BEGIN.
     */
    public static final String ACTION_DOWNLOAD_UPDATE_PACKAGE_COMPLETE = "ACTION_DOWNLOAD_UPDATE_PACKAGE_COMPLETE";
    //判断App是否root
    public static final String ACTION_APP_ROOT = "ACTION_APP_ROOT";
    /**
     * Grouped with ACTION_APP_ROOT under the app root check above.
     */
    public static final String ACTION_APP_UNROOT = "ACTION_APP_UNROOT";

    /*********************************************************************************
     * use for business
     */
    // 搜索点击游戏详情
    public static final String ACTION_SEARCH_GAME_PAGE = "ACTION_SEARCH_GAME_PAGE";
    // 搜索点击攻略/直播/视频/回顾
    public static final String ACTION_SEARCH_GAME_TREK = "ACTION_SEARCH_GAME_TREK";
    // 下载游戏成功
    public static final String ACTION_DOWNLOAD_GAME = "ACTION_DOWNLOAD_GAME";
    // 下载攻略成功
    public static final String ACTION_DOWNLOAD_TREK = "ACTION_DOWNLOAD_TREK";
    // 分享成功
    public static final String ACTION_SHARE = "ACTION_SHARE";

	/*SP文件名及键名常量*/

    public static final String SP_FIRST_BOOTUP = "first_boot";

    /**
     * Key name inside the preference file named by SP_FIRST_BOOTUP.
     */
    public static final String SP_KEY_FIRST_BOOTUP = "key_first_boot";
    // 攻略折叠召唤键
    public static final String ACTION_MENU_STRATEGY_CLICK = "ACTION_MENU_STRATEGY_CLICK";
    // 切屏速度悬浮导航
    public static final String ACTION_MENU_SPEED_CLICK = "ACTION_MENU_SPEED_CLICK";
}
