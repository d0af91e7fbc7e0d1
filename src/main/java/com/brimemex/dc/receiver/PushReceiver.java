/*
 * Handles push SDK callbacks, keyed by the "action" extra. A pass-through payload is acknowledged,
 * debounced and parsed as JSON, then sent on as an app broadcast plus a notification. A client id
 * is stored in ClientIdHolder and announced with a broadcast. Feedback results are only logged.
 */
package com.brimemex.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.ClientIdHolder;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
		
	/**
	 * Holds the time of the last processed payload, not the last received one; the starting value
	 * of 0 lets the first payload through.
	 */
	private long lastPayloadTime = 0L;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("sean2", "onReceive() action=" + bundle.getInt("action"));
		
		switch (bundle.getInt("action")) {
		
		case 10001:// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			// The receipt above is sent before the duplicate check, so dropped and null payloads
			// are still acknowledged. Example: if a payload is processed at 1000 ms, a repeat at
			// 1300 ms is dropped, since 300 is not over 500. The mark stays at 1000, so the next
			// payload at 1501 ms passes.
			long nowTime = System.currentTimeMillis();
			// 500 毫秒内重复到达的透传数据不处理
			if (payload != null && nowTime - lastPayloadTime > 500) {
				lastPayloadTime = nowTime;
				String data = new String(payload);
				Log.d("sean2", "Got Payload:" + data);
				try {
					JSONObject json = new JSONObject(data);
					// optString yields an empty string for a missing key, so the broadcast always
					// carries all three extras.
					String title = json.optString("title");
					String content = json.optString("content");
					String url = json.optString("url");
					Intent broadcast = new Intent();
					broadcast.setAction("com.brimemex.dc.action.rbike");
					broadcast.putExtra("title", title);
					broadcast.putExtra("content", content);
					broadcast.putExtra("url", url);
					context.sendBroadcast(broadcast);
					AppManager.INSTANCE.showNotification(context, title, content, url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 10002:// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			ClientIdHolder.clientId = cid;
			// This broadcast carries no extras; a listener has to read the id from
			// ClientIdHolder.clientId.
			Intent broadcast = new Intent();
			broadcast.setAction("com.brimemex.dc.action.registdevice");
			context.sendBroadcast(broadcast);
			Log.d("sean2", "GET_CLIENTID:" + cid);
			break;
		case 10006:// 第三方回执结果
			String appid = bundle.getString("appid");
			// taskid was declared in the 10001 case; switch cases share one scope, so it is only
			// reassigned here.
			taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String res = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");
			
			Log.d("sean2", "appid = " + appid);
			Log.d("sean2", "taskid = " + taskid);
			Log.d("sean2", "actionid = " + actionid);
			Log.d("sean2", "result = " + res);
			Log.d("sean2", "timestamp = " + timestamp);
			break;
		default:
			break;
		}
	}
}
