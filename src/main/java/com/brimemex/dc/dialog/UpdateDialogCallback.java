package com.brimemex.dc.dialog;

import android.app.Dialog;

import com.baidu.autoupdatesdk.AppUpdateInfo;

public interface UpdateDialogCallback {
	
	void onShow(Dialog dialog);
	void onUpdateFound(Dialog dialog, AppUpdateInfo updateInfo);
	void onUpdateConfirm(Dialog dialog, AppUpdateInfo updateInfo);

}
