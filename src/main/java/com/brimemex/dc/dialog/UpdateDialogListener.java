/*
 * Update prompt callbacks like UpdateDialogCallback, but without the never choice.
 */
package com.brimemex.dc.dialog;

import android.app.Dialog;

import com.baidu.autoupdatesdk.AppUpdateInfo;

public interface UpdateDialogListener {
	
	void onCancel(Dialog dialog);
	void onUpdate(Dialog dialog, AppUpdateInfo updateInfo);

}
