// Stand-in for FlycoDialog (com.flyco.dialog.widget.base.BaseDialog, not served): a plain
// android.app.Dialog without a title. When first shown it builds its content with
// onCreateView(); each time it is shown it sizes its window by widthScale / heightScale (parts
// of the screen's width and height; a height scale of 0 wraps the content) and then calls
// setUiBeforShow().
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    private float mWidthScale = 1f;
    private float mHeightScale = 0f;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    /** The dialog's content, made once. */
    public abstract View onCreateView();

    /** Called each time before the dialog shows, after the content is made. */
    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        mHeightScale = heightScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = mWidthScale > 0 ? (int) (metrics.widthPixels * mWidthScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = mHeightScale > 0 ? (int) (metrics.heightPixels * mHeightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);
        setUiBeforShow();
    }
}
