package com.bravano.findarsdk.constants;

/**
 * 常量
 */
public class FARConstants {

	// ---------------------Activity统一请求码---------------------

    /**
     * 分享
     */
    public static final int REQUEST_CODE_SHARE = 1;
    /**
     * WebView
     */
    public static final int REQUEST_CODE_WEBVIEW = 4;
    /**
     * 视频详情
     */
    public static final int REQUEST_CODE_VIDEO_DETAIL = 5;
    
    /**
     * 历史列表
     */
    public static final int REQUEST_CODE_HISTORY_FRAGMENT = 6;
    /**
     * tutorial页面
     */
    public static final int REQUEST_CODE_TUTORIAL = 7;
	
	// ------------------------版本-----------------------
    
	public static final String APP_VERSION = "version=810";
	
	// ------------------------------------网络------------------------------------------
	/**
	 * 网路连接超时 时间:
	 */
	public static final int CONNECT_TIMEOUT = 5000;

	/**
	 * 网络读取数据超时 时间:
	 */
	public static final int READ_TIMEOUT = 5000;

	// ---------------------------------------动画时间--------------------------------------
	/**
	 * 时间:
	 */
	public static final int DURATION_100 = 100;
	
	/**
	 * 时间:
	 */
	public static final int DURATION_500 = 500;
	
	/**
	 * 时间:
	 */
	public static final int DURATION_1000 = 1000;

	/**
	 * 时间:
	 */
	public static final int DURATION_2000 = 2000;

	/**
	 * 时间:
	 */
	public static final int DURATION_3000 = 3000;
	
	/**
	 * 时间:
	 */
	public static final int DURATION_4000 = 4000;
	
	/**
	 * 时间:
	 */
	public static final int DURATION_5000 = 5000;

	// ---------------------线程Hander--------------------------

	/**
	 * 保存快照
	 */
	public static final int SAVE_SNAOSHOT = 4;
	/**
	 * 隐藏扫描状态栏
	 */
	public static final int HIDE_SCANING_STATUS_BAR = 1;

	/**
	 * 显示扫描状态栏
	 */
	public static final int SHOW_SCANNING_STATUS_BAR = 0;
	/**
	 * 显示扫描结束状态栏
	 */
	public static final int SHOW_SCAN_END_STATUS_BAR = 2;
	/**
	 * 扫描开始
	 */
	public static final int SCAN_START_MESSAGE = 3;

	/**
	 * 加载图片
	 */
	public static final int LOAD_GIF = 10;

	/**
	 * 加载图片失败
	 */
	public static final int LOAD_GIF_ERROR = 11;

	/**
	 * 快照后返回
	 */
	public static final int SNAPSHOT_GIF_UI_FINISH = 12;

	// --------------------App状态--------------------------------
	/**
	 * Splash页
	 */
	public static final int APP_STATE_SPLASH = 1;

	/**
	 * 扫描
	 */
	public static final int APP_STATE_SCAN = 2;

	/**
	 * 扫描中
	 */
	public static final int APP_STATE_SCANNING = 3;

	/**
	 * 已扫描
	 */
	public static final int APP_STATE_SCANED = 4;

	/**
	 * 加载中
	 */
	public static final int APP_STATE_LOADING = 5;

	/**
	 * 点识别AR
	 */
	public static final int APP_STATE_CONTENT = 6;

	/**
	 * 创建快照
	 */
	public static final int APP_STATE_CREATE_SNAPSHOT = 7;

	/**
	 * 保存快照
	 */
	public static final int APP_STATE_SAVE_SNAPSHOT = 8;

	/**
	 * 创建录像
	 */
	public static final int APP_STATE_CREATE_RECORDER = 9;

	// --------------------------类型-----------------------

	/**
	 * 文字
	 */
	public static final String ARO_TEXT = "1";

	/**
	 * 图片(静止)
	 */
	public static final String ARO_IMAGE = "4";

	/**
	 * 音频
	 */
	public static final String ARO_SOUND = "5";

	/**
	 * ARO 视频
	 */
	public static final String ARO_VIDEO = "100";

	/**
	 * 动图
	 */
	public static final String ARO_GIF = "8";

	/**
	 * 3D像(动态)
	 */
	public static final String ARO_DYNAMIC_3D = "3";

	/**
	 * 3D像(静态)
	 */
	public static final String ARO_STATIC_3D = "6";

	/**
	 * SNS消息类型AR
	 */
	public static final String SNS_MESSAGE = "SNS_MESSAGE";

	/**
	 * link类型
	 */
	public static final String ARO_LINK = "ARO_LINK";

	/**
	 * ARO为空
	 */
	public static final String ARO_NONE = "";

	/**
	 * web link 类型 buy.link
	 */
	public static final String ARO_WEB_LINK = "9";

	// ---------------------------特定常量---------------------
	/**
	 * 摇一摇跳转ID
	 */
	public static final String LINK_ADDRESS = "link_address";

	/**
	 * 摇一摇跳转地址
	 */
	public static final String CURRENT_NEWS_URL = "current_news_url";

	/**
	 * 详情缩略图
	 */
	public static final String NEWS_IMAGE = "detail_thumbview";

	/**
	 * 是否用浏览器打开网站
	 */
	public static final String IS_OPEN_LINK_BY_BROWSER = "1";

	/**
	 * 是否用WebView网站
	 */
	public static final String IS_OPEN_LINK_BY_WEBVIEW = "0";

	/**
	 * 日期时间格式
	 */
	public static final String YMDHMS = "yyyy/MM/dd HH:mm:ss";

	// --------------------------------字符-----------------------------
	public static final String DOUBLE_BYTE_SPACE = "\u3000";
	/**
	 * 本机屏幕宽度
	 */
	public static int SCREEN_WIDTH = 0;
	/**
	 * 本机屏幕高度
	 */
	public static int SCREEN_HEIGHT = 0;

	/**
	 * detail图片的scale
	 */
	public static final float DETAIL_SCALE = 0.75f;

}
