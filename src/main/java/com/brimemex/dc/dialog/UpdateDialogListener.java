package com.brimemex.dc.dialog;

import android.app.Dialog;

import com.baidu.autoupdatesdk.AppUpdateInfo;

public interface UpdateDialogListener {
	
	void onShow(Dialog dialog);
	void onUpdateFound(Dialog dialog, AppUpdateInfo updateInfo);

}
