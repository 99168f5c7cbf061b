// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the callbacks
// of FFmpeg.loadBinary. Every method is a no-op meant to be overridden; FFmpeg calls them on
// the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    /** An ffmpeg executable can be run. */
    public void onSuccess() {
    }

    /** No ffmpeg executable can be run. */
    public void onFailure() {
    }

    public void onFinish() {
    }
}
