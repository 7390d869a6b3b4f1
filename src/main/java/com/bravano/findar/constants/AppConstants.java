/*
 * Shared constants: keys for intent extras and stored settings, string codes for content types and
 * on/off flags, request and result codes for activities, and timeouts. All are final except the
 * two screen-size fields, which the application's startup code writes once and other code reads.
 * Most flags are strings such as "0" and "1" rather than booleans, so compare them with equals and
 * not ==.
 */
package com.bravano.findar.constants;

public class AppConstants {

    /**
     * Zero until AppApplication.initScreen fills them at startup; code that runs earlier, or
     * divides by them, sees zero.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    public final static int RECORD_AUDIO_TIME = 30000;
    public final static int APP_CUSTOM_STATE_PREVIEW = 9003;

    /**
     * Holds key and value together as one key=value string, unlike the bare keys around it.
     */
    public final static String APP_VERSION = "version=810";
    public final static String LANGUAGE = "activity_language";
    public final static String LANGUAGECOUNTRY = "languagecountry";
    public final static String VERSION_NAME = "versionName";
    public final static String ALLOW_SEND_PUSH = "1";
    public final static String NOT_SEND_PUSH = "0";
    public final static String ALL_PUSH_SEND_FLAG = "all_push_send_flag";
    public final static String DEVICE_ID = "DEVICE_ID";
    public final static String SEX = "sex";
    public final static String BIRTH = "birth";
    public final static String ADDRESS = "address";
    /**
     * The stored text differs from the constant's name; renaming the constant is harmless, but
     * changing the string would stop it matching any value already saved under the old text.
     */
    public final static String IS_FIRST_INSTALL = "isFirsetOpen";
    public final static String IS_SHOW_INSTRUCTION = "isToInstruction";
    public final static String IS_IMAGE_FILE_EXISTS = "IS_IMAGE_FILE_EXISTS";
    public final static String IS_FROMSCANINFO = "IS_FROMSCANINFO";
    public final static String IS_SHOWN_CONTENT_TUTORIAL_KEY = "IS_SHOWN_CONTENT_TUTORIAL_KEY";

    public final static String IS_FROM_NOTIFIC = "isFromNotific";
    /**
     * Content type codes kept as strings, each distinct; BaseDao deletes old rows whose integer
     * aro_type equals the ARO_IMAGE code, so the two must stay in step.
     */
    public final static String ARO_DYNAMIC_3D = "3";
    public final static String ARO_IMAGE = "4";
    public final static String ARO_GIF = "8";
    public final static String ARO_STATIC_3D = "6";
    public final static String ARO_SOUND = "5";
    public final static String ARO_VIDEO = "100";
    public final static String ARO_WEB_LINK = "9";

    public final static String ARO_TEXT = "1";
    /**
     * Each on/off pair here and below uses "1" for on and "0" for off, the same digits as
     * ALLOW_SEND_PUSH and NOT_SEND_PUSH.
     */
    public final static String BOWNOW_DISABLE = "0";
    public final static String BOWNOW_ENABLE = "1";
    public final static String STANLLY_DISABLE = "0";
    public final static String STANLLY_ENABLE = "1";

    /**
     * Extra keys for passing an ARO id and a password between screens; the sending and receiving
     * screens must use the same constant.
     */
    public final static String INTENT_AROID = "aroid";
    public final static String INTENT_PASSWORD = "password";

    public final static String ARO_INFO = "aro_info";
    public final static String ARO_NONE = "";


    public final static String ARO_ID = "ARO_ID";
    public final static String ARO_NAME = "ARO_NAME";
    public final static String ARO_LINK = "ARO_LINK";
    public final static String ARO_SHARE_FLAG = "ARO_SHARE_FLAG";


    public final static String FILE_URL = "FILE_URL";
    public final static String FILE_PATH = "FILE_PATH";
    public final static String DURATION_TIME = "DURATION_TIME";
    public final static String EXTRA_RECORD_VIDEO_FILES = "RECORD_VIDEO_FILES";
    public final static String EXTRA_SNAPSHOT_FILES = "SNAPSHOT_FILES";
    public final static String EXTRA_RECORD_VIDEO_POSITION = "RECORD_VIDEO_POSITION";
    public final static String EXTRA_SNAPSHOT_POSITION = "EXTRA_SNAPSHOT_POSITION";

    public final static String PUSH_ID = "PUSH_ID";
    // push消息是否已阅读
    public final static String PUSH_NOT_READ = "0";
    public final static String PUSH_IS_READ = "1";
    public final static String HAVE_NEW_PUSH = "haveNewPush";
    public final static String UNREAD_COUNT = "unread_count";

    public final static String PROVINCE = "province";
    public final static String CITY = "city";
    public final static String COUNTRY = "country";
    public final static String BRIGHTNESS = "brightness";
    public final static String WEB_GPS_ON = "1";
    public final static String WEB_GPS_OFF = "0";
    public final static String NEWS_IMAGE = "detail_thumbview";
    public final static String IMAGE = "image";
    public final static String VIDEO = "video";

    public final static String FROM_ACTIVITY = "FROM_ACTIVITY";

    /**
     * File names rather than setting keys; changing them makes the app stop finding files written
     * under the old names.
     */
    public final static String DEVICE_ID_FILE_NAME = "cocoar2deviceID";
    public final static String TOKEN_FILE_NAME = "cocoar2_token";

    public final static String CHANGE_DB_URL = "change_db_url"; //重新下载数据库压缩包的url
    public final static String IS_CHANGE_DB = "isChangeDB"; //是否修改过数据标志位
    public final static String CURRENT_NEWS_URL = "current_news_url"; //备份生效数据库的url

    public final static String SCAN_ACTIVITY = "scanActivity";
    public final static String HISTORY_ACTIVITY = "historyActivity";
    public final static String HISTORY_FILTER = "history_filter";

    /**
     * Defaults kept apart from the real choices: "9" equals neither MALE nor FEMALE.
     */
    public final static String SEX_DEFAULT = "9";
    public final static String MALE = "0";
    public final static String FEMALE = "1";
    public final static String BIRTH_DEFAULT = "9999";

    /**
     * Request codes 1 to 12 are unique, so onActivityResult can tell which screen returned; a new
     * one should take the next free number.
     */
    public final static int REQUEST_CODE_SHARE = 1;
    public final static int REQUEST_CODE_IMAGE_DETAIL = 2;
    public final static int REQUEST_CODE_IMAGE_FULL_SCREEN = 3;
    public final static int REQUEST_CODE_WEBVIEW = 4;
    public final static int REQUEST_CODE_VIDEO_DETAIL = 5;
    public final static int REQUEST_CODE_HISTORY_FRAGMENT = 6;
    public final static int REQUEST_CODE_TUTORIAL = 7;
    public final static int REQUEST_CODE_ACTIBOOK = 8;
    public final static int REQUEST_CODE_HISTORY = 9;
    public final static int REQUEST_CODE_GOOGLEPLAY = 10;
    public final static int REQUEST_CODE_CONTENT_PUSH_LIST = 11;
    public final static int REQUEST_CODE_PUSH_DETAIL = 12;


    /**
     * Result codes start at 101, so none equals a request code or the platform's RESULT_OK (-1)
     * and RESULT_CANCELED (0).
     */
    public final static int RESULT_CODE_FINISH_HISTORYFRAGMENT = 101;
    public final static int RESULT_CODE_FINISH_IMAGE_DETAIL = 102;
    public final static int RESULT_CODE_FINISH_CONTENT_PUSH_LIST = 103;
    public final static int RESULT_CODE_FINISH_PUSH_LIST = 104;
    public final static int RESULT_CODE_FROM_CONTENT_PUSH_LIST = 105;
    public final static int RESULT_CODE_SNAPSHOT_LIST = 106;
    public final static int RESULT_CODE_RECORD_VIDEO = 107;

    public final static String MEDIA_PATH = "media_path";

    public final static String IS_OPEN_BY_LAND = "IS_OPEN_BY_LAND";

    // 内容推送活动
    public final static String PUSH_LIST_ACTIVITY = "pushListActivity";
    public final static String CONTENT_PUSH_LIST_ACTIVITY = "contentPushListActivity";

    // ar重定向
    public final static String DIRECT_LINK_ACTIVITY = "DirectLinkActivity";

    // 使用说明
    public final static String USERINFO_INSTRUCTION_ACTIVITY = "UserInfoInstructionActivity";

    // activity传值
    public final static String REQUESTED_ORIENTATION = "requested_orientation";
    public final static String IS_VIDEO_PLAYING = "is_video_playing";
    public final static String USERINFO = "userinfo";

    public final static String LINK_ADDRESS = "link_address";
    public final static String IS_DELETE = "1";
    public final static String IS_SAVE_HISTORY_ENABLE = "1";
    public final static String IS_SAVE_HISTORY_DISABLE = "0";
    public final static String IS_OPEN_LINK_BY_BROWSER = "1";
    public final static String IS_OPEN_LINK_BY_WEBVIEW = "0";

    //网络链接超时时间
    public final static int CONECTION_TIMEOUT = 5000;

    public final static String LOACTION_CODE = "loaction_code";
    public final static String NOTIFICATION = "Notification";
    public final static String SNS_MESSAGE = "SNS_MESSAGE";
    public final static String LINK_MESSAGE = "LINK_MESSAGE";
    public final static String DATABASE = "database";

    public final static String MOBILE_GPS = "mobile_gps";
    public final static String NOTIFICATION_NUM = "notification_num";


    public final static String ARO_JSON = "aro_json";

    // 国际化
    public final static String YMDHMS = "yyyy/MM/dd HH:mm:ss";
    /**
     * U+3000, the full-width ideographic space, as wide as one CJK character.
     */
    public final static String DOUBLE_BYTE_SPACE = "\u3000";

    // 打开链接模式
    public final static String OPEN_LINK_MODE = "OPEN_LINK_MODE";

    //选择的时间
    public final static String SELECTTIME = "selectTime";

    //年度选择器的最小值
    public final static int YEAR_SELECT_MIN_VALUE = 1930;

    //快照
    public final static String SNAPSHOT = "SNAPSHOT";
    public final static String SNAOSHOT_NAME = "SNAOSHOT_NAME";
    public final static String IS_ARO_IMAGE_SHARE = "IS_ARO_IMAGE_SHARE";
    public final static String IS_ARO_FILE_EXISTS = "IS_ARO_FILE_EXISTS";
    public final static String CURRENT_POSITON = "current_positon";

    //连接超时时间
    public final static int CONNECT_TIMEOUT = 5000;

    //读取超时时间
    public final static int READ_TIMEOUT =5000;

    //Socket超时时间
    public final static int SO_TIMEOUT = 5000;
    public final static int DURATION_3000 = 3000;
    public final static float DETAIL_SCALE = 0.75f;


    public final static String IN_PUBLIC_DATE = "2";
    public final static String OUT_PUBLIC_DATE = "3";

}
