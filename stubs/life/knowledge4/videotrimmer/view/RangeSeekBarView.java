// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// a range bar with two thumbs whose values are percents 0..100. The track runs from one thumb
// width to the view's width less one thumb width; thumb 0 is drawn left of its position,
// thumb 1 right of it. Dragging a thumb tells the listeners onSeekStart, onSeek, onSeekStop.
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;

public class RangeSeekBarView extends View {

    private final List<Thumb> mThumbs = new ArrayList<Thumb>();
    private final List<OnRangeSeekBarListener> mListeners = new ArrayList<OnRangeSeekBarListener>();
    private final Paint mThumbPaint = new Paint();
    private final Paint mShadowPaint = new Paint();
    private int mThumbWidth;
    private int mCurrentThumb = -1;
    private float mTouchOffset;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbWidth = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        mThumbs.add(new Thumb(0, mThumbWidth));
        mThumbs.add(new Thumb(1, mThumbWidth));
        mThumbs.get(1).setVal(100);
        mThumbPaint.setColor(0xFFFF9800);
        mShadowPaint.setColor(0x99000000);
        setFocusable(true);
    }

    public List<Thumb> getThumbs() {
        return mThumbs;
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Sets a thumb's value (percent 0..100) and tells the listeners onCreate. */
    public void setThumbValue(int index, float value) {
        mThumbs.get(index).setVal(Math.max(0, Math.min(100, value)));
        invalidate();
        for (OnRangeSeekBarListener listener : new ArrayList<OnRangeSeekBarListener>(mListeners)) {
            listener.onCreate(this, index, mThumbs.get(index).getVal());
        }
    }

    /** Tells the listeners the current range (onCreate for both thumbs) and redraws. */
    public void initMaxWidth() {
        setThumbValue(0, mThumbs.get(0).getVal());
        setThumbValue(1, mThumbs.get(1).getVal());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    private float trackLength() {
        return getWidth() - 2 * mThumbWidth;
    }

    private float position(int index) {
        return mThumbWidth + trackLength() * mThumbs.get(index).getVal() / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackLength() <= 0) {
            return;
        }
        float left = position(0);
        float right = position(1);
        int height = getHeight();
        canvas.drawRect(mThumbWidth, 0, left, height, mShadowPaint);
        canvas.drawRect(right, 0, getWidth() - mThumbWidth, height, mShadowPaint);
        canvas.drawRect(left - mThumbWidth, 0, left, height, mThumbPaint);
        canvas.drawRect(right, 0, right + mThumbWidth, height, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || trackLength() <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float center0 = position(0) - mThumbWidth / 2f;
                float center1 = position(1) + mThumbWidth / 2f;
                mCurrentThumb = Math.abs(x - center0) <= Math.abs(x - center1) ? 0 : 1;
                if (position(0) == position(1)) {
                    mCurrentThumb = x < position(0) ? 0 : 1;
                }
                mTouchOffset = x - position(mCurrentThumb);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float value = mThumbs.get(mCurrentThumb).getVal();
                for (OnRangeSeekBarListener listener : new ArrayList<OnRangeSeekBarListener>(mListeners)) {
                    listener.onSeekStart(this, mCurrentThumb, value);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mCurrentThumb == -1) {
                    return false;
                }
                float value = (x - mTouchOffset - mThumbWidth) * 100f / trackLength();
                value = Math.max(0, Math.min(100, value));
                if (mCurrentThumb == 0) {
                    value = Math.min(value, mThumbs.get(1).getVal());
                } else {
                    value = Math.max(value, mThumbs.get(0).getVal());
                }
                mThumbs.get(mCurrentThumb).setVal(value);
                invalidate();
                for (OnRangeSeekBarListener listener : new ArrayList<OnRangeSeekBarListener>(mListeners)) {
                    listener.onSeek(this, mCurrentThumb, value);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mCurrentThumb == -1) {
                    return false;
                }
                int index = mCurrentThumb;
                mCurrentThumb = -1;
                float value = mThumbs.get(index).getVal();
                for (OnRangeSeekBarListener listener : new ArrayList<OnRangeSeekBarListener>(mListeners)) {
                    listener.onSeekStop(this, index, value);
                }
                return true;
            }
            default:
                return false;
        }
    }
}
