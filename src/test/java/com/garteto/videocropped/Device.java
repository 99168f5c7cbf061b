/*
 * Sets up the Robolectric device for the app's tests and makes real media files with the ffmpeg
 * and ffprobe command-line tools. setUp must run first in each test. It grants the storage
 * permissions, registers MediaProvider under the MediaStore authority, and installs a MediaPlayer
 * info provider that measures the file behind each data source with ffprobe. video and music write
 * files into the public Movies and Music folders. video also registers width, height and duration
 * with the metadata retriever shadow, so that the shadow answers for that path. Every external
 * command goes through run, which turns a non-zero exit or any exception into an AssertionError.
 */
package com.garteto.videocropped;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The Robolectric harness: plays the device. Registers the media store stand-in, tells the
 * MediaPlayer and MediaMetadataRetriever shadows the real duration and size of a file (ffprobe),
 * and makes sample videos and music with Debian's ffmpeg.
 */
public final class Device {

    private Device() {
    }

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The provider runs once for each data source and starts an ffprobe process each time. The
        // long duration is cast to int milliseconds, which holds clips up to about 24 days, and
        // the second MediaInfo argument is 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) durationMs(fileOf(source)), 0));
    }

    /** A sample video of the given length in seconds, in the device's Movies folder. */
    public static File video(String name, int seconds) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        // The result of mkdirs is ignored, because it is false when the folder already exists and
        // ffmpeg can still write there.
        file.getParentFile().mkdirs();
        // There are two generated inputs: a 160x120 test pattern at 10 fps and a 440 Hz sine. -t
        // caps the length, -shortest ends the file at the shorter stream, and -y overwrites an
        // earlier file of the same name. -g 10 puts a keyframe every 10 frames, which is one per
        // second at this rate.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050", "-t", "" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-g", "10",
                "-c:a", "aac", "-shortest", file.getPath());
        // Width and height must match the size given to ffmpeg above. The duration is measured by
        // ffprobe rather than taken from the seconds requested, because the encoded length can
        // differ slightly.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs(file));
        return file;
    }

    /** A sample tune of the given length in seconds, in the device's Music folder. */
    public static File music(String name, int seconds) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        file.getParentFile().mkdirs();
        // The file is audio only, and ffmpeg picks the container from the extension it is given,
        // for example alpha.mp3 or bravo.m4a in the tests.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=220:sample_rate=22050",
                "-t", "" + seconds, file.getPath());
        return file;
    }

    /** The length of a media file in ms, read by ffprobe. */
    public static long durationMs(File file) {
        // With csv=p=0 only the bare duration in seconds is printed. For example "2.000000"
        // becomes 2000 ms; the cast drops fractions of a millisecond, and empty output gives 0.
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        return out.isEmpty() ? 0 : (long) (Double.parseDouble(out.trim()) * 1000);
    }

    /** The kinds of stream a media file holds, e.g. "video,audio". */
    public static String streams(File file) {
        // ffprobe prints one line per stream in file order, so a file with a video stream then an
        // audio stream gives "video,audio". The trailing newline is trimmed before the join so no
        // empty last entry appears.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath())
                .trim().replace('\n', ',');
    }

    /** Runs the main looper until the condition holds (background work such as ffmpeg posts to it). */
    public static void waitFor(BooleanSupplier condition) {
        // The sixty-second limit uses the wall clock, not Robolectric's scheduler clock, so it
        // still runs out while real ffmpeg processes work.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling first runs whatever background work has posted to the main looper, so a
            // condition that depends on those callbacks can turn true before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short pause between polls gives background threads time to post more work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Reads the private dataSource field of the DataSource by reflection and takes it as a String
     * path. If the field cannot be found or read, the test fails with an AssertionError.
     */
    private static File fileOf(DataSource source) {
        String path;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            path = (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Uri uri = Uri.parse(path);
        // An android.resource URI ends in a numeric resource id. Its entry name is mapped to the
        // raw file in the source tree with an .m4a extension, so raw/song becomes
        // src/main/res/raw/song.m4a.
        if ("android.resource".equals(uri.getScheme())) {
            String name = RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(Integer.parseInt(uri.getLastPathSegment()));
            return new File("src/main/res/raw", name + ".m4a");
        }
        // A plain path has no scheme and is used as it is; for a URI with a scheme only the path
        // part is kept.
        return new File(uri.getScheme() == null ? path : uri.getPath());
    }

    private static String run(String... command) {
        try {
            // stderr is merged into stdout so error text reaches the assertion message. stdin
            // comes from /dev/null so the tool never waits for input.
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            StringBuilder out = new StringBuilder();
            // The output is read to the end before waitFor, so a process that writes a lot cannot
            // block on a full pipe.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            // A non-zero exit fails with the command line and all of its captured output.
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + "\n" + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
