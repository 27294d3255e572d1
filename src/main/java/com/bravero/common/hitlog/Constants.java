package com.bravero.common.hitlog;

import com.bravero.base_utilities.StorageUtil;

public class Constants {

    public static String URL = "http://api.hitlog.example/";

    public static final String APP_FOLDER = "bjtime";
    public static final String APP_ROOT_PATH = StorageUtil.getAppSdRootPath(APP_FOLDER);
    public static final String LOG_FILE_NAME = "logs.txt";

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_STREET = "street";
    public static final String KEY_ADDRSTR = "addrStr";
}
