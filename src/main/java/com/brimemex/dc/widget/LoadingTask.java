/*
 * Built on BaseAsyncTask: onPreExecute opens the dialog, onPostExecute closes it before the base
 * class handles the result, and onEmptyResult handles the empty case. The constructors differ only
 * in which flags they set. The string-id forms show loading by default, the boolean forms let the
 * caller turn loading or the error toast off, and the last one can finish the activity on failure.
 * A string id of 0 turns the matching dialog or toast off.
 */
package com.brimemex.dc.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.task.BaseAsyncTask;

/**
 * A server task that shows a loading dialog with the loading text while it runs and closes it
 * when done. An empty (null) result shows the error text, and closeActivity then finishes the
 * activity.
 */
public abstract class LoadingTask extends BaseAsyncTask<Object, Object> {

    private int loadingStringId;
    private int errorStringId;
    private boolean cancelable = true;
    private boolean showLoading = true;
    private boolean showError = true;
    private boolean closeActivity = false;
    private ProgressDialog dialog;

    /**
     * Defaults: loading shown, dialog cancelable, error toast on, activity kept open.
     */
    public LoadingTask(Context context, int loadingStringId, int errorStringId) {
        super(context);
        this.loadingStringId = loadingStringId;
        this.errorStringId = errorStringId;
    }

    public LoadingTask(Context context, int loadingStringId, int errorStringId, boolean cancelable) {
        this(context, loadingStringId, errorStringId);
        this.cancelable = cancelable;
    }

    public LoadingTask(Context context, int loadingStringId, int errorStringId, boolean cancelable,
            boolean showError) {
        this(context, loadingStringId, errorStringId, cancelable);
        this.showError = showError;
    }

    /**
     * loadingStringId stays 0 here, so no dialog appears even when showLoading is true;
     * errorStringId is also 0, so no toast appears either.
     */
    public LoadingTask(Context context, boolean showLoading, boolean showError) {
        super(context);
        this.showLoading = showLoading;
        this.showError = showError;
    }

    /**
     * No loading text is set, so no dialog is shown whatever showLoading says; only the error
     * toast and the closing apply.
     */
    public LoadingTask(Context context, boolean showLoading, int errorStringId, boolean closeActivity) {
        super(context);
        this.showLoading = showLoading;
        this.errorStringId = errorStringId;
        this.closeActivity = closeActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A dialog can only be shown from the main thread; tasks started from a timer run without.
        if (showLoading && loadingStringId != 0 && context instanceof Activity
                && Looper.myLooper() == Looper.getMainLooper()) {
            // Kept in a field so onPostExecute can close it.
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(loadingStringId));
            dialog.setCancelable(cancelable);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Closed before the base class handles the result. isShowing skips a dialog the user
        // already cancelled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onEmptyResult() {
        if (showError && errorStringId != 0) {
            AppManager.INSTANCE.showToast(context.getString(errorStringId));
        }
        // Needs an Activity context; with any other context the flag has no effect.
        if (closeActivity && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
