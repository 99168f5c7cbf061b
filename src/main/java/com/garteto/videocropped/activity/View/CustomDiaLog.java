/*
 * A BaseDialog subclass that inflates custom_dialog_layout with width and height scales of 0.85
 * and 0.4, fills a price line from HTML and wires a cancel and an OK button. Each button first
 * calls the matching method on onClickCustomDialogListener when one is set, then dismisses the
 * dialog. setUiBeforShow uses the three TextViews looked up in onCreateView, so the view has to be
 * created before it runs.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garteto.videocropped.R;

/**自定义Dialog
 */
public class CustomDiaLog extends BaseDialog<CustomDiaLog> {

    private TextView tv_price;
    private TextView cancleBtn;
    private TextView okBtn;
    private Context context;
    public CustomDiaLog(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * 带有接口的构造器，用于点击事件交互
     * @param context
     * @param textStr
     * @param onClickCustomDialogListener 回调接口
     */
    public CustomDiaLog(Context context, String textStr, OnClickCustomDialogListener onClickCustomDialogListener)
    {
        this(context);
        // Only this constructor sets the listener. With the one-argument constructor the field
        // stays null until it is assigned directly, and both buttons then just close the dialog.
        this.onClickCustomDialogListener = onClickCustomDialogListener;
    }
    @Override
    public View onCreateView() {
        heightScale(0.4f);
        widthScale(0.85f);
        //可根据自己需求是使用xml布局还是代码来创建弹窗
        View view= View.inflate(context, R.layout.custom_dialog_layout,null);
        //获取弹窗控件并设置其属性
        cancleBtn=view.findViewById(R.id.cancel_btn);
        okBtn=view.findViewById(R.id.ok_btn);
        tv_price = view.findViewById(R.id.tv_price);
        return view;
    }

    @Override
    public void setUiBeforShow() {

        // The price part gets its own colour, apart from the black lead-in text, and is set off by
        // an en space entity.
        tv_price.setText(Html.fromHtml("<font color=\"#000000\">开通VIP只需</font><font color=\"#FF3066\">&ensp;¥2.99</font>"));
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCustomDialogListener!=null){
                    onClickCustomDialogListener.onCancelClick();
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCustomDialogListener!=null){
                    onClickCustomDialogListener.onOkClick();
                }
                dismiss();
            }
        });
    }
    public interface OnClickCustomDialogListener
    {
        public void onOkClick();
        public void onCancelClick();
    }
    public OnClickCustomDialogListener onClickCustomDialogListener;
}
