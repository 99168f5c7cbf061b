/*
 * Plays one video given as a SelectedVideo parcelable in the "selectedVideo" extra, showing its
 * title above a VideoView with the standard media controls. Without the extra the screen closes at
 * once. Playback is stopped in onDestroy.
 */
package com.garteto.videocropped.video_play;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.LogUtil;
import com.garteto.videocropped.video_selector.ImageDir;

/**
 * 播放视频
 */
public class VideoPlayActivity extends BaseActivity {

    private static final String TAG = VideoPlayActivity.class.getCanonicalName();
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTool.setStatusBarColor(this);
        setContentView(R.layout.activity_video_play);
        ImageDir.SelectedVideo video = getIntent().getParcelableExtra("selectedVideo");
        if (video == null) {
            finish();
            // Returning here keeps the rest of onCreate from using the missing video. mVideoView
            // then stays null, which is why onDestroy checks it.
            return;
        }
        LogUtil.showLogD(TAG, "播放：" + video.getFilePath());
        ((TextView) findViewById(R.id.videoPlay_title)).setText(video.getTitles());
        mVideoView = findViewById(R.id.videoPlay_video);
        MediaController controller = new MediaController(this);
        // Anchoring the controller to the VideoView places the play, pause and seek controls over
        // the video.
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setVideoPath(video.getFilePath());
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        Rxk.b(this, 1);
    }
}
