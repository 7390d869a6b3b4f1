/*
 * Defines a checked exception that carries an integer code naming which failure occurred, plus an
 * optional message. Negative codes from -1 to -8 cover update errors, and positive codes from 1 to
 * 30 cover initialization, tracker, camera, download, unzip, playback and loading failures.
 * Callers construct it with one of these constants and read it back through getCode. The message
 * is kept both as the Exception detail message and in its own field returned by getString.
 */
package com.garvelio.poohar.application;

/* *****************************************************************************************
   *   Project:       POOHAR Final
   *   Description:
   *     [1]  애플리케이션 매니저가 처리할 예외 정의
   *******************************************************************************************/

public class ApplicationException extends Exception{

    public final static int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
    public final static int UPDATE_ERROR_PROJECT_SUSPENDED = -2;
    public final static int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
    public final static int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
    public final static int UPDATE_ERROR_BAD_FRAME_QUALITY = -5;
    public final static int UPDATE_ERROR_UPDATE_SDK = -6;
    public final static int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE = -7;
    public final static int UPDATE_ERROR_REQUEST_TIMEOUT = -8;

    /**
     * The positive codes run consecutively from 1 to 30 and never overlap the negative update
     * range, so one int field can hold either group.
     */
    public final static int INITIALIZATION_FAILURE = 1;
    public final static int VUFORIA_ALREADY_INITIALIZATED = 2;
    public final static int TRACKERS_INITIALIZATION_FAILURE = 3;
    public final static int LOADING_TRACKERS_FAILURE = 4;
    public final static int UNLOADING_TRACKERS_FAILURE = 5;
    public final static int TRACKERS_DEINITIALIZATION_FAILURE = 6;
    public final static int CAMERA_INITIALIZATION_FAILURE = 7;
    public final static int SET_FOCUS_MODE_FAILURE = 8;
    public final static int ACTIVATE_FLASH_FAILURE = 9;
    public final static int INIT_TARGET_FINDER_FAILURE = 10;
    public final static int INIT_ERROR_NO_NETWORK_CONNECTION = 11;
    public final static int NO_NETWORK_NOT_EXIT = 12;
    public final static int LOAD_VIDEOTASK_ERR = 13;
    public final static int GET_ARO_JSON_FAIL = 14;
    public final static int GET_ARO_JSON_CANCEL = 15;
    public final static int GET_ARO_INFO_ON_PAUSE = 16;
    public final static int DOWNLOAD_ARO_FAIL_SDCARD_ERROR = 17;
    public final static int DOWNLOAD_ARO_FAIL = 18;
    public final static int DOWNLOAD_ARO_FAIL_SDCARD_SPACE_LACK = 19;
    public final static int DOWNLOAD_ARO_INTERRUPTED = 20;
    public final static int DOWNLOAD_ARO_NO_NETWORK_CONNECTION = 21;
    public final static int DOWNLOAD_ARO_TIMEOUT = 22;
    public final static int DOWNLOAD_ARO_ON_PAUSE = 23;
    public final static int GET_QUALCOMM_JSON_FAIL = 24;
    public final static int PLAY_VIDEO_ERROR = 25;
    public final static int SD_CARD_NOT_EXISTS = 26;
    public final static int UNZIP_FILE_FAILURE = 27;
    public final static int NO_OBJ_FILE_FAILURE = 28;
    public final static int FAILED_LOADING_3D_CONTENT = 29;
    public final static int IO_EXCEPTION = 30;

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID  = 2L;

    /**
     * Both constructors assign this field, so getCode returns whatever code the caller passed in.
     */
    private int mCode = -1;
    /**
     * With the one-argument constructor this stays empty while getMessage returns null.
     */
    private String mString = "";

    public ApplicationException(int code){
        mCode = code;
    }

    public ApplicationException(int code, String msg){
        // Passing msg to super makes getMessage return the same text as getString.
        super(msg);
        mCode = code;
        mString = msg;
    }

    /**
     * 예외코드 반환 (기본값 -1)
     * @return 예외코드
     */
    public int getCode(){
        return mCode;
    }

    public String getString() {
        return mString;
    }
}
