// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// what a RangeSeekBarView tells about its thumbs; value is a percent 0..100.
package life.knowledge4.videotrimmer.interfaces;

import life.knowledge4.videotrimmer.view.RangeSeekBarView;

public interface OnRangeSeekBarListener {

    /** A thumb's value was set in code. */
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    /** A thumb is being dragged. */
    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    /** A thumb was touched. */
    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    /** A thumb was let go. */
    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
