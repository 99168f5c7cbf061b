// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// a strip of frames of a video. setVideo reads a few frames with MediaMetadataRetriever on a
// background thread, then, on the main thread, draws them side by side and calls the
// load-finish listener (also when the frames could not be read: done is then false).
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimeLineView extends View {

    private static final String TAG = "TimeLineView";
    private static final int MAX_FRAME_WIDTH = 160;

    private List<Bitmap> mFrames = new ArrayList<Bitmap>();
    private Uri mVideoUri;
    private onTimeLineViewLoadFinishListener mOnTimeLineViewLoadFinishListener;
    private final Rect mRect = new Rect();

    public interface onTimeLineViewLoadFinishListener {
        void onFinish(Context context, boolean done);
    }

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmOnTimeLineViewLoadFinishListener(onTimeLineViewLoadFinishListener listener) {
        mOnTimeLineViewLoadFinishListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    /**
     * Loads frames of the video. The uri may be a file uri, a plain path, or a path encoded
     * with Uri.encode (as the merge list passes it): it is decoded back to a path.
     */
    public void setVideo(final Uri data) {
        mVideoUri = data;
        mFrames = new ArrayList<Bitmap>();
        invalidate();
        final String path = "file".equals(data.getScheme()) ? data.getPath() : Uri.decode(data.toString());
        int width = getWidth();
        int height = getHeight();
        final int count = (width > 0 && height > 0) ? Math.max(1, (int) Math.ceil((double) width / height)) : 8;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> frames = new ArrayList<Bitmap>();
                boolean done = false;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                    for (int i = 0; i < count; i++) {
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null && frame.getWidth() > MAX_FRAME_WIDTH) {
                            int frameHeight = Math.max(1, frame.getHeight() * MAX_FRAME_WIDTH / frame.getWidth());
                            frame = Bitmap.createScaledBitmap(frame, MAX_FRAME_WIDTH, frameHeight, true);
                        }
                        if (frame != null) {
                            frames.add(frame);
                        }
                    }
                    done = true;
                } catch (Exception e) {
                    Log.w(TAG, "cannot read frames of " + path, e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        Log.w(TAG, "release", e);
                    }
                }
                final boolean loaded = done;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.equals(mVideoUri)) {
                            mFrames = frames;
                            invalidate();
                        }
                        if (mOnTimeLineViewLoadFinishListener != null) {
                            mOnTimeLineViewLoadFinishListener.onFinish(getContext(), loaded);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mFrames.size();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        for (int i = 0; i < count; i++) {
            mRect.set(width * i / count, 0, width * (i + 1) / count, getHeight());
            canvas.drawBitmap(mFrames.get(i), null, mRect, null);
        }
    }
}
