/*
 * Routes the refresh broadcast to HomeActivity. Key 0 passes the code extra to handleCode, keys 1
 * to 6 call the matching refresh method, and any other key does nothing.
 */
package com.brimemex.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimemex.dc.activity.HomeActivity;

public class CommReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(action.equals("com.brimemex.dc.action.refresh")){
			// A missing key extra defaults to 0, which leads to handleCode with a code that also
			// defaults to 0.
			int key = intent.getIntExtra("key", 0);
			// Takes effect only when the receiver was registered from a HomeActivity; otherwise
			// the broadcast is dropped.
			if(context instanceof HomeActivity){
				HomeActivity homeActivity = ((HomeActivity) context);
				if(key == 0){
					homeActivity.handleCode(intent.getIntExtra("code", 0));
				}else if(key == 1){
					homeActivity.refreshKey1();
				}else if(key == 2){
					homeActivity.refreshKey2();
				}else if(key == 3){
					homeActivity.refreshKey3();
				}else if(key == 4){
					homeActivity.refreshKey4();
				}else if(key == 5){
					homeActivity.refreshKey5();
				}else if(key == 6){
					homeActivity.refreshKey6();
				}
			}
		}

	}

}
