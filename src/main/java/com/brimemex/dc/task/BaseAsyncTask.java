/*
 * Base for background tasks that checks each result on the UI thread before passing it to subclass
 * hooks. An ApiResponse result with error code -7 first starts ReLoginService with the phone and
 * password stored in AppPreferences, then still goes to onResult. A null result goes to
 * onEmptyResult instead. Subclasses implement doInBackground and override whichever hook they
 * need.
 */
package com.brimemex.dc.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.net.ApiException;
import com.brimemex.dc.service.ReLoginService;

public abstract class BaseAsyncTask<Input,Result> extends AsyncTask<Input, ApiException,Result> {

    //Context may be Activity,Application,Service
    protected Context context;

    public BaseAsyncTask(Context context){
        this.context = context;
    }

    /**
     * Runs on the UI thread when doInBackground returned null; by default it does nothing.
     */
    protected void onEmptyResult() {
        //Do nothing
    }

    protected void onResult(Result result){

    }

    @Override
    public abstract Result doInBackground(Input... params);

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (result != null) {
            if (result instanceof ApiResponse) {
							int errorCode = ((ApiResponse) result).getErrorCode();
							if (errorCode == -7) {
								Log.e("RemoteTask", "Session 失效");
								String phone = AppPreferences.getInstance(context).getPhone();
								String pwd = AppPreferences.getInstance(context).getPwd();

								//登陆
								Intent loginIntent = new Intent(context, ReLoginService.class);
								loginIntent.putExtra("username", phone);
								loginIntent.putExtra("password", pwd);
								context.startService(loginIntent);
							}
						}
            // Runs even after a re-login was started, so subclasses still see the failed response.
            onResult(result);
        } else {
            onEmptyResult();
        }
    }
}
