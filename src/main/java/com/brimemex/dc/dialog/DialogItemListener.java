/*
 * Callbacks for a choice dialog: the index of the selected item, or a timeout.
 */
package com.brimemex.dc.dialog;

import android.app.Dialog;

public interface DialogItemListener {

    void onItemSelected(Dialog dialog,int which);
    void onTimeout(Dialog dialog);
}
