/*
 * Holds one music entry as a mutable record of a file path, a display name and a selection flag.
 * The constructor sets all three, and each can be changed later through its own setter.
 */
package com.garteto.videocropped.video_selector;

public class MusicCutData {
    /**
     * All the music items should store the path to the file.
     */
    private String musicPath;
    private String musicName;


    /**
     * Selection is stored on the item itself, so callers flip it with setSelect rather than
     * keeping a separate set.
     */
    private boolean isSelect;


    public MusicCutData(String musicPath, String musicName,boolean isSelect) {
        this.musicPath = musicPath;
        this.musicName=musicName;
        this.isSelect = isSelect;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public boolean isSelect() {
        return isSelect;
    }


    public String getMusicName() {
        return musicName;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }
}
