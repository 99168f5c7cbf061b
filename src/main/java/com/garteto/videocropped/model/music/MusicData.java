/*
 * Holds one music entry as a mutable record: its path, name, creation time, size and a selected
 * flag, all set by the constructor and changed through setters. Nothing is checked, so null
 * strings and any long values are stored as given.
 */
package com.garteto.videocropped.model.music;

/**
 * 类描述：音乐实体对象
 */
public class MusicData {

    private String musicPath;       //路径
    private String musicName;       //名称
    private long musicDate;         //创建时间
    private long musicSize;         //音乐大小
    private boolean isSelect;       //选中状态

    /**
     * Takes the values in field order; musicDate and musicSize are kept as raw longs with no unit
     * conversion.
     */
    public MusicData(String musicPath, String musicName, long musicDate, long musicSize, boolean isSelect) {
        this.musicPath = musicPath;
        this.musicName = musicName;
        this.musicDate = musicDate;
        this.musicSize = musicSize;
        this.isSelect = isSelect;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicName() {
        return musicName;
    }

    public long getMusicDate() {
        return musicDate;
    }

    public long getMusicSize() {
        return musicSize;
    }

    /**
     * Uses a get prefix rather than is for the boolean, so it pairs by name with setIsSelect.
     */
    public boolean getIsSelect() {
        return isSelect;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicDate(long musicDate) {
        this.musicDate = musicDate;
    }

    public void setMusicSize(long musicSize) {
        this.musicSize = musicSize;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
