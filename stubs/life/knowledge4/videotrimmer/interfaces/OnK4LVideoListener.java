// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// what K4LVideoTrimmer tells its screen.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {

    /** The preview's video is prepared. */
    void onVideoPrepared();

    /** The cut/music switch: false for cut ("剪辑"), true for music ("配乐"). */
    void onVideoEditAction(boolean isVoiceEdit);

    /** A thumb of the trimmer's own range bar was let go; the range in ms. */
    void onVideoEditFinished(long startPosition, long endPosition);
}
