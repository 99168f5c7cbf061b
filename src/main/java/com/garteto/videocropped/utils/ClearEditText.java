/*
 * EditText that only hands its context and XML attributes on to its parent.
 */
package com.garteto.videocropped.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 类描述：搜索栏输入框
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
