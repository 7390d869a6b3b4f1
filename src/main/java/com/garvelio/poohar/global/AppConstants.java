/*
 * Holds the app's shared constants: string keys for stored and passed values, numeric codes for
 * app states, status-bar messages, activity request and result exchanges and render steps, flag
 * strings of "1" and "0", HTTP timeouts, and storage directory paths. Nearly every value is a
 * compile-time constant that the compiler copies into the code that uses it. ROOT_DIR,
 * SNAPSHOT_DIR and ARO_DIR are different: they are built once, when the class is first
 * initialized, from StorageUtil.getSDPath(). A later change in that path is therefore not picked
 * up.
 */
package com.garvelio.poohar.global;

import com.garvelio.poohar.util.StorageUtil;

import java.io.File;

/**
 * Application Contants
 */
public class AppConstants {

    public static final String SNAPSHOT = "SNAPSHOT";

    /**
     * HTTP Constants
     */
    public final static int SO_TIMEOUT = 5000;
    /**
     * This value is in milliseconds, because LocationTracker passes it to
     * HttpURLConnection.setConnectTimeout. A geocoding request that cannot connect within five
     * seconds fails with an IOException.
     */
    public final static int CONNECT_TIMEOUT = 5000;
    /**
     * LocationTracker passes this to setReadTimeout on the same request, so each blocking read of
     * the response may wait up to five seconds. It does not cap the total download time.
     */
    public final static int READ_TIMEOUT = 5000;
    public final static int CONECTION_TIMEOUT = 5000;

    public static final int HIDE_SCANING_STATUS_BAR = 1;

    // Snapshot edit flag
    public static final int VIDEO_PAUSED_NONE = 0;
    /**
     * Each pause cause has its own value from 1 to 4, with VIDEO_PAUSED_NONE at 0, so one stored
     * int names exactly one cause.
     */
    public static final int VIDEO_PAUSED_BY_MANUAL = 1;
    public static final int VIDEO_PAUSED_BY_CREATE_SNAPSHOT_WHEN_PLAYING = 2;
    public static final int VIDEO_PAUSED_BY_CREATE_SNAPSHOT_WHEN_PAUSED = 3;
    public static final int VIDEO_PAUSED_WHEN_SCREEN_SHOT_FINISH = 4;

    public static final String MEDIA_PATH = "media_path";
    public static final String DURATION_TIME = "DURATION_TIME";
    public static final String CURRENT_POSITON = "current_positon";
    public static final String CURRENT_NEWS_URL = "current_news_url";

    public static final String APP_VERSION = "version=802";

    // app states
    public static final int APP_STATE_SPLASH = 1;
    /**
     * App states run from 1 to 8 in the order of the user flow, from APP_STATE_SPLASH to
     * APP_STATE_SAVE_SNAPSHOT. No two share a value, so a single int can hold the current state.
     */
    public static final int APP_STATE_SCAN = 2;
    public static final int APP_STATE_SCANNING = 3;
    public static final int APP_STATE_SCANED = 4;
    public static final int APP_STATE_LOADING = 5;
    public static final int APP_STATE_CONTENT = 6;
    public static final int APP_STATE_CREATE_SNAPSHOT = 7;
    public static final int APP_STATE_SAVE_SNAPSHOT = 8;

    public static final String ARO_INFO = "aro_info";
    public static final String ARO_JSON = "aro_json";

    public static final String ARO_ID = "ARO_ID";
    public static final String ARO_NAME = "ARO_NAME";
    public static final String ARO_LINK = "ARO_LINK";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String PUSH_ID = "PUSH_ID";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String FILE_URL = "FILE_URL";
    public static final String ARO_SHARE_FLAG = "ARO_SHARE_FLAG";

    public static final String SNAOSHOT_NAME = "SNAOSHOT_NAME";

    public static final String SNS_MESSAGE = "SNS_MESSAGE";
    public static final String FROM_ACTIVITY = "FROM_ACTIVITY";
    public static final String OPEN_LINK_MODE = "OPEN_LINK_MODE";
    public static final String LINK_MESSAGE = "LINK_MESSAGE";
    public static final String IS_VIDEO_PLAYING = "is_video_playing";

    public static final String USERINFO = "userinfo";
    /**
     * These flags are the strings "1" and "0", not numbers or booleans. Checks must compare them
     * with equals() against these constants, and the same "1" means different things under
     * different keys.
     */
    public static final String WEB_GPS_ON = "1";
    public static final String WEB_GPS_OFF = "0";
    public static final String MOBILE_GPS = "mobile_gps";
    public static final String PUSH_IS_READ = "1";
    public static final String PUSH_NOT_READ = "0";

    public static final String SEX = "sex";
    public static final String BIRTH = "birth";
    public static final String MALE = "0";
    public static final String FEMALE = "1";
    /**
     * This is a SimpleDateFormat pattern with slashes between the date parts and a 24-hour clock
     * (HH), seconds included.
     */
    public static final String YMDHMS = "yyyy/MM/dd HH:mm:ss";
    public static final int YEAR_SELECT_MIN_VALUE = 1930;

    public static final String IS_OPEN_LINK_BY_WEBVIEW = "0";
    public static final String IS_OPEN_LINK_BY_BROWSER = "1";

    /**
     * Request codes run from 0x01 to 0x0C (1 to 12). The result codes below run from 0x65 to 0x69
     * (101 to 105), so the two ranges cannot be confused with each other.
     */
    public static final int REQUEST_CODE_SHARE = 0x01;
    public static final int REQUEST_CODE_IMAGE_DETAIL = 0x02;
    public static final int REQUEST_CODE_IMAGE_FULL_SCREEN = 0x03;
    public static final int REQUEST_CODE_WEBVIEW = 0x04;
    public static final int REQUEST_CODE_VIDEO_DETAIL = 0x05;
    public static final int REQUEST_CODE_HISTORY_FRAGMENT = 0x06;
    public static final int REQUEST_CODE_TUTORIAL = 0x07;
    public static final int REQUEST_CODE_ACTIBOOK = 0x08;
    public static final int REQUEST_CODE_HISTORY = 0x09;
    public static final int REQUEST_CODE_GOOGLEPLAY = 0x0A;
    public static final int REQUEST_CODE_CONTENT_PUSH_LIST = 0x0B;
    public static final int REQUEST_CODE_PUSH_DETAIL = 0x0C;


    public static final int RESULT_CODE_FINISH_HISTORYFRAGMENT = 0x65;
    public static final int RESULT_CODE_FINISH_IMAGE_DETAIL = 0x66;
    public static final int RESULT_CODE_FINISH_CONTENT_PUSH_LIST = 0x67;
    public static final int RESULT_CODE_FINISH_PUSH_LIST = 0x68;
    public static final int RESULT_CODE_FROM_CONTENT_PUSH_LIST = 0x69;

    public static final String HISTORY_FILTER = "history_filter";
    public static final String HISTORY_REMAIN = "history_remain";
    public static final String HISTORY_NOT_REMAIN = "history_not_remain";
    public static final String HISTORY_ALL = "history_all";

    public static final String UNREAD_COUNT = "unread_count";
    public static final String HAVE_NEW_PUSH = "haveNewPush";

    // send push flag
    public static final String ALL_PUSH_SEND_FLAG = "all_push_send_flag";
    public static final String ALLOW_SEND_PUSH = "1";
    public static final String NOT_SEND_PUSH = "0";

    public static final String IS_ARO_IMAGE_SHARE = "IS_ARO_IMAGE_SHARE";

    public static final String NEWS_IMAGE = "detail_thumbview";

    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String ADDRESS = "address";
    public static final String NOTIFICATION = "Notification";
    public static final String REQUESTED_ORIENTATION = "requested_orientation";
    public static final String IS_OPEN_BY_LAND = "IS_OPEN_BY_LAND";

    public static final String SCAN_ACTIVITY = "scanActivity";
    public static final String PUSH_LIST_ACTIVITY = "pushListActivity";
    public static final String CONTENT_PUSH_LIST_ACTIVITY = "contentPushListActivity";

    public static final String IS_SHOW_INSTRUCTION = "isToInstruction";
    public static final String IS_USER_INFO_ALLOW = "isUserInfoAllow";

    public static final String BRIGHTNESS = "brightness";
    public static final String IS_FROM_NOTIFIC = "isFromNotific";

    public static final String BOWNOW_ENABLE = "1";
    public static final String BOWNOW_DISABLE = "0";

    public static final String LANGUAGECOUNTRY = "languagecountry";

    public static final String  IS_FROMSCANINFO = "IS_FROMSCANINFO";

    public static final String VERSION_NAME = "versionName";

    /**
     * This run uses the values 0, 2, 3, 5 and 6. HIDE_SCANING_STATUS_BAR near the top of the class
     * uses 1.
     */
    public static final int SHOW_SCANNING_STATUS_BAR = 0;
    public static final int SCAN_START_MESSAGE = 3;
    public static final int SHOW_SCAN_END_STATUS_BAR = 2;
    public static final int SHOW_UNZIPING_BAR = 5;
    public static final int SHOW_PARSING_BAR = 6;

//    -----------------------------------------------------------

    /**
     * database name
     */
    public static final String DATABASE = "database";


    public static final String IS_ARO_FILE_EXISTS = "IS_ARO_FILE_EXISTS";
    public static final String IS_FIRST_INSTALL = "isFirsetOpen";
    public static final String IS_IMAGE_FILE_EXISTS = "IS_IMAGE_FILE_EXISTS";
    public static final String TOKEN_FILE_NAME = "poohar_token";
    public static final String DEVICE_ID_FILE_NAME = "pooharDeviceID";

    // arostyle 1:text, 4:image, 5:sound, 6: static 3D
    public static final String ARO_NONE = "";
    /**
     * ARO_VIDEO (100) and ARO_WEB_LINK (9) extend the style list in the comment above. The codes
     * are compared as strings, so "9" and "09" do not match.
     */
    public static final String ARO_TEXT = "1";
    public static final String ARO_IMAGE = "4";
    public static final String ARO_SOUND = "5";
    public static final String ARO_STATIC_3D = "6";
    public static final String ARO_VIDEO = "100";
    public static final String ARO_WEB_LINK = "9";

    // is delete
    public static final String IS_DELETE = "1";
    public static final String IS_SAVE_HISTORY_ENABLE = "1";
    public static final String IS_SAVE_HISTORY_DISABLE = "0";

    // is can be share
    public static final String SHARE_FLAG_ENABLE = "1";
    public static final String SHARE_FLAG_DISABLE = "0";

    // is the stanlley in public
    public static final String PUBLIC_FLAG_ENABLE = "1";
    public static final String PUBLIC_FLAG_DISABLE = "0";

    // is the stanlley in public
    public static final String STANLLY_ENABLE = "1";
    public static final String STANLLY_DISABLE = "0";

    public static final String IN_PUBLIC_DATE = "2";
    public static final String OUT_PUBLIC_DATE = "3";

    public static final int MAX_RECORD_COUNT = 100;

    /**
     * This is the full-width ideographic space (U+3000), not an ASCII space. String.trim() removes
     * only characters up to U+0020, so it leaves this one in place.
     */
    public static final String DOUBLE_BYTE_SPACE = "　";

    public static final String CHANGE_DB_URL = "change_db_url";
    public static final String IS_CHANGE_DB = "isChangeDB";

    public static final String LINK_ADDRESS = "link_address";

    public static final String NOTIFICATION_NUM = "notification_num";
    public static final int DURATION_500 = 500;
    public static final int DURATION_100 = 100;
    public static final int DURATION_2000 = 2000;

    public static final String SELECTTIME = "selectTime";

    public static final String IMAGE = "image";
    public static final String VIDEO = "video";


    public static final int LOAD_VIDEO = 7;
    public static final int LOAD_IMAGE = 8;
    public static final int LOAD_PLURAL_IMAGE = 9;
    public static final int RS_NONE = 0;

    /**
     * Render-state codes are grouped in blocks by media kind: video 1 to 3, image 4 to 7, static
     * 3D 8 to 12 and plural image 13 to 16, with RS_NONE at 0 and RS_OTHER far outside at 1000.
     * Declaration order differs from value order (RS_SHOW_VIDEO is 2 and RS_DEINIT_VIDEO is 3), so
     * go by the values, not the sequence.
     */
    public static final int RS_INIT_VIDEO = 1;
    public static final int RS_DEINIT_VIDEO = 3;
    public static final int RS_SHOW_VIDEO = 2;


    public static final int RS_LOAD_IMAGE = 5;
    public static final int RS_INIT_IMAGE = 4;
    public static final int RS_DEINIT_IMAGE = 7;
    public static final int RS_SHOW_IMAGE = 6;

    public static final int SAVE_SNAOSHOT = 4;

    public static final int RS_INIT_STATIC_3D = 8;
    //inject params for static_3d
    public static final int RS_INIT_STATIC_3D_PARAMS = 9;
    public static final int RS_LOAD_STATIC_3D = 10;
    public static final int RS_DEINIT_STATIC_3D = 12;
    public static final int RS_SHOW_STATIC_3D = 11;

    public static final int RS_INIT_PLURAL_IMAGE = 13;
    public static final int RS_DEINIT_PLURAL_IMAGE = 16;
    public static final int RS_SHOW_PLURAL_IMAGE = 15;
    public static final int RS_OTHER = 1000;

    public static final int RS_LOAD_PLURAL_IMAGE = 14;

    /**
     * The SD path is read once, at class initialization, then joined with "/" and APP_NAME.
     * APP_NAME is referenced here before its declaration, which works because it is a constant
     * String that is inlined, so ROOT_DIR never sees it as null.
     */
    public static final String ROOT_DIR = StorageUtil.getSDPath() + "/" + AppConstants.APP_NAME;
    /**
     * The subdirectories are joined with File.separator while ROOT_DIR uses "/". On Android both
     * are the same character.
     */
    public static final String SNAPSHOT_DIR = AppConstants.ROOT_DIR + File.separator + "Snapshot";
    public static final String ARO_DIR = AppConstants.ROOT_DIR + File.separator + "ARO";

    /**
     * Application 名称
     */
    public static final String APP_NAME = "PoohAR";

    public static final String APP_PAGENAME = "com.garvelio.poohar";

}
