// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// one thumb of a RangeSeekBarView. It has no bitmap; its width is a fixed size in px.
package life.knowledge4.videotrimmer.view;

public class Thumb {

    private final int index;
    private final int width;
    private float val;

    Thumb(int index, int width) {
        this.index = index;
        this.width = width;
    }

    public int getIndex() {
        return index;
    }

    /** The value, a percent 0..100. */
    public float getVal() {
        return val;
    }

    void setVal(float val) {
        this.val = val;
    }

    /** The thumb's width in px (the range bar's margin on each side). */
    public int getWidthBitmap() {
        return width;
    }
}
