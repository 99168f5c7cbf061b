/*
 * Holds the files of one media type for the selector as parallel lists, where index i of the path,
 * title, date, duration and size lists describes the same file. addFile is the one method that
 * appends, and it appends to all five together, which keeps the indexes aligned. selectedFiles is
 * a separate public list that this class never reads or fills. SelectedVideo carries one chosen
 * file's details plus a start and end position, and can cross between components as a Parcelable.
 */
package com.garteto.videocropped.video_selector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one media type shown by the selector, with their details.
 */
public class ImageDir {

    /**
     * VEDIO is the only type.
     */
    public enum Type {
        VEDIO
    }

    private Type type;
    private List<String> files = new ArrayList<>();
    private List<String> title = new ArrayList<>();
    private List<String> date = new ArrayList<>();
    private List<String> duration = new ArrayList<>();
    private List<Long> sizes = new ArrayList<>();
    /**
     * Public and mutable, and never touched by ImageDir itself, so its content depends wholly on
     * callers.
     */
    public ArrayList<String> selectedFiles = new ArrayList<>();

    public ImageDir(Type type) {
        this.type = type;
    }

    /**
     * The getters below return these same live lists, so adding to one of them directly would
     * break the index alignment.
     */
    public void addFile(String path, String title, String date, String duration, long size) {
        this.files.add(path);
        this.title.add(title);
        this.date.add(date);
        this.duration.add(duration);
        this.sizes.add(size);
    }

    public Type getType() {
        return type;
    }

    public List<String> getFiles() {
        return files;
    }

    public List<String> getTitle() {
        return title;
    }

    public List<String> getDate() {
        return date;
    }

    public List<String> getDuration() {
        return duration;
    }

    public List<Long> getSizes() {
        return sizes;
    }

    /**
     * A chosen video, with the range kept of it.
     */
    public static class SelectedVideo implements Parcelable {
        private String filePath;
        private String titles;
        private String dates;
        private String duration;
        private long size;
        private String createDate;
        /**
         * startPosition and endPosition are the range bounds; they are set only through the
         * constructor and setters, and their order is not checked here.
         */
        private long startPosition;
        private long endPosition;

        public SelectedVideo(String filePath, String titles, String dates, String duration, long size,
                             String createDate, long startPosition, long endPosition) {
            this.filePath = filePath;
            this.titles = titles;
            this.dates = dates;
            this.duration = duration;
            this.size = size;
            this.createDate = createDate;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }

        /**
         * Reads fields in the exact order writeToParcel writes them: four strings, a long, a
         * string and two longs; changing one order means changing the other.
         */
        protected SelectedVideo(Parcel in) {
            this(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(),
                    in.readString(), in.readLong(), in.readLong());
        }

        /**
         * Parcelable requires this static CREATOR to rebuild objects and arrays from a Parcel.
         */
        public static final Creator<SelectedVideo> CREATOR = new Creator<SelectedVideo>() {
            @Override
            public SelectedVideo createFromParcel(Parcel in) {
                return new SelectedVideo(in);
            }

            @Override
            public SelectedVideo[] newArray(int size) {
                return new SelectedVideo[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor's read order field for field.
            dest.writeString(filePath);
            dest.writeString(titles);
            dest.writeString(dates);
            dest.writeString(duration);
            dest.writeLong(size);
            dest.writeString(createDate);
            dest.writeLong(startPosition);
            dest.writeLong(endPosition);
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getTitles() {
            return titles;
        }

        public void setTitles(String titles) {
            this.titles = titles;
        }

        public String getDates() {
            return dates;
        }

        public String getDuration() {
            return duration;
        }

        public long getSize() {
            return size;
        }

        public long getStartPosition() {
            return startPosition;
        }

        public void setStartPosition(long startPosition) {
            this.startPosition = startPosition;
        }

        public long getEndPosition() {
            return endPosition;
        }

        public void setEndPosition(long endPosition) {
            this.endPosition = endPosition;
        }
    }
}
