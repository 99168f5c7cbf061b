// Stand-in for the device's media store (the real device's com.android.providers.media
// MediaProvider, authority "media"): answers MediaStore video and audio queries from the real
// files of external storage, walked anew at each query. Its roots are
// Environment.getExternalStorageDirectory() and the parent of the public folders (Music,
// Movies...): one folder on a device, two under Robolectric. Skipped as the device's scanner
// skips them: hidden folders, folders holding .nomedia, Android/data and Android/obb, and the
// app-specific external cache and files folders. Columns: _data, title, date_modified (s),
// _size (bytes), duration (ms, read with ffprobe; null when unreadable, as the device's store
// leaves a length it could not read). Selections: none, or one
// "<column> like ?" (% and _ wildcards). Sort: one column, optionally followed by ASC or DESC.
// Nothing is stored: insert, update and delete change nothing. The Robolectric harness
// registers it, not the manifest.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final List<String> COLUMNS = Arrays.asList(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION);
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private static final Pattern SELECTION = Pattern.compile("\\s*(\\w+)\\s+like\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern SORT = Pattern.compile("\\s*(\\w+)(\\s+(asc|desc))?\\s*", Pattern.CASE_INSENSITIVE);
    /** ffprobe durations by path, size and date. */
    private static final Map<String, Long> DURATIONS = new HashMap<String, Long>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only the external video and audio media URIs are served here, and any other URI throws
     * IllegalArgumentException, whereas the device's provider also answers other MediaStore URIs
     * such as images.
     */
    private static List<String> typesOf(Uri uri) {
        if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return VIDEO_TYPES;
        }
        if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return AUDIO_TYPES;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private static void checkColumn(String column) {
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("no such column: " + column);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> types = typesOf(uri);
        String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        for (String column : columns) {
            checkColumn(column);
        }

        List<File> roots = new ArrayList<File>();
        roots.add(Environment.getExternalStorageDirectory());
        File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
        if (!roots.contains(publicRoot)) {
            roots.add(publicRoot);
        }
        List<File> skipped = new ArrayList<File>();
        for (File root : roots) {
            skipped.add(new File(root, "Android/data"));
            skipped.add(new File(root, "Android/obb"));
        }
        skipped.add(getContext().getExternalCacheDir());
        skipped.add(getContext().getExternalFilesDir(null));
        List<File> files = new ArrayList<File>();
        for (File root : roots) {
            walk(root, skipped, types, files);
        }
        Collections.sort(files);

        if (selection != null && selection.trim().length() > 0) {
            Matcher matcher = SELECTION.matcher(selection);
            if (!matcher.matches() || selectionArgs == null || selectionArgs.length != 1) {
                throw new IllegalArgumentException("unsupported selection: " + selection);
            }
            String column = matcher.group(1).toLowerCase(Locale.ROOT);
            checkColumn(column);
            Pattern pattern = likePattern(selectionArgs[0]);
            List<File> selected = new ArrayList<File>();
            for (File file : files) {
                if (pattern.matcher(String.valueOf(value(file, column))).matches()) {
                    selected.add(file);
                }
            }
            files = selected;
        }

        if (sortOrder != null && sortOrder.trim().length() > 0) {
            Matcher matcher = SORT.matcher(sortOrder);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("unsupported sort order: " + sortOrder);
            }
            final String column = matcher.group(1).toLowerCase(Locale.ROOT);
            checkColumn(column);
            final boolean descending = "desc".equalsIgnoreCase(matcher.group(3));
            Collections.sort(files, new Comparator<File>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(File a, File b) {
                    int result = ((Comparable) value(a, column)).compareTo(value(b, column));
                    return descending ? -result : result;
                }
            });
        }

        MatrixCursor cursor = new MatrixCursor(columns, files.size());
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(file, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The files with one of the extensions of types under dir, as the device's scanner sees them. */
    private static void walk(File dir, List<File> skipped, List<String> types, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (!skipped.contains(child)) {
                    walk(child, skipped, types, out);
                }
            } else if (types.contains(extension(child))) {
                out.add(child);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static Object value(File file, String column) {
        String name = file.getName();
        switch (column) {
            case "_data":
                return file.getAbsolutePath();
            case "title":
                // The title is always the file name without its last extension; no tag inside the
                // file is read, unlike the device's scanner, which can take a title from the
                // file's metadata.
                return name.lastIndexOf('.') == -1 ? name : name.substring(0, name.lastIndexOf('.'));
            case "date_modified":
                return file.lastModified() / 1000;
            case "_size":
                return file.length();
            default:
                return duration(file);
        }
    }

    /** SQL LIKE as a regex: % any run, _ any one character. */
    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char ch : like.toCharArray()) {
            if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** The duration in ms by ffprobe, null when it cannot be read. */
    private static Long duration(File file) {
        String key = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified();
        synchronized (DURATIONS) {
            if (DURATIONS.containsKey(key)) {
                return DURATIONS.get(key);
            }
        }
        Long duration = null;
        ProcessBuilder builder = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath());
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    duration = Math.round(Double.parseDouble(line.trim()) * 1000);
                } catch (NumberFormatException e) {
                    // an error line or N/A
                }
            }
            reader.close();
            if (process.waitFor() != 0) {
                duration = null;
            }
        } catch (Exception e) {
            duration = null;
        }
        synchronized (DURATIONS) {
            DURATIONS.put(key, duration);
        }
        return duration;
    }

    @Override
    public String getType(Uri uri) {
        return typesOf(uri) == VIDEO_TYPES ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
