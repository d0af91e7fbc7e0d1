/*
 * Callback receiving a SecurityPasswordEditText together with its changed password text.
 */
package com.brimemex.dc.dialog;

import com.brimemex.dc.widget.SecurityPasswordEditText;

public interface PasswordInputListener {

    void onPasswordChanged(SecurityPasswordEditText edit, String pwd);
}
