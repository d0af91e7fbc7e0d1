// Stand-in for the Baidu auto-update SDK's CPCheckUpdateCallback: the result of an update check
// (a new version, an already downloaded one, or both null for none).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
