// Stand-in for the Baidu auto-update SDK's AppUpdateInfo: a newer version on offer (version code
// and name, change log, file address). Parcelable, since the app passes it in a broadcast extra.
package com.baidu.autoupdatesdk;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo implements Parcelable {

    private final int appVersionCode;
    private final String appVersionName;
    private final String appChangeLog;
    private final String appUrl;

    public AppUpdateInfo(int appVersionCode, String appVersionName, String appChangeLog, String appUrl) {
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appChangeLog = appChangeLog;
        this.appUrl = appUrl;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public String getAppUrl() {
        return appUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appVersionCode);
        dest.writeString(appVersionName);
        dest.writeString(appChangeLog);
        dest.writeString(appUrl);
    }

    public static final Parcelable.Creator<AppUpdateInfo> CREATOR = new Parcelable.Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "AppUpdateInfo{versionCode=" + appVersionCode + ", versionName=" + appVersionName
                + ", url=" + appUrl + "}";
    }
}
