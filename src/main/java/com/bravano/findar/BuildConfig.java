package com.bravano.findar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garvelio.poohar";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "2.0.0";
    public static final String KINESIS_ACCESS_KEY = "YOUR_KINESIS_ACCESS_KEY";
    public static final String KINESIS_SECRET_KEY = "YOUR_KINESIS_SECRET_KEY";
    public static final String KINESIS_STREAM_NAME = "Prod-FindARTradeStream";
    public static final String APP_TYPE = "production";
    public static final String ROOT_FOLDER_NAME = "PoohAR";
}
