// Stand-in for the k4l video trimmer library (life.knowledge4.videotrimmer, not served):
// the trim listener interface that the merge screen implements.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
