/*
 * Trims one video to a range picked on the trimmer bar and saves that range as a new mp4 using an
 * FFmpeg stream copy. The first video path comes from the "selectedVideo" extra and also appears
 * in a grid, and tapping a grid item reloads the trimmer with that video. videoPath, startPosition
 * and endPosition hold the current video and its range in milliseconds. They are reset to the
 * whole video on each load and replaced whenever the trimmer reports a new range. Saving asks for
 * a file name, then runs the FFmpeg instance loaded in onCreate behind a blocking progress dialog.
 * On success the output is registered with the media store and the user can jump to the video
 * list.
 */
package com.garteto.videocropped.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.adapter.ItemCutAdapter;
import com.garteto.videocropped.constans.CommonConstans;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.FileUtil;
import com.garteto.videocropped.utils.LogUtil;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.VideoCutData;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;

/**
 * 剪辑视频：在剪辑条上选择范围，另存到 VideoCut 目录
 */
public class VideoCutActivity extends BaseActivity implements OnK4LVideoListener {

    private static final String TAG = VideoCutActivity.class.getCanonicalName();
    private K4LVideoTrimmer mVideoTrimmer;
    private RecyclerView mRecyclerView;
    private ItemCutAdapter mAdapter;
    private List<VideoCutData> videoList = new ArrayList<>();
    private String videoPath = "";
    /**
     * Range bounds in milliseconds. endPosition starts at the full duration, so an untouched
     * trimmer saves the whole video.
     */
    private long startPosition = 0;
    private long endPosition = 0;
    /**
     * Obtained once in loadFFMpegBinary and reused for every cut.
     */
    private FFmpeg ffmpeg;
    /**
     * Holds the progress dialog of the current cut so the FFmpeg callbacks can dismiss it.
     */
    private MaterialDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTool.setStatusBarColor(this);
        setContentView(R.layout.activity_video_cut);
        initUI();
        initData();
        loadFFMpegBinary();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mVideoTrimmer != null) {
            mVideoTrimmer.onStart();
        }
    }

    private void initUI() {
        mVideoTrimmer = findViewById(R.id.videoCut_timeLine);
        mVideoTrimmer.setOnK4LVideoListener(this);
        mVideoTrimmer.setVideoTrimerViewVisibility(true);//显示剪辑条
        mRecyclerView = findViewById(R.id.videoCut_recyclerView);
    }

    private void initData() {
        // Without this extra the grid starts empty and no video is loaded into the trimmer.
        String path = getIntent().getStringExtra("selectedVideo");
        if (path != null) {
            VideoCutData cutData = new VideoCutData(path, true);
            cutData.setDuration(getVideoDuration(path));
            videoList.add(cutData);
            upDataVideoTrimmerInfor(path);
        }
        // The same layout manager is passed to the adapter as well as set on the RecyclerView.
        GridLayoutManager layoutManager = new GridLayoutManager(this, ItemCutAdapter.SPAN_COUNT_THREE);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ItemCutAdapter(this, videoList, layoutManager);
        mAdapter.setOnItemClick(new ItemCutAdapter.onItemListener() {
            @Override
            public void onItem(String videoPath, int position) {
                LogUtil.showLogD(TAG, "切换视频：" + videoPath);
                upDataVideoTrimmerInfor(videoPath);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void upDataVideoTrimmerInfor(String path) {
        videoPath = path;
        // Loading a video resets the range to its full length, so a range picked on a previous
        // video is never applied to this one.
        startPosition = 0;
        endPosition = getVideoDuration(path);
        mVideoTrimmer.setVideoURI(path, startPosition, endPosition);
    }

    /**
     * Returns the duration in milliseconds from the file's metadata. A missing value or any
     * exception gives 0. The retriever is released in finally on every path, and an exception
     * during release is only printed.
     */
    private long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // For example, a metadata value of "12345" gives 12345 ms.
            return duration == null ? 0 : Long.valueOf(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //保存：输入文件名后剪辑
    public void cutVideoAction(View view) {
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, getString(R.string.videoFileNotExist), Toast.LENGTH_SHORT).show();
            return;
        }
        // The default name is the source name without its last extension plus "_cut", so
        // "clip.mp4" gives "clip_cut". If clip_cut.mp4 already exists in the output directory, the
        // first free "(n)" suffix is added, giving "clip_cut(1)", then "clip_cut(2)", and so on.
        String name = new File(videoPath).getName();
        // Requiring dot > 0 keeps a name that starts with its only dot, such as ".hidden", whole.
        int dot = name.lastIndexOf('.');
        String defaultName = (dot > 0 ? name.substring(0, dot) : name) + "_cut";
        if (new File(FileUtil.getFileDir(this), defaultName + ".mp4").exists()) {
            int index = 1;
            while (new File(FileUtil.getFileDir(this), defaultName + "(" + index + ").mp4").exists()) {
                index++;
            }
            defaultName = defaultName + "(" + index + ")";
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.cutVideoTitle))
                .positiveText(getString(R.string.define))
                .negativeText(getString(R.string.cancel))
                .input(getString(R.string.fileName), defaultName, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Surrounding spaces are trimmed, and an input that is empty after
                        // trimming only shows a toast, so no cut starts.
                        String outStr = input.toString().trim();
                        if (outStr.equals("")) {
                            Toast.makeText(VideoCutActivity.this, getString(R.string.fileNameNoNull), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String outPath = FileUtil.getFileDir(VideoCutActivity.this) + "/" + outStr + ".mp4";
                        // An existing name is refused with a toast and nothing is written. The
                        // "-y" flag in the command therefore never replaces a file chosen here.
                        if (new File(outPath).exists()) {//文件存在,再起名
                            Toast.makeText(VideoCutActivity.this, getString(R.string.fileRename), Toast.LENGTH_SHORT).show();
                        } else {
                            cutVideo(outPath);
                        }
                    }
                })
                .show();
    }

    /**
     * Converts milliseconds to seconds with three decimals. Locale.US keeps the decimal separator
     * a dot whatever the device locale. For example, 1500 gives "1.500".
     */
    private String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private void cutVideo(final String outPath) {
        LogUtil.showLogD(TAG, "开始剪辑 " + startPosition + " - " + endPosition + " -> " + outPath);
        mVideoTrimmer.onStopSeekThumbs();
        // Seeking with -ss before -i, then reading -t of endPosition minus startPosition, copies
        // just the chosen range with no re-encoding. For example, a range of 2000 to 7500 gives
        // -ss 2.000 -t 5.500.
        String[] command = new String[]{
                "-y", "-ss", seconds(startPosition),
                "-i", videoPath,
                "-t", seconds(endPosition - startPosition),
                "-c", "copy",
                outPath};
        // The dialog cannot be cancelled, so the screen stays blocked until an FFmpeg callback
        // dismisses it.
        dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.cutVideoTitle))
                .content(getString(R.string.readying))
                .progress(true, 0)
                .cancelable(false)
                .show();
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    dialog.dismiss();
                    // Registering the new file lets media store queries, such as the video list,
                    // find it.
                    FileUtil.updataMediaStore(VideoCutActivity.this, outPath);
                    new MaterialDialog.Builder(VideoCutActivity.this)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Confirming opens MyVideoActivity and closes this screen.
                                    // Cancelling leaves the screen open for another cut.
                                    CommonTool.openActivity(VideoCutActivity.this, MyVideoActivity.class, CommonConstans.REQUEST_CODE_NULL);
                                    finish();
                                }
                            })
                            .title(getString(R.string.videoCutOk))
                            .content(getString(R.string.isGoMyVideoLook))
                            .positiveText(getString(R.string.define))
                            .negativeText(getString(R.string.cancel))
                            .cancelable(false)
                            .show();
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e(TAG, "剪辑失败：" + message);
                    dialog.dismiss();
                    // The partly written output is deleted, so a failed cut leaves no file at
                    // outPath.
                    new File(outPath).delete();
                    new MaterialDialog.Builder(VideoCutActivity.this)
                            .title(getString(R.string.videoMergeError))
                            .positiveText(getString(R.string.define))
                            .show();
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.v("视频剪辑", "正在剪辑：" + message);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // An FFmpeg command that is already running blocks this one. The progress dialog is
            // closed and nothing is saved.
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    private void loadFFMpegBinary() {
        try {
            // getInstance runs only when no instance is held yet. loadBinary runs every time, and
            // its outcome is only logged.
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.d(TAG, "ffmpeg: load fail");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg: loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoEditAction(boolean isVoiceEdit) {
        LogUtil.showLogD(TAG, "isVoiceEdit = " + isVoiceEdit);
    }

    @Override
    public void onVideoEditFinished(long startPosition, long endPosition) {
        LogUtil.showLogD(TAG, "  startPosition = " + startPosition + "  endPosition = " + endPosition);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The trimmer is destroyed together with the screen, matching the onStart call that starts
        // it.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        Rxk.b(this, 1);
    }
}
