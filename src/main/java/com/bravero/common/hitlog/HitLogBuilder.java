package com.bravero.common.hitlog;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravero.common.hitlog.model.LocationEntity;

public final class HitLogBuilder {
    private static class Holder {
        private static HitLogBuilder instance = new HitLogBuilder();
    }

    public static HitLogBuilder getInstance() {
        return Holder.instance;
    }

    private HitLogBuilder() {
        String pkgName = HitLog.getContext().getPackageName();
        try {
            ApplicationInfo appInfo = HitLog.getContext().getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            this.clientId = appInfo.metaData == null ? pkgName
                    : appInfo.metaData.get("com.bravero.common.hitlog.ClientId") + "";
        } catch (PackageManager.NameNotFoundException e) {
            this.clientId = pkgName;
        }
    }

    public String tag = HitLog.TAG;

    public boolean isEnable = true;

    // 应用程Id，必填
    public String clientId;

    // 全局定位信息
    public LocationEntity location = new LocationEntity();

    public HitLogBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public HitLogBuilder isEnable(boolean isEnable) {
        this.isEnable = isEnable;
        return this;
    }

    public HitLogBuilder setLocationEntity(LocationEntity locationEntity) {
        this.location = locationEntity;
        return this;
    }

    public HitLogBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }
}
