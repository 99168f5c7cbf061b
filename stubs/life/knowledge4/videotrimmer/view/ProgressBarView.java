// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// a thin bar that follows a RangeSeekBarView (added as its listener) and draws the segment
// between the two thumb values.
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;

public class ProgressBarView extends View implements OnRangeSeekBarListener {

    private final Paint mPaint = new Paint();
    private final float[] mValues = {0, 100};

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFF9800);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        canvas.drawRect(width * mValues[0] / 100f, 0, width * mValues[1] / 100f, getHeight(), mPaint);
    }

    private void update(int index, float value) {
        if (index == 0 || index == 1) {
            mValues[index] = value;
            invalidate();
        }
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
        update(index, value);
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        update(index, value);
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        update(index, value);
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        update(index, value);
    }
}
