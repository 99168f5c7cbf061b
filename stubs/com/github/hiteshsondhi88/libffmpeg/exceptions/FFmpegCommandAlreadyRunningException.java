// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): its checked
// exception for a command given while another runs. The stand-in FFmpeg queues commands
// instead, so it is declared but never thrown.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
