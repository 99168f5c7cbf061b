// Stand-in for BasePopup 1.x (razerdp.basepopup, not served): the abstract popup that MenuPopup
// extends, backed by an android.widget.PopupWindow. The constructor builds the content with
// onCreatePopupView(), so findViewById works in a subclass constructor after super(...).
// showPopupWindow(anchor) shows it as a drop-down of the anchor at the offsets and runs the
// show animation on initAnimaView(); clicking getClickToDismissView() dismisses it (after the
// exit animation, if any).
package razerdp.basepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    protected Context mContext;
    private final PopupWindow mPopupWindow;
    private final View mPopupView;
    private final View mAnimaView;
    private final Animation mShowAnimation;
    private final Animation mExitAnimation;
    private int mOffsetX;
    private int mOffsetY;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissWithOutAnima();
        }
    };

    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public BasePopupWindow(Context context, int width, int height) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mPopupWindow = new PopupWindow(mPopupView, width, height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAnimaView = initAnimaView();
        mShowAnimation = initShowAnimation();
        mExitAnimation = initExitAnimation();
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** The content of the popup; usually createPopupById(layout). */
    public abstract View onCreatePopupView();

    /** The view the show and exit animations run on. */
    public abstract View initAnimaView();

    protected abstract Animation initShowAnimation();

    /** Clicking this view dismisses the popup. */
    public abstract View getClickToDismissView();

    protected Animation initExitAnimation() {
        return null;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    public void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    /** The content's height: its laid-out height, or else its measured height. */
    public int getHeight() {
        if (mPopupView.getHeight() > 0) {
            return mPopupView.getHeight();
        }
        mPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mPopupView.getMeasuredHeight();
    }

    public int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void showPopupWindow(View anchorView) {
        mPopupView.removeCallbacks(mDismissRunnable);
        mPopupWindow.showAsDropDown(anchorView, mOffsetX, mOffsetY);
        if (mAnimaView != null && mShowAnimation != null) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(mShowAnimation);
        }
    }

    /** Runs the exit animation, if any, then dismisses. */
    public void dismiss() {
        if (mAnimaView != null && mExitAnimation != null && mPopupWindow.isShowing()) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(mExitAnimation);
            mPopupView.removeCallbacks(mDismissRunnable);
            mPopupView.postDelayed(mDismissRunnable, mExitAnimation.computeDurationHint());
        } else {
            dismissWithOutAnima();
        }
    }

    public void dismissWithOutAnima() {
        mPopupView.removeCallbacks(mDismissRunnable);
        if (mAnimaView != null) {
            mAnimaView.clearAnimation();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    protected Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
                                          int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation scale = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        scale.setDuration(300);
        return scale;
    }

    protected Animation getDefaultAlphaAnimation() {
        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(300);
        alpha.setInterpolator(new AccelerateInterpolator());
        return alpha;
    }
}
