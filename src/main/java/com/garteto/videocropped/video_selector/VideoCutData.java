package com.garteto.videocropped.video_selector;

/**
 * An item in selected video interface.
 */

public class VideoCutData {
    /**
     * All the videos should store the path to the file.
     */
    private String videoPath;


    private boolean isSelect;

    /**
     * The duration is boxed and not set by the constructor, so it stays null until setDuration is
     * called.
     */
    private Long duration;


    public VideoCutData(String videoPath,boolean isSelect) {
        this.videoPath = videoPath;
        this.isSelect = isSelect;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
