/*
 * Callbacks a two-choice dialog calls on cancel or on confirm, passing itself.
 */
package com.brimemex.dc.dialog;

import android.app.Dialog;

public interface DialogConfirmListener {

    void onCancel(Dialog dialog);
    void onConfirm(Dialog dialog);
}
