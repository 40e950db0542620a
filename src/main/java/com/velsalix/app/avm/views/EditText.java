/*
 * Adds nothing to AppCompatEditText: each constructor passes its arguments straight to the
 * matching superclass one, and layout inflation calls the (Context, AttributeSet) one.
 */
package com.velsalix.app.avm.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The library's edit field, inflatable from layouts.
 */
public class EditText extends AppCompatEditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
