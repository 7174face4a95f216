/*
 * Holds integer constants that name network tasks, grouped by feature area in blocks of ten.
 * Account tasks use 1 to 13, forum tasks 21 to 35, app shop tasks 41 to 53, avatar tasks 61 to 63,
 * friend info 70, resource change 80, friends 90 to 91, and blacklist 100 to 101. Nested holders
 * add result status codes, a task type and HTTP method names.
 */
package com.braroza.service;

public class TaskID {

	/** 网络相关任务标号 */
	/**
	 * 检查用户是否需要登录
	 */
	public static final int ID_CHECK_LOGIN = 1;

	/**
	 * 用户登录
	 */
	public static final int ID_LOGIN = 2;   

	/**
	 * 创建访客帐号
	 */
	public static final int ID_VISITOR_LOGIN = 3;   

	/**
	 * 账户配置同步
	 */
	public static final int ID_GET_ACCOUNT_CONFIG = 13;
	
	/**
     * 获取账号信息
     */
    public static final int ID_GET_ACCOUNT_INFO = 12;
    
    /**
     * Part of the account block 11 to 13, which is declared out of numeric order.
     */
    public static final int ID_USER_MYSELF_INFO = 11;

	/**
	 * <p>
	 * 此类中的常量用于表示任务处理所返回的状态信息
	 * </p>
	 * 
	 * <pre>
	 * SUCCEED    任务处理成功
	 * FAILD      任务处理失败
	 * CANCEL     用户取消任务处理
	 * </pre>
	 */
	public class ResultType {

		/**
		 * Status codes lie in the tens of thousands, so they never overlap the task ids below 200.
		 */
		public static final int SUCCEED = 10000;

		public static final int FAILD = 11000;

		public static final int CANCEL = 12000;

	}

	/**
	 * <p>
	 * 任务类型
	 * </p>
	 * 
	 */
	public class TaskType {
		/**
		 * 20000 lies outside both the task id range and the status code values.
		 */
		public static final int TYPE_KALA = 20000;
	}

	/** 
	 * <p>
	 * 网络请求方式
	 * </p>
	 * 
	 *  */
	public class HttpMethod {
		/** get请求 */
		public static final String GET = "get";
		/** post请求 */
		public static final String POST = "post";
		
	}

    /**
	 * 获取BBS列表
	 */
    public static final int ID_BBS_LIST = 21;
    
    /**
	 * 获取BBS详情
	 */
    public static final int ID_BBS_DETAIL = 22;  
    
    /**
	 * 获取BBS回复列表
	 */
    public static final int ID_BBS_REPLY_LIST = 23;
    
    /**
	 * 创建BBS
	 */
    public static final int ID_BBS_CREATE = 24;    
    
    /**
	 * 创建BBS回复
	 */
    public static final int ID_BBS_REPLY_CREATE = 25;
    
    /**
	 * 查看是否有新帖子
	 */
    public static final int ID_BBS_CHECK_NEWPOST = 26;
    
    /**
	 * 通过ids获取BBS
	 */
    public static final int ID_BBS_GET_BBS_BY_IDS = 27;
    
    /**
	 * 删除回复
	 */
    public static final int ID_BBS_DELETE_REPLY = 28;

    /**
	 * 检查权限
	 */
    public static final int ID_BBS_CHECK_PERMISSION = 29;
    
    /**
	 * 取消封禁用户
	 */
    public static final int ID_BBS_CANCEL_FORBIDDEN_USER = 30;
    
    /**
	 * 封禁用户
	 */
    public static final int ID_BBS_FORBIDDEN_USER = 31;
    
    /**
	 * 删除帖子
	 */
    public static final int ID_BBS_DELETE_BBS = 32;
    
    /**
	 * 置顶帖子
	 */
    public static final int ID_BBS_STICK_BBS = 33;
    
    /**
	 * 取消置顶帖子
	 */
    public static final int ID_BBS_UNSTICK_BBS = 34;
    
    /**
	 * 刷新新帖子状态
	 */
    public static final int ID_BBS_REFRESH_NEWPOST = 35;
    
	/**
	 * 获取应用列表
	 */
	public static final int ID_SHOP_APP_LIST = 41;
	/**
	 * 获取应用详情
	 */
	public static final int ID_SHOP_APP_INFO = 42;
	/**
	 * 我下载的应用
	 */
	public static final int ID_SHOP_MY_APP_LIST = 43;
	/**
	 * 检查新版本
	 */
	public static final int ID_CHECK_VERSION = 44;

	/**
	 * 搜索应用
	 */
	public static final int ID_SEARCH_APP = 45;
    /**
	 * 我经常去的应用
	 */
	public static final int ID_MY_OFTEN_PLAY_APP = 51;

	/**
	 * 添加经常去的应用
	 */
	public static final int ID_ADD_MY_OFTEN_PLAY_APP = 52;
	
	/**
	 * 收藏我的游戏
	 */
	public static final int ID_ADD_MY_GAME = 53;
	/**
	 * Friend add and delete use 90 and 91, while friend info uses 70 in its own block.
	 */
	public static final int ID_ADD_FRIEND = 90;
	public static final int ID_DELETE_FRIEND = 91;
	public static final int ID_GET_FRIEND_INFO = 70;

	/**
	 * Avatar tasks use 61 to 63, declared here out of order.
	 */
	public static final int ID_EQUIP_MY_AVATARS = 63;
	/**
	 * 获取资源
	 */
	public static final int ID_GET_AVATAR =61 ;
	public static final int ID_GET_MY_AVATAR_WORE = 62;
	/**
	 * 黑名单
	 */
	public static final int ID_ADD_BLACK_LIST = 100;
	/**
	 * The blacklist pair uses the 100 block, the highest task ids in this class.
	 */
	public static final int ID_REMOVE_BLACK_LIST = 101;
	
	// 获取更换资源
	public static final int ID_GET_GET_CHANGE_RESOURCE = 80;
}
