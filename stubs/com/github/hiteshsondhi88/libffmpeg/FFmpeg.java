// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the served
// library only carries Android ffmpeg binaries, which cannot run here. This FFmpeg hands each
// command to Debian's `ffmpeg` executable instead. Commands run strictly one after another, in
// the order execute() was called, on one background worker thread; every callback is posted to
// the main thread through a Handler on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FFmpeg {

    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    /** The one worker: its queue keeps the commands in call order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ffmpeg-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports onSuccess when `ffmpeg -version` runs and exits 0, else onFailure. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final boolean ok = runFfmpeg(new String[]{"-version"}, null) == 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Queues `ffmpeg cmd...`. Callbacks: onStart, onProgress for each line ffmpeg writes,
     * onSuccess(output) on exit 0 else onFailure(output), then onFinish.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                final int exit = runFfmpeg(cmd, new LineSink() {
                    @Override
                    public void line(final String line) {
                        output.append(line).append('\n');
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(line);
                            }
                        });
                    }
                });
                final String message = output.toString();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (exit == 0) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    private interface LineSink {
        void line(String line);
    }

    /**
     * Runs ffmpeg with stdin from /dev/null and stdout merged into stderr; hands each line to
     * sink (a '\r' ends a line too, as ffmpeg's progress lines use it). Returns the exit code,
     * or -1 when ffmpeg cannot be started.
     */
    private static int runFfmpeg(String[] args, LineSink sink) {
        List<String> command = new ArrayList<String>();
        command.add(BINARY);
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (sink != null && line.length() > 0) {
                    sink.line(line);
                }
            }
            reader.close();
            return process.waitFor();
        } catch (IOException e) {
            if (sink != null) {
                sink.line("cannot run " + BINARY + ": " + e.getMessage());
            }
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
