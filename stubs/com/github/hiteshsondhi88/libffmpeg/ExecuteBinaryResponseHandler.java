// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the callbacks
// of one command. Every method is a no-op meant to be overridden; FFmpeg calls them on the
// main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    /** Before the command starts. */
    public void onStart() {
    }

    /** One line the command wrote (ffmpeg's log and progress lines). */
    public void onProgress(String message) {
    }

    /** The command exited 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** The command exited non-zero or could not be run; message is its whole output. */
    public void onFailure(String message) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
