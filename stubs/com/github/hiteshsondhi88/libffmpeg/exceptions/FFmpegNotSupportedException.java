// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): its checked
// exception for a device whose ffmpeg binary cannot be loaded.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
