/*
 * Shows a small menu popup of six video actions (rename, cut, merge, share, path, delete) built
 * from popup_menu. The Activity constructor binds each item to this class as its click listener.
 * onClick maps the tapped id to one method of the onPopupuClickLinster callback set through the
 * setter, then closes the popup without animation. Opening and closing use mirrored scale-and-fade
 * animations around the same corner.
 */
package com.garteto.videocropped.video_editer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.LogUtil;

import razerdp.basepopup.BasePopupWindow;

public class MenuPopup extends BasePopupWindow implements View.OnClickListener {


    private final static String TAG = MenuPopup.class.getCanonicalName();

    /**
     * Stays null until setmOnPopupuClickLinster is called; onClick checks it, so taps without a
     * listener only close the popup.
     */
    private onPopupuClickLinster mOnPopupuClickLinster;//弹出框点击事件，回调

    FrameLayout reName;//重命名布局
    FrameLayout reCut;//裁剪布局
    FrameLayout reMerge;//合并布局
    FrameLayout rePath;//路径布局
    FrameLayout reShare;//分享布局
    FrameLayout reDeleat;//删除布局

    /**
     * Only this constructor finds the six menu items and registers this popup as their click
     * listener; the other two constructors leave the items without listeners.
     */
    public MenuPopup(Activity context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //重命名布局
        reName = (FrameLayout)findViewById(R.id.myVideo_reName);
        reName.setOnClickListener(this);
        //裁剪布局
        findViewById(R.id.myVideo_reCut).setOnClickListener(this);
        //合并布局
        findViewById(R.id.myVideo_reMerge).setOnClickListener(this);
        //分享布局
        findViewById(R.id.myVideo_share).setOnClickListener(this);
        //路径布局
        findViewById(R.id.myVideo_path).setOnClickListener(this);
        //删除布局
        findViewById(R.id.myVideo_deleat).setOnClickListener(this);

    }

    public MenuPopup(Context context) {
        super(context);
    }

    public MenuPopup(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected Animation initShowAnimation() {
        // Passing true shares the set's interpolator with both children, so the scale and the
        // default fade decelerate together.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        // Grows both axes from 0 to 1 around the point at 100% of its own width and 0% of its
        // height, the top-right corner, so the menu unfolds from there.
        Animation scale = getScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(scale);
        set.addAnimation(getDefaultAlphaAnimation());
        return set;
    }

    @Override
    protected Animation initExitAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        // Reverse of the show scale, shrinking from 1 to 0 toward the same top-right pivot.
        Animation scale = getScaleAnimation(1f, 0f, 1f, 0F, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(scale);
        set.addAnimation(getDefaultAlphaAnimation());
        return set;
    }

    @Override
    public View getClickToDismissView() {
        // Returns the popup_anima view, the same one initAnimaView animates; both are looked up in
        // the view built by onCreatePopupView.
        return getPopupWindowView().findViewById(R.id.popup_anima);
    }

    @Override
    public View onCreatePopupView() {
        // Inflates popup_menu, which must contain popup_anima and the six myVideo_ ids used above.
        return createPopupById(R.layout.popup_menu);
    }

    @Override
    public View initAnimaView() {
        return getPopupWindowView().findViewById(R.id.popup_anima);
    }

    @Override
    public void onClick(View v) {
        // Each case logs the tap and forwards it to one callback method; an id outside these six
        // calls nothing.
        switch (v.getId()) {
            case R.id.myVideo_reName:
                //重命名
                LogUtil.showLogD(TAG, "click 重命名");
                if (mOnPopupuClickLinster != null) mOnPopupuClickLinster.onClockRename();
                break;
            case R.id.myVideo_reCut:
                //裁剪
                LogUtil.showLogD(TAG, "click 剪辑");
                if (mOnPopupuClickLinster != null) mOnPopupuClickLinster.onClockRecut();
                break;
            case R.id.myVideo_reMerge:
                //合并
                LogUtil.showLogD(TAG, "click 合并");
                if (mOnPopupuClickLinster != null) mOnPopupuClickLinster.onClockRemerge();
                break;
            case R.id.myVideo_share:
                //分享
                LogUtil.showLogD(TAG, "click 分享");
                if (mOnPopupuClickLinster != null) mOnPopupuClickLinster.onClockShare();
                break;
            case R.id.myVideo_path:
                //显示路径
                LogUtil.showLogD(TAG, "click 显示路径");
                if (mOnPopupuClickLinster != null) mOnPopupuClickLinster.onClockPath();
                break;
            case R.id.myVideo_deleat:
                //删除
                LogUtil.showLogD(TAG, "click 删除");
                if (mOnPopupuClickLinster != null) mOnPopupuClickLinster.onClockDeleat();
                break;
        }
        // Runs after every branch, so each tap closes the popup at once, skipping the exit
        // animation.
        dismissWithOutAnima();
    }

    public onPopupuClickLinster getmOnPopupuClickLinster() {
        return mOnPopupuClickLinster;
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setmOnPopupuClickLinster(onPopupuClickLinster mOnPopupuClickLinster) {
        this.mOnPopupuClickLinster = mOnPopupuClickLinster;
    }


    /**
     * Each method is called from onClick for one menu id, with no arguments, just before the popup
     * closes.
     */
    public interface onPopupuClickLinster{
        void onClockRename();//点击重命名
        void onClockRecut();//点击裁剪
        void onClockRemerge();//点击合并
        void onClockShare();//点击分享
        void onClockPath();//点击路径
        void onClockDeleat();//点击删除
    }
}
