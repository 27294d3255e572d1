package com.bravero.common.hitlog;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.bravero.base_utilities.CryptoUtil;
import com.bravero.base_utilities.DeviceUtil;
import com.bravero.base_utilities.DisplayUtil;
import com.bravero.base_utilities.NetworkUtil;
import com.bravero.base_utilities.PackageUtil;
import com.bravero.common.hitlog.cache.LogManager;
import com.bravero.common.hitlog.http.Api;
import com.bravero.common.hitlog.model.BaseEntity;
import com.bravero.common.hitlog.model.LocationEntity;
import com.bravero.common.hitlog.utils.SystemInfoUtil;
import com.bravero.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HitLog {
    public static String TAG = "HitLog";
    public static boolean isDebugMode = false;

    private static Context mContext;
    private static HitLogBuilder mBuilder;

    public static String toUnicode(String string) {
        StringBuilder unicodeStringBuilder = new StringBuilder(string.length() * 2);
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            if (ch > 128)
                unicodeStringBuilder.append("\\u").append(Integer.toHexString(ch));
            else
                unicodeStringBuilder.append(ch);
        }
        return unicodeStringBuilder.toString();
    }

    private static final byte[] DES_KEY = toUnicode("PLACEHOLDER_3DES_KEY_24B").getBytes();

    public static void init(Context context, String url, boolean isDebugMode) {
        HitLog.mContext = initContext(context);
        Constants.URL = url;
        HitLog.isDebugMode = isDebugMode;
        initBuilder(null);
    }

    public static void init(Context context, String url, boolean isDebugMode, HitLogBuilder builder) {
        HitLog.init(context, url, isDebugMode);
        initBuilder(builder);
    }

    private static void initBuilder(HitLogBuilder builder) {
        mBuilder = getBuilder();
        if (builder != null) {
            mBuilder = builder;
            TAG = builder.tag;
        }
    }

    private static Context initContext(Context context) {
        if (context == null) {
            throw new RuntimeException("The context of HitLog is null!");
        }
        if (context instanceof Application) {
            return context;
        }
        return context.getApplicationContext();
    }

    public static Context getContext() {
        if (HitLog.mContext == null) {
            throw new RuntimeException("The context of HitLog is null!");
        }
        return HitLog.mContext;
    }

    public static HitLogBuilder getBuilder() {
        if (mBuilder == null) {
            mBuilder = HitLogBuilder.getInstance();
        }
        return mBuilder;
    }

    public static void setBuilder(HitLogBuilder builder) {
        initBuilder(builder);
    }

    private static void saveLog(String log) {
        LogManager.getInstance().saveLog(log);
    }

    /**
     * 上报行为日志
     *
     * @param log 日志内容
     */
    public static void postLog(String log) {
        if (!mBuilder.isEnable || TextUtils.isEmpty(log)) {
            return;
        }
        if (isDebugMode) {
            Logger.d(TAG, "上传日志: " + log);
        }

        final String[] backupLog = {""};

        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(integer -> backupLog[0] = LogManager.getInstance().makeLogsToJson(log))
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(new Func1<String, Observable<BaseEntity>>() {
                    @Override
                    public Observable<BaseEntity> call(String s) {
                        return Api.getInstance().postLogs(s)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io());
                    }
                })
                .doOnError(throwable -> postLogFailed(backupLog[0]))
                // 错误已在 doOnError 中处理
                .subscribe(entity -> postLogSuccess(entity, backupLog[0]), throwable -> {
                });
    }

    /**
     * 日志上传成功的处理
     *
     * @param entity 返回的实体
     */
    private static void postLogSuccess(BaseEntity entity, String backupLog) {
        if (entity.getErrno() != 0) {
            postLogFailed(backupLog);
            return;
        }
        if (isDebugMode) {
            Logger.d(TAG, "上传成功: " + entity.toString());
        }
    }

    /**
     * 日志上传失败，本地保存起来
     */
    private static void postLogFailed(String backupLog) {
        try {
            JSONArray jsonArray = new JSONArray(backupLog);
            if (jsonArray.length() == 0) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                saveLog(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 合并两个JSONObject
    private static JSONObject mergeTwoJSONObject(JSONObject one, JSONObject another) {
        JSONObject object = new JSONObject();
        boolean oneIsNull = (one == null || one.length() == 0);
        boolean anotherIsNull = (another == null || another.length() == 0);

        if (oneIsNull && anotherIsNull) {
            return object;
        }
        if (oneIsNull) {
            return another;
        }
        if (anotherIsNull) {
            return one;
        }

        try {
            Iterator<String> oneIterator = one.keys();
            while (oneIterator.hasNext()) {
                String key = oneIterator.next();
                object.put(key, one.getString(key));
            }

            // 可能会覆盖掉 one 中的 key
            Iterator<String> anotherIterator = another.keys();
            while (anotherIterator.hasNext()) {
                String key = anotherIterator.next();
                object.put(key, another.getString(key));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object;
    }

    private static JSONObject mergeJSONObject(String log, JSONObject jsonObject) {
        return mergeTwoJSONObject(createJSONObject(log), jsonObject);
    }

    /**
     * 根据标志Id，构建Json对象上传
     *
     * @param type        日志类型
     * @param extraFields Json数据
     */
    public static void commonClick(String type, JSONObject extraFields) {
        try {
            // 常用日志字段
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", type);
            jsonObject.put("ts", System.currentTimeMillis());
            String ip;
            if (NetworkUtil.isNetTypeMobile()) {
                ip = NetworkUtil.getCarrierIpAddress();
            } else {
                ip = NetworkUtil.getWifiIpAddress();
            }
            jsonObject.put("ip", ip);
            jsonObject.put("dev_id", DeviceUtil.getDeviceToken());
            jsonObject.put("mid", DeviceUtil.getDeviceToken());
            jsonObject.put("uid", DeviceUtil.getDeviceToken());
            jsonObject.put("net", NetworkUtil.getNetworkTypeName());
            jsonObject.put("client_id", mBuilder.clientId);
            jsonObject.put("os", Build.DISPLAY);
            jsonObject.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("os_type", "Android");
            jsonObject.put("version", String.valueOf(PackageUtil.getVersionCode()));
            jsonObject.put("debug_version", SystemInfoUtil.isDebugMode() ? "-1" : SystemInfoUtil.getBuildNumber());

            // 合并其他字段
            if (extraFields != null) {
                Iterator<String> iterator = extraFields.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, extraFields.getString(key));
                }
            }
            postLog(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据标志Id，构建Json对象上传
     *
     * @param type 日志类型
     */
    public static void commonClick(String log, String type, JSONObject jsonObject) {
        commonClick(type, mergeJSONObject(log, jsonObject));
    }

    // 发送数据给服务器
    private static void commonClick(String log, String type, Map<String, String> messages) {
        try {
            JSONObject jsonObject = createJSONObject(log);
            if (messages != null) {
                for (Map.Entry<String, String> message : messages.entrySet()) {
                    jsonObject.put(message.getKey(), message.getValue());
                }
            }
            commonClick(type, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 发送数据给服务器
    private static void commonClick(String logType, Map<String, String> messages) {
        try {
            JSONObject jsonObject = createJSONObject(null);
            if (messages != null) {
                for (Map.Entry<String, String> message : messages.entrySet()) {
                    jsonObject.put(message.getKey(), message.getValue());
                }
            }
            commonClick(logType, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject createJSONObject(String json) {
        try {
            if(TextUtils.isEmpty(json)) {
                return new JSONObject();
            }
            return new JSONObject(json);
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    /**
     * APP启动、退出类型日志
     *
     * @param appAction 0：启动，1：退出
     * @param duration  程序运行时间，单位毫秒
     */
    private static void appStartOrEnd(int appAction, long duration) {
        try {
            // 定位信息
            LocationEntity locationEntity = mBuilder.location;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_action", appAction);

            // 加密的定位信息
            // 格式：纬度_经度, 省, 市, 区, 街道, 地址信息
            String privacyLocation = "unknown";
            if (locationEntity != null) {
                privacyLocation =
                        locationEntity.getLatitude() + "_" + locationEntity.getLongitude()
                                + "," + locationEntity.getProvince()
                                + "," + locationEntity.getCity()
                                + "," + locationEntity.getDistrict()
                                + "," + locationEntity.getStreet()
                                + "," + locationEntity.getAddrStr();
            }
            jsonObject.put("gps", Base64.encodeToString(CryptoUtil.des3EncodeECB(DES_KEY, privacyLocation.getBytes("UTF-8")), Base64.NO_WRAP));

            // 如果 locationEntity 不为空，就把位置信息上传
            if (locationEntity != null) {
                jsonObject.put("pos", locationEntity.getLongitude() + "," + locationEntity.getLatitude());
                jsonObject.put(Constants.KEY_PROVINCE, locationEntity.getProvince());
                jsonObject.put(Constants.KEY_CITY, locationEntity.getCity());
                jsonObject.put(Constants.KEY_DISTRICT, locationEntity.getDistrict());
                jsonObject.put(Constants.KEY_STREET, locationEntity.getStreet());
                jsonObject.put("address", locationEntity.getAddrStr());
            }

            jsonObject.put("duration", duration);
            // 调用通用接口发送
            commonClick("app_act", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void appStart() {
        appStartOrEnd(0, 0);
    }

    public static void appEnd(long duration) {
        appStartOrEnd(1, duration);
    }

    public static void deviceInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (mBuilder.location != null) {
                jsonObject.put("pos", mBuilder.location.getLongitude() + "," + mBuilder.location.getLatitude());
            }
            List<String> appliList = PackageUtil.enumAppInstalled();
            TreeSet<String> treeSet = new TreeSet<>();
            for (String item : appliList) {
                treeSet.add(item);
            }

            jsonObject.put("device", Build.MODEL);
            jsonObject.put("screen", DisplayUtil.getScreenWidth() + "," + DisplayUtil.getScreenHeight());
            jsonObject.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("applist_md5", CryptoUtil.MD5Hash(treeSet.toString()));

            commonClick("app_device", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
