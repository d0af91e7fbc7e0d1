/*
 * EditText that reports its whole current text to a PasswordInputListener after every change,
 * passing itself so one listener can serve several fields. Only afterTextChanged is used. The
 * listener can be set or cleared at any time, and changes made while it is null are never reported
 * later.
 */
package com.brimemex.dc.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brimemex.dc.dialog.PasswordInputListener;

/**
 * Code-entry field: every change of the text is reported to the listener.
 */
public class SecurityPasswordEditText extends EditText {

    private PasswordInputListener listener;

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onPasswordChanged(SecurityPasswordEditText.this, s.toString());
                }
            }
        });
    }

    public void setPasswordInputListener(PasswordInputListener listener) {
        this.listener = listener;
    }
}
