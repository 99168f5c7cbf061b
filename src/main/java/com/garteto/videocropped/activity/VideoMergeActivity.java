/*
 * Lets the user reorder and trim a list of selected video clips, optionally pick background music,
 * and join the clips into one MP4 through a chain of asynchronous FFmpeg commands. Each clip is
 * first cut by stream copy into the external cache. Once every cut reports success, the clips are
 * concatenated, either by copy or, when containers or resolutions differ, by re-encoding to
 * 480x360. With music chosen, the joined video is stripped of sound and the music is transcoded to
 * MP3 when needed. The music is then repeated or cut to the video's length and muxed back in.
 * execFFmpeg dispatches each step's OnResult callback by an integer task code, and the steps share
 * clipPathList, isSame, the output paths, the durations and the progress dialog's counters.
 */
package com.garteto.videocropped.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.NotificationCenter;
import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.activity.dragvideo.CallbackWrap;
import com.garteto.videocropped.activity.dragvideo.OnTouchListener;
import com.garteto.videocropped.adapter.MusicCutAdapter;
import com.garteto.videocropped.adapter.VideoMergeAdapter;
import com.garteto.videocropped.constans.CommonConstans;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.FileUtil;
import com.garteto.videocropped.utils.LogUtil;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.ImageDir;
import com.garteto.videocropped.video_selector.MusicCutData;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;

/**
 * Serves as the trimmer's listener; only the edit-mode toggle and the edit-finished logging do any
 * work among the interface callbacks.
 */
public class VideoMergeActivity extends BaseActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private static final String TAG = VideoMergeActivity.class.getCanonicalName();
    private K4LVideoTrimmer mVideoTrimmer;
    private MediaPlayer mediaPlayer;
    VideoMergeAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Clips passed in by the starting intent; the adapter is built on this list, and drag
     * reordering changes the order it reports.
     */
    private ArrayList<ImageDir.SelectedVideo> selectedVedios = new ArrayList<>();
    /**
     * Paths gathered only when the user asks to add more clips, so the selector can be opened with
     * them already chosen.
     */
    ArrayList<String> selectedFath = new ArrayList<>();
    /**
     * Snapshot of the adapter's ordered clips taken when merging starts; every later step indexes
     * it in parallel with clipPathList.
     */
    private ArrayList<ImageDir.SelectedVideo> videoDataList = new ArrayList<>();
    /**
     * Counts finished clip cuts; mergeVideo is triggered only when this reaches the size of
     * clipPathList.
     */
    private int indexClip = 0;
    /**
     * Task codes in use: 100+i cuts clip i, 6 concatenates by copy, 10 re-encodes and
     * concatenates, 5 transcodes music, 11 cuts music, -1 repeats music, -2 removes the video's
     * sound and -3 muxes the final file.
     */
    private static final int CLIP_CODE = 100;//剪辑片段的任务编号从此开始，避开其它任务的编号
    /**
     * Stays true only while every clip shares the first clip's extension and resolution; decides
     * between copy concat and re-encoding.
     */
    private boolean isSame = true;
    /**
     * Cache paths of the cut clips, one per entry of videoDataList and in the same order.
     */
    private ArrayList<String> clipPathList = new ArrayList<String>();

    /**
     * Progress dialog for one merge run; failure and completion branches dismiss it.
     */
    private MaterialDialog dialog = null;
    private int totalIndex = 0;//总任务数
    private int cutIndex = 1;//当前任务

    /**
     * Final output path chosen in the name dialog; registered with the media store when a
     * re-encoded merge finishes without music.
     */
    private String outFilePath = "";
    private FFmpeg ffmpeg;
    /**
     * Concat output: the final path when no music is chosen, otherwise a cache file that the music
     * steps read.
     */
    private String outFileTempPath = "";
    private String outFileTempPath1 = "";

    /**
     * One entry per bundled track, in the same order as the ring array.
     */
    private ArrayList<MusicCutData> musicList = new ArrayList<MusicCutData>();
    private String localMusic = "";
    private boolean isMusic = false;//音频选择
    /**
     * True when the music comes from the bundled list, false when it was returned by the music
     * library screen.
     */
    private boolean isMusicLocal = true;
    /**
     * Position of the last tapped bundled track, used to clear its selection when library music
     * replaces it.
     */
    private int index = 0;
    /**
     * Path of the chosen music; for bundled tracks it points into the public Music directory.
     */
    private String musicUrl = "";
    /**
     * Cache path that non-MP3 music is transcoded into.
     */
    private String dicMusicUrl = "";
    /**
     * Cache file holding the music repeated several times when it is shorter than the video.
     */
    private String totalMusic = "";
    /**
     * Cache file holding the music cut to the video's length.
     */
    private String clipMusic = "";
    /**
     * Final file written by the mux step when music is used.
     */
    private String outMusicVideoPath = "";
    /**
     * Cache file holding the joined video with its audio removed.
     */
    private String noMusicVidoPath;
    /**
     * Music length in milliseconds, from the preview player or the library screen's result;
     * compared with videoDuration to pick repeat or cut.
     */
    private long musicDuration = 0;
    /**
     * Length in milliseconds of the joined video, measured before the music steps.
     */
    private long videoDuration = 0;
    /**
     * Sum of the trimmed clip lengths in milliseconds; the divisor for most progress percentages.
     */
    private long totalVideoDurtaion = 0;
    /**
     * Music file fed to the repeat step, deleted if that step fails.
     */
    private String cutMusicPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTool.setStatusBarColor(this);
        setContentView(R.layout.activity_video_merge);
        // initUI must run first because initData uses the trimmer and the recycler view found
        // there; the FFmpeg binary is loaded before any merge can start.
        initUI();
        initData();
        loadFFMpegBinary();

        // Fills musicFile and ring, which onVideoEditAction and getMusicVido depend on later.
        musicRecycleInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the lifecycle call so the trimmer can resume its own playback state.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.onStart();
        }
    }

    /**
     * 初始化配乐recyclerView
     */
    private RecyclerView.LayoutManager musicManager;
    private RecyclerView musicRecycler;
    MusicCutAdapter adapter;
    private int[] ring;
    private File musicFile;
    /**
     * Builds one MusicCutData per name in CommonConstans.musicNames, each pointing at that name
     * inside the public Music directory. The ring array must match musicNames in order and length,
     * because one list position indexes both.
     */
    private void musicRecycleInit(){
        musicFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        ring = new int[]{R.raw.ring1,R.raw.ring2,R.raw.ring3,
                         R.raw.ring4,R.raw.ring5,R.raw.ring6,
                          R.raw.ring7,R.raw.ring8,R.raw.ring9,
                          R.raw.ring10,R.raw.ring11,R.raw.ring12,
                          R.raw.ring13};
        musicRecycler = findViewById(R.id.musicRecyclerMerge);
        musicManager = new LinearLayoutManager(this);
        musicRecycler.setLayoutManager(musicManager);
        for (int i = 0; i < CommonConstans.musicNames.length; i++) {
            MusicCutData musicCutData = new MusicCutData(musicFile.getAbsolutePath()+"/"+ CommonConstans.musicNames[i],getNameWithoutExtension(CommonConstans.musicNames[i]),false);
            musicList.add(musicCutData);
        }

        adapter = new MusicCutAdapter(musicList,"",this);
        adapter.setOnItemClickListener(new MusicCutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                // Stops any thumb seeking in the trimmer before the audio preview changes.
                mVideoTrimmer.onStopSeekThumbs();
                // Position -1 is the list's extra entry for choosing music from the library rather
                // than a bundled track.
                if(position == -1){
                    if(mediaPlayer!= null){
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Only a valid product opens the library with REQUEST_MUSIC_PATH; otherwise
                    // the subscription screen opens with request code 520, which onActivityResult
                    // handles.
                    if(AliPayCommonConfig.sharedCommonConfig.getProductIsValid(VideoMergeActivity.this)){
                        Intent intent = new Intent(VideoMergeActivity.this,MusicLibraryActivity.class);
                        intent.putExtra("isMp3",false);
                        CommonTool.openActivity(VideoMergeActivity.this,intent,CommonConstans.REQUEST_MUSIC_PATH);
                    }else{
                        startActivityForResult(new Intent(VideoMergeActivity.this, DingyueActivity.class), 520);
                    }
               }else{
                    // Records the selection state; index is kept so onActivityResult can clear
                    // this entry if library music is picked later.
                    isMusic = isSelect;
                    isMusicLocal = true;
                    index = position;
                    if(isMusic){
                        MusicCutData musicCutData = musicList.get(position);
                        musicUrl = musicCutData.getMusicPath();
                        if(mediaPlayer!= null){
                            mediaPlayer.pause();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // The preview plays the raw resource ring[position], not the file at
                        // musicUrl; its duration becomes musicDuration, which getMusicVido
                        // compares with the joined video's length.
                        mediaPlayer = MediaPlayer.create(VideoMergeActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + ring[position]));
                        mediaPlayer.start();
                        musicDuration = mediaPlayer.getDuration();
                        Log.v("================= 音乐时长",""+musicDuration);
                        // On the first completion the player restarts and turns on looping, so
                        // later passes repeat without this callback.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                                mediaPlayer.setLooping(true);
                            }
                        });
                    }else{
                        // Deselecting stops and frees the preview; isMusic is now false, so the
                        // merge skips every music step.
                        if(mediaPlayer!= null){
                            mediaPlayer.pause();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }
            }
        });
        musicRecycler.setAdapter(adapter);
    }
    /**
     * Reads the clips passed under "selectVideos", shows the first one in the trimmer over its
     * whole duration, and binds the reorderable clip list.
     */
    private void  initData (){
        selectedVedios = getIntent().getParcelableArrayListExtra("selectVideos");
        if(mVideoTrimmer!=null){
            // With an empty list the trimmer is left without a video.
            if(selectedVedios.size()>0){
                upDataVideoTrimmerInfor(selectedVedios.get(0).getFilePath(),0,Long.valueOf(selectedVedios.get(0).getDuration()));
            }
        }
        mAdapter = new VideoMergeAdapter(this,selectedVedios);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setmOnItmeClickListener(new VideoMergeAdapter.onItmeClickListener() {
            @Override
            public void onClick(ArrayList<ImageDir.SelectedVideo> selectedVedios, String videoPath, long startPosition, long endPosition, boolean hasAdd) {
                // Adding collects the current paths, opens the selector with them and finishes
                // this screen instead of waiting for a result.
                if(hasAdd){
                    LogUtil.showLogD(TAG,"添加视频");
                    for (ImageDir.SelectedVideo selectedVideo:selectedVedios
                         ) {
                        selectedFath.add(selectedVideo.getFilePath());
                    }
                    Intent intent = new Intent(VideoMergeActivity.this, PhotoSelectorActivity.class);
                    intent.putStringArrayListExtra("selectedPaths", selectedFath);
                    intent.putExtra("loadType", ImageDir.Type.VEDIO.toString());
                    intent.putExtra("sizeLimit", 1024*1024);
                    CommonTool.openActivity(VideoMergeActivity.this, intent, CommonConstans.REQUEST_CODE_NULL);
                    finish();
                }else {
                    LogUtil.showLogD(TAG,"切换视频，进行编辑");
                    // Otherwise loads the tapped clip with its own start and end positions so its
                    // range can be adjusted.
                    upDataVideoTrimmerInfor(videoPath,startPosition,endPosition);
                }
            }

            // The three seek callbacks forward the list's range-bar gestures to the trimmer in
            // start, move, stop order.
            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                mVideoTrimmer.onStartSeekThumbs();
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                mVideoTrimmer.onSeekThumbs(index, value);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                mVideoTrimmer.onStopSeekThumbs();
            }
        });
        // Drag reordering uses CallbackWrap around the adapter, started on long press; the
        // resulting order is the merge order, since mergeVideoAction reads the adapter's list.
        ItemTouchHelper helper = new ItemTouchHelper(new CallbackWrap(mAdapter));
        helper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {
            @Override
            public void onLongClick(VideoMergeAdapter.VideoMergeHolder vh) {
                helper.startDrag(vh);
            }
        });

    }

    /**
     * Registers this activity as the trimmer's listener and hides the trimmer's own trim controls,
     * because the clip list supplies the range bars.
     */
    private void initUI (){
        mVideoTrimmer = findViewById(R.id.videomerge_timeLine);
        mVideoTrimmer.setOnK4LVideoListener(this);// 必须实现这个接口
        mVideoTrimmer.setVideoTrimerViewVisibility(false);
        mRecyclerView = findViewById(R.id.merge_RecydlerView);
    }

    /**
     * Start and end are passed through unchanged; for the first clip at start-up they are 0 and
     * its full duration.
     */
    private void upDataVideoTrimmerInfor(String videoPath,long startPosition,long endPosition){
        mVideoTrimmer.setVideoURI(videoPath,startPosition,endPosition);
    }

    /**
     * Takes a View so the layout can bind it as a click handler.
     */
    public void mergeVideoBack(View view){
        LogUtil.showLogD(TAG,"返回当前活动");
        finish();
    }
    @Override
    public void finish() {
        // The preview player is released after finishing, so music stops on every path that calls
        // finish.
        super.finish();
        if(mediaPlayer!= null){
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns the text after the last dot, e.g. "a/clip.mp4" gives "mp4"; a name without a dot or
     * ending in a dot comes back unchanged, and null stays null.
     */
    public String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Checks that every clip file still exists, proposes a free output name and, after the user
     * confirms it, sets the output paths and starts getMerge.
     */
    public void mergeVideoAction(View view){
        videoDataList = mAdapter.getmSelectedVedios();
        String defaultName = "";
        boolean isExist = true;

        // Joins the clip titles with "_", e.g. titles "a" and "b" give "a_b".
        for (int i = 0; i < videoDataList.size(); i++) {
            if(i == videoDataList.size()-1){
                defaultName += videoDataList.get(i).getTitles();
            }else{
                defaultName += videoDataList.get(i).getTitles()+"_";
            }
            // isVideoFile only tests that the path exists, so any missing source fails the whole
            // merge.
            if(!isVideoFile(videoDataList.get(i).getFilePath()))
                isExist = false;
        }
        if(!isExist){
            Toast.makeText(this,getString(R.string.videoFileNotExist),Toast.LENGTH_SHORT).show();
        }else{
            String defaultPath = FileUtil.getFileDir(this)+"/"+defaultName+".mp4";
            // Picks the first free numbered name, e.g. if "a_b.mp4" and "a_b(1).mp4" exist, the
            // default becomes "a_b(2)".
            if(isVideoFile(defaultPath)){
                int index = 1;
                while (true){
                    String numberedName = defaultName+"("+index+")";
                    String numberedPath = FileUtil.getFileDir(this)+"/"+numberedName+".mp4";
                    if(isVideoFile(numberedPath)){
                        index++;
                    }else {
                        defaultName = numberedName;
                        break;
                    }
                }
            }
            new MaterialDialog.Builder(this)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .title(getString(R.string.mergeVideo))
                    .negativeText(getString(R.string.cancel))
                    .input(getString(R.string.fileName), defaultName, new MaterialDialog.InputCallback() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String outStr = input.toString();
                            // An empty name is rejected with a toast and the dialog's callback
                            // ends without merging.
                            if (!outStr.equals("")) {
                                // A name that already exists is refused instead of overwritten;
                                // the user must choose another.
                                if(isVideoFile(FileUtil.getFileDir(VideoMergeActivity.this).getAbsolutePath()+"/"+outStr+".mp4")){//文件存在,再起名
                                    Toast.makeText(VideoMergeActivity.this,getString(R.string.fileRename),Toast.LENGTH_SHORT).show();
                                }else{
                                    // Both final paths are the chosen file; with music the concat
                                    // goes to a cache file and only the mux step writes the chosen
                                    // path.
                                    outMusicVideoPath = FileUtil.getFileDir(VideoMergeActivity.this).getAbsolutePath()+"/"+outStr+".mp4";
                                    outFilePath = FileUtil.getFileDir(VideoMergeActivity.this).getAbsolutePath()+"/"+outStr+".mp4";
                                    if(!isMusic){
                                        outFileTempPath = FileUtil.getFileDir(VideoMergeActivity.this).getAbsolutePath()+"/"+outStr+".mp4";
                                    }else{
                                        outFileTempPath = getExternalCacheDir().getAbsolutePath()+"/"+"outFileTempPath.mp4";
                                    }
                                    outFileTempPath1 = getExternalCacheDir().getAbsolutePath()+"/"+"outFileTempPath1.mp4";
                                    // Leftover files at either temporary path are removed before
                                    // the run starts.
                                    File file = new File(outFileTempPath);
                                    if(file.exists())
                                        file.delete();
                                    File file1 = new File(outFileTempPath1);
                                    if(file1.exists())
                                        file1.delete();
                                    getMerge();
                                }
                            } else {
                                Toast.makeText(VideoMergeActivity.this,getString(R.string.fileNameNoNull),Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Starts a merge run: resets counters, clears the cache, stops the preview, sizes the step
     * count, shows the progress dialog, checks whether all clips match the first one, and launches
     * one cut per clip.
     */
    @SuppressLint("NewApi")
    public void getMerge(){
        LogUtil.showLogD(TAG,"开始合并操作");
        cutIndex = 1;
        totalVideoDurtaion = 0;
        // Clearing the cache first removes earlier merge_ clips and music temporaries that would
        // otherwise mix into this run.
        FileUtil.deleteDir(getExternalCacheDir());//删除历史
        mVideoTrimmer.onStopSeekThumbs();
        if(mediaPlayer!= null){
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // totalIndex is the step count shown in the dialog; e.g. 3 clips without music give 4
        // steps, and 3 clips with a bundled track whose MP3 copy exists give 8.
        if(isMusic){
            if(isMusicLocal){
                if(isVideoFile(musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".mp3")){
                   totalIndex = videoDataList.size()+5;
                }else{
                   totalIndex = videoDataList.size()+6;
                }
            }else{
                if(getExtensionName(musicUrl).equals("mp3")){
                    totalIndex = videoDataList.size()+5;
                }else{
                    totalIndex = videoDataList.size()+6;
                }
            }
        }else{
            totalIndex = videoDataList.size()+1;
        }
        // The positive-button callback does nothing and the dialog is not cancelable, so it stays
        // open until the chain dismisses it.
        dialog = new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .title(getString(R.string.mergeVideo))
                .content(getString(R.string.readying))
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK).contentColor(Color.GRAY).positiveColor(Color.BLACK).negativeColor(Color.BLACK)
                .show();
        dialog.setMaxProgress(100);
        dialog.setCancelable(false);
        //第一个视频的格式与分辨率
        String firstFileExtn = "."+getExtensionName(videoDataList.get(0).getFilePath());
        String firstWidth;
        String firstHeight;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {   //传入一个视频的路径
            // If the data source cannot be set, the exception is logged and the metadata reads
            // below may return null.
            retriever.setDataSource(videoDataList.get(0).getFilePath());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        firstWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        Log.v("===============","firstWidth" + firstWidth);
        firstHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        Log.v("===============","firstHeight" + firstHeight);
        String width = null,height = null;
        clipPathList.clear();
        indexClip = 0;
        isSame = true;
        // Each later clip clears isSame when its extension differs, or when both width and height
        // are known and either differs; unknown dimensions leave isSame as it is.
        for (int i = 0;i < videoDataList.size();i++){
            String fileExtn = "."+getExtensionName(videoDataList.get(i).getFilePath());
            if(i!=0){
                if(!fileExtn.equals(firstFileExtn)){
                    Log.v("===============","isSame");
                    isSame = false;
                }else{
                    try {   //传入一个视频的路径
                        retriever.setDataSource(videoDataList.get(i).getFilePath());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if(width!=null && height!=null) {
                        if(!width.equals(firstWidth) || !height.equals(firstHeight))
                            isSame = false;
                    }
                }
            }
            // The cut clip keeps its source extension so stream copy keeps the same container,
            // e.g. "merge_0.mp4" for the first clip.
            String path = getExternalCacheDir().getAbsolutePath()+"/merge_"+i+fileExtn;
            clipPathList.add(path);
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Positions are milliseconds turned into whole seconds by integer division; e.g. start
        // 2500 and end 8000 give -ss 3400/1000 = 3 and -t (9000-3400)/1000 = 5.
        for(int i = 0;i<videoDataList.size();i++) {
            String[]  complexCommand = new String[] {
                    "-ss", ""+(videoDataList.get(i).getStartPosition()+900)/1000,
                    "-i", videoDataList.get(i).getFilePath(),
                    "-t", ""+(videoDataList.get(i).getEndPosition()+1000 - (videoDataList.get(i).getStartPosition()+900))/1000,
                    "-c", "copy",
                    clipPathList.get(i)};
            // Each cut has code CLIP_CODE+i; execFFmpeg counts the successes and calls okClip, and
            // so mergeVideo, only once all cuts are done.
            execFFmpeg(complexCommand,CLIP_CODE+i,new OnResult() {
                @Override
                public void okClip() {
                    mergeVideo();
                }
            });
        }
    }

    /*
     * 生成 ffmpeg concat 所用的 .txt 列表文件，每行格式为 “file 路径”
     *
     * @param strcontent
     *         写入的内容
     * @param filePath
     *         保存文件的路径
     * @param fileName
     *         文件名称
     */

    public static void writeTxtToFile(List<String> strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // filePath is joined to fileName with no separator, so it must end with one, as the
        // "/EpVideos/" directory in mergeVideo does.
        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContent = "";

        // Each entry becomes a concat list line such as "file /cache/merge_0.mp4" followed by
        // CRLF.
        for (int i =0;i<strcontent.size();i++){
            strContent += ("file " +strcontent.get(i))+ "\r\n";
        }

        try {
            File file = new File(strFilePath);
            // The file is deleted and created again, so seeking to its length writes from offset 0
            // and only this run's lines remain.
            if (file.isFile() && file.exists()){
                file.delete();
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
            Log.e("TestFile", "写入成功:" + strFilePath);
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }
    // 生成文件
    public static File makeFilePath(String filePath, String fileName) {
        // Creates the file if missing and returns it; an exception is logged and the result may
        // then be null.
        File file = null;
        // makeRootDirectory uses mkdir, which creates only the last directory level.
        makeRootDirectory(filePath);
        try {

            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    // 生成文件夹
    public static void makeRootDirectory(String filePath) {
        // Creates a single directory level when absent; any exception is only logged.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e+"");
        }
    }

    // 添加水印,图片地址，源视频地址，输出视频地址
    public String[] addwaterMark(String imageUrl, String videoUrl, String outputUrl) {
        // The command is built as one string and split on spaces, so image, video and output paths
        // must contain no spaces or they become separate arguments.
        videoUrl = " " + videoUrl;
        imageUrl = " " + imageUrl;
        outputUrl = " " + outputUrl;

        // Scales the second input to 100x100 and overlays it 20 pixels in from the bottom-right
        // corner, encoding H.264 baseline at ultrafast preset, 2000k and a keyframe interval of
        // 25.
        final String cammand = "-i" + videoUrl + " -i" + imageUrl + " -filter_complex [1:v]scale=100:100[s];[0:v][s]overlay=(main_w-overlay_w-20):(main_h-overlay_h-20) -vcodec libx264 -profile:v baseline -preset ultrafast -b:v 2000k -g 25 -f mp4" +outputUrl;
        return cammand.split(" ");
    }

    /**
     * Saves the bitmap as CoolImage/temp.jpg on external storage, overwriting the same file on
     * every call, and returns its path, or null when storage is not mounted.
     */
    public static String saveImage(Bitmap btImage) {
        FileOutputStream fos = null;
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查sdcard是否可用
            String path = Environment.getExternalStorageDirectory() + "/CoolImage/";
            File dirFile = new File(path); // 目录转化成文件夹
            if (!dirFile.exists()) { // 如果不存在,那就建立这个文件夹
                dirFile.mkdirs();
            }
            file = new File(path, "temp.jpg");
            try {
                fos = new FileOutputStream(file);
                // 保存图片的时候压缩了一下,节省了空间
                btImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                System.out.println("_________保存到____sd______指定目录文件夹下____________________");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file == null ? null : file.getPath();
    }

    // interface  回调
    public interface OnResult {
        /**
         * Single success callback used to chain steps; execFFmpeg and copyFile invoke it only on
         * the branches that continue the chain.
         */
        public void okClip();
    }


    public void mergeVideo () {
        // Advances the step number shown in the dialog as "(cutIndex/totalIndex)".
        cutIndex++;
        String appDir = getFilesDir().getAbsolutePath()+"/EpVideos/";
        String fileName = "ffmpeg_concat.txt";
        final List< String > videos = new ArrayList<>();
        for (int i = 0; i < clipPathList.size(); i++) {
            videos.add(clipPathList.get(i));
            // Adds up the trimmed lengths in milliseconds, e.g. clips 0-5000 and 2000-8000 give
            // 11000; the total was reset to zero in getMerge.
            totalVideoDurtaion += (videoDataList.get(i).getEndPosition()-videoDataList.get(i).getStartPosition());
        }
        // The concat list is written to EpVideos/ffmpeg_concat.txt in internal storage, outside
        // the cache that failures and completions delete.
        writeTxtToFile(videos,appDir,fileName);
        // "-safe 0" lets the concat demuxer accept the absolute paths in the list, and "-c copy"
        // joins without re-encoding, which needs matching streams and hence isSame.
        final String complexCommand[] = new String[]{
                "-y",
                "-f","concat",
                "-safe","0",
                "-i",appDir+fileName,
                "-c","copy",
                outFileTempPath
        };
        // Task code 6: if this copy concat fails, execFFmpeg falls back to noSameMerge.
        if(isSame){
            execFFmpeg(complexCommand,6,new OnResult() {
                @Override
                public void okClip() {
                    // With music the joined file goes on to the music steps; otherwise the run
                    // ends by clearing the cache, registering the file with the media store and
                    // offering to open MyVideoActivity.
                    if(isMusic) {
                        getMusicVido(outFileTempPath);
                    }else{
                        dialog.dismiss();
                        FileUtil.deleteDir(getExternalCacheDir());
                        FileUtil.updataMediaStore(VideoMergeActivity.this,outFileTempPath);
                        new MaterialDialog.Builder(VideoMergeActivity.this)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        CommonTool.openActivity(VideoMergeActivity.this,MyVideoActivity.class,CommonConstans.REQUEST_CODE_NULL);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .title(getString(R.string.videoMergeOk))
                                .content(getString(R.string.isGoMyVideoLook))
                                .positiveText(getString(R.string.define))
                                .negativeText(getString(R.string.cancel))
                                .cancelable(false)
                                .show();
                    }
                }
            });
        }else{
           noSameMerge();
        }
    }

    /**
     * 编译不同格式的视频
     */
    public  void noSameMerge(){
        // Re-encodes every clip to 480x360 and joins video and audio with the concat filter into
        // outFileTempPath.
        Log.v("=================","开始编译不同视频");
//        1.设置公共分辨率，转码  2.拼接
        String[] mergeStr = new String[clipPathList.size()*2+10];
        StringBuilder scaleFilters = new StringBuilder();
        StringBuilder videoStreams = new StringBuilder();
        StringBuilder audioStreams = new StringBuilder();
        mergeStr[0] = "-y";
        for (int i = 0;i<clipPathList.size();i++){
            // Each input's video is scaled to 480x360 with matching display aspect and labelled
            // outv0, outv1 and so on.
            scaleFilters.append("[").append(i).append(":v]").append("scale=480:360,setdar=480/360[outv").append(i).append("];");
            videoStreams.append("[outv").append(i).append("]");
            audioStreams.append("[").append(i).append(":a]");
            mergeStr[i*2+1] = "-i";
            mergeStr[i*2+2] = clipPathList.get(i);
        }
        mergeStr[clipPathList.size()*2+1] = "-filter_complex";
        // For 2 clips the graph ends
        // "[outv0][outv1]concat=n=2:v=1:a=0[outv];[0:a][1:a]concat=n=2:v=0:a=1[outa]", so every
        // clip must carry an audio stream.
        mergeStr[clipPathList.size()*2+2] = scaleFilters.toString()+videoStreams.toString()+"concat="+"n="+clipPathList.size()+":v=1:a=0[outv];"+audioStreams.toString()+"concat=n="+clipPathList.size()+":v=0:a=1[outa]";
        mergeStr[clipPathList.size()*2+3] = "-map";
        mergeStr[clipPathList.size()*2+4] = "[outv]";
        mergeStr[clipPathList.size()*2+5] = "-map";
        mergeStr[clipPathList.size()*2+6] = "[outa]";
        mergeStr[clipPathList.size()*2+7] = "-preset";
        mergeStr[clipPathList.size()*2+8] = "superfast";
        mergeStr[clipPathList.size()*2+9] = outFileTempPath;
        for (int i=0;i<mergeStr.length;i++){
               Log.v("======mergeStr",mergeStr[i]);
        }
        // Task code 10; its progress text and percentage use totalVideoDurtaion.
        execFFmpeg(mergeStr,10,new OnResult() {
            @Override
            public void okClip() {
                if(isMusic){
                    getMusicVido(outFileTempPath);
                }else{
                    // Without music the run ends here: outFilePath is registered, the
                    // "isActivityEpVideo" notification is posted with false, and the cache is
                    // cleared.
                    FileUtil.updataMediaStore(VideoMergeActivity.this,outFilePath);
                    NotificationCenter.defaultCenter().postNotification("isActivityEpVideo",false);
                    dialog.dismiss();
                    FileUtil.deleteDir(getExternalCacheDir());
                    new MaterialDialog.Builder(VideoMergeActivity.this)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    CommonTool.openActivity(VideoMergeActivity.this,MyVideoActivity.class,CommonConstans.REQUEST_CODE_NULL);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .title(getString(R.string.videoMergeOk))
                            .content(getString(R.string.isGoMyVideoLook))
                            .positiveText(getString(R.string.define))
                            .negativeText(getString(R.string.cancel))
                            .cancelable(false)
                            .show();
                }
            }
        });
    }

    /**
     * Measures the joined video with a MediaPlayer and sends the music to musicLong when it is
     * shorter than the video, or to musicShort otherwise, transcoding non-MP3 music first.
     */
    @SuppressLint("NewApi")
    private void getMusicVido(String sourcePath){
        noMusicVidoPath = getExternalCacheDir().getAbsolutePath()+"/noMusicVideoPath.mp4";
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sourcePath);
            // If preparing fails, the exception is logged and getDuration below reads the
            // unprepared player.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoDuration = mediaPlayer.getDuration();
        mediaPlayer.release();
        clipMusic = getExternalCacheDir().getAbsolutePath()+"/clipMusic.mp3";
        // E.g. a 10000 ms track under a 25000 ms video goes to musicLong; a 30000 ms track goes to
        // musicShort.
        if(musicDuration < videoDuration){
            totalMusic = getExternalCacheDir().getAbsolutePath()+"/totalMusic.mp3";
            // A bundled track is used directly when an MP3 named after it exists in the Music
            // directory; otherwise the .m4a copied from raw is transcoded, copied over musicUrl,
            // and the .m4a deleted.
            if(isMusicLocal){
                if(isVideoFile(musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".mp3")){
                    musicLong(musicUrl,sourcePath);
                }else {
                    dicMusicUrl = getExternalCacheDir().getPath()+"/dicMusicUrt.mp3";
                    final String complexCommand_music[] = new String[]{
                            "-i",musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".m4a", //需要转码的音乐
                            dicMusicUrl
                    };
                    // Code 5 transcodes; the output extension .mp3 makes FFmpeg choose MP3.
                    execFFmpeg(complexCommand_music,5,new OnResult() {
                        @Override
                        public void okClip() {
                            copyFile(dicMusicUrl,musicUrl, new OnResult() {
                                @Override
                                public void okClip() {
                                    File file = new File(musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".m4a");
                                    deleteVideo(file);
                                    musicLong(dicMusicUrl,sourcePath);
                                }
                            });
                        }
                    });
                }
            }else{
                // Library music is used as is only when its extension is exactly "mp3"; anything
                // else is transcoded into the cache first.
                if(getExtensionName(musicUrl).equals("mp3")){
                    musicLong(musicUrl,sourcePath);
                }else {
                    dicMusicUrl = getExternalCacheDir().getPath()+"/dicMusicUrt.mp3";
                    final String complexCommand_music[] = new String[]{
                            "-i",musicUrl, //需要转码的音乐
                            dicMusicUrl
                    };
                    execFFmpeg(complexCommand_music,5,new OnResult() {
                        @Override
                        public void okClip() {
                            musicLong(dicMusicUrl,sourcePath);
                        }
                    });
                }
            }
        }else{
            if(isMusicLocal){
                if(isVideoFile(musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".mp3")){
                    musicShort(musicUrl,sourcePath);
                }else {
                    dicMusicUrl = getExternalCacheDir().getPath()+"/dicMusicUrt.mp3";
                    final String complexCommand_music[] = new String[]{
                            "-i",musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".m4a", //需要转码的音乐
                            dicMusicUrl
                    };
                    execFFmpeg(complexCommand_music,5,new OnResult() {
                        @Override
                        public void okClip() {
                            copyFile(dicMusicUrl,musicUrl, new OnResult() {
                                @Override
                                public void okClip() {
                                    File file = new File(musicFile.getAbsolutePath()+"/"+getFileName(musicUrl)+".m4a");
                                    deleteVideo(file);
                                    musicShort(dicMusicUrl,sourcePath);
                                }
                            });
                        }
                    });
                }
            }else{
                if(getExtensionName(musicUrl).equals("mp3")){
                    musicShort(musicUrl,sourcePath);
                }else {
                    dicMusicUrl = getExternalCacheDir().getPath()+"/dicMusicUrt.mp3";
                    final String complexCommand_music[] = new String[]{
                            "-i",musicUrl, //需要转码的音乐
                            dicMusicUrl
                    };
                    execFFmpeg(complexCommand_music,5,new OnResult() {
                        @Override
                        public void okClip() {
                            musicShort(dicMusicUrl,sourcePath);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs three dependent commands: remove the video's audio (code -2), cut the music to the
     * video's length (code 11), then mux both by stream copy (code -3).
     */
    private void musicShort(String musicUrl,String videoUrl){
        final String removeSoundCommand[] = new String[]{
                "-i",videoUrl,
                "-vcodec","copy",
                "-an",
                "-y",
                noMusicVidoPath
        };
        // Length in whole seconds by integer division, e.g. 12500 ms gives -t 12.
        final String[] clipMusicCommand = new String[]{ //截取音乐
                "-ss", "0",
                "-i", musicUrl,
                "-t", ""+videoDuration/1000,
                "-c", "copy",
                clipMusic
        };
        Log.v("=============musicUrl",""+musicUrl);
        final String mergeMusicCommand[] = new String[]{
                "-i",noMusicVidoPath,
                "-i",clipMusic,
                "-vcodec",
                "copy",
                "-acodec",
                "copy",
                outMusicVideoPath
        };
        //每一步用到上一步的结果，上一步完成后再开始下一步
        execFFmpeg(removeSoundCommand,-2,new OnResult() {
            @Override
            public void okClip() {
                execFFmpeg(clipMusicCommand, 11, new OnResult() {
                    @Override
                    public void okClip() {
                        execFFmpeg(mergeMusicCommand,-3,new OnResult() {
                            @Override
                            public void okClip() {
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a concat: input repeating the music enough times to cover the video, then hands the
     * long track to musicShort for cutting.
     */
    private void musicLong(String musicUrl,final String videoUrl){
        // Stored so that a failure of the repeat step deletes this music file.
        cutMusicPath = musicUrl;
        // Both durations are longs, so the division truncates before ceil; e.g. 25000/10000 gives
        // 2.
        int repeatCount = (int) Math.ceil(videoDuration/musicDuration);
        String concatStr = "concat:";
        // Adds repeatCount+1 copies joined by "|", e.g. 2 gives "concat:a.mp3|a.mp3|a.mp3".
        for (int i = 0;i < repeatCount+1;i++){
            if(i == repeatCount){
                concatStr = concatStr+musicUrl;
            }else {
                concatStr = concatStr+musicUrl+"|";
            }
        }
        String[] complexCommand_music = new String[]{
                "-y",
                "-vn",//不要视频
                "-i",concatStr,
                "-acodec", "copy", // 设置声音编码格式
                totalMusic
        };
        Log.v("complexCommand_music",""+concatStr);
        // Code -1: on success execFFmpeg calls okClip; on failure it deletes cutMusicPath and
        // shows the music error.
        execFFmpeg(complexCommand_music, -1, new OnResult() {
            @Override
            public void okClip() {
                //与音乐较短时相同：去掉原声、截取音乐、合成
                musicShort(totalMusic,videoUrl);
            }
        });
    }


    /**
     * The trimmer callbacks from here to onError are required by the listener interfaces and do
     * nothing here.
     */
    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void getResult(Uri uri) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onError(String message) {

    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onVideoEditAction(boolean isVoiceEdit) {
        // Voice editing swaps the clip list for the music list and makes sure each bundled track
        // exists in the Music directory.
        if(isVoiceEdit){
            LogUtil.showLogD(TAG,"配音开始");
            mRecyclerView.setVisibility(View.GONE);
            musicRecycler.setVisibility(View.VISIBLE);
            for (int i = 0; i < CommonConstans.musicNames.length; i++) {
                // A track is copied from raw as .m4a only when neither an .mp3 nor an .m4a with
                // its name is present, so earlier copies and transcodes are kept.
                if(!isVideoFile(musicFile.getAbsolutePath()+"/"+getNameWithoutExtension(CommonConstans.musicNames[i])+".mp3") &&  !isVideoFile(musicFile.getAbsolutePath()+"/"+getNameWithoutExtension(CommonConstans.musicNames[i])+".m4a")){
                    Log.v("musicPath = ",musicFile.getAbsolutePath()+"/"+getNameWithoutExtension(CommonConstans.musicNames[i])+".m4a");
                    copyFilesFromRaw(this,ring[i],getNameWithoutExtension(CommonConstans.musicNames[i])+".m4a",musicFile.getAbsolutePath());
                }
            }
        }else{
            LogUtil.showLogD(TAG,"剪辑开始");
            // Leaving voice editing shows the clip list again; the music selection itself is kept.
            mRecyclerView.setVisibility(View.VISIBLE);
            musicRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoEditFinished(long startPosition,long endPosition) {
        // Only logs the range; clip ranges for merging come from the adapter.
        LogUtil.showLogD(TAG,"  startPosition = "+startPosition+"  endPosition = "+endPosition);
    }

    @Override
    public void onTrimStarted() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoTrimmer != null) {
            // Releases the trimmer's resources with the activity.
            mVideoTrimmer.destroy();
        }
    }

    /**
     * Obtains the FFmpeg instance once and loads its binary; load failure and unsupported devices
     * are only logged or ignored.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.d(TAG, "ffmpeg: correct fail");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    /**
     * Runs one command and routes its callbacks by task code i, driving the progress dialog and
     * calling onResult only for codes whose success continues the chain.
     */
    private void execFFmpeg(final String[] command, final int i, final OnResult onResult) {

        try {
            ffmpeg.execute(command,
                    new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onFailure(String message) {
                            // Every failure clears the external cache before deciding what to do.
                            super.onFailure(message);
                            Log.v("合并失败",message);
                            FileUtil.deleteDir(getExternalCacheDir());
                            // Code 6 means the copy concat failed, so the re-encoding merge is
                            // tried instead.
                            if(i == 6){
                                noSameMerge();
                            }else{
                                // Code -1 means the repeated music could not be built; that music
                                // file is deleted and a music error shown.
                                if(i == -1){
                                    File fileMusic  = new File(cutMusicPath);
                                    deleteVideo(fileMusic);
                                    new MaterialDialog.Builder(VideoMergeActivity.this)
                                            .title(getString(R.string.musicError))
                                            .positiveText(getString(R.string.define))
                                            .show();
                                    dialog.dismiss();
                                }else{
                                    // Any other failing code ends the run with the merge error
                                    // dialog.
                                    new MaterialDialog.Builder(VideoMergeActivity.this)
                                            .title(getString(R.string.videoMergeError))
                                            .positiveText(getString(R.string.define))
                                            .show();
                                    dialog.dismiss();
                                    Log.e(TAG, i+"onFailure: _________________________-"+ message);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            super.onSuccess(message);
                            Log.v("合并成功",message);
                             if(i < 0){
                                // Code -3 is the final mux: the cache is cleared,
                                // outMusicVideoPath registered, the notification posted, and the
                                // completion dialog shown.
                                if(i == -3){
                                    Log.v("视频剪辑","音乐合成视频成功");
                                    FileUtil.deleteDir(getExternalCacheDir());
                                    dialog.dismiss();
                                    FileUtil.updataMediaStore(VideoMergeActivity.this,outMusicVideoPath);
                                    NotificationCenter.defaultCenter().postNotification("isActivityEpVideo",false);
                                    new MaterialDialog.Builder(VideoMergeActivity.this)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    CommonTool.openActivity(VideoMergeActivity.this,MyVideoActivity.class,CommonConstans.REQUEST_CODE_NULL);
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .title(getString(R.string.videoMergeOk))
                                            .content(getString(R.string.isGoMyVideoLook))
                                            .positiveText(getString(R.string.define))
                                            .negativeText(getString(R.string.cancel))
                                            .cancelable(false)
                                            .show();
                                }else{
                                    // Codes -1 and -2 continue the chain; no other negative code
                                    // calls onResult.
                                    if(i == -1 || i == -2){
                                        if(onResult!=null)
                                            onResult.okClip();
                                    }
                                }
                        }else{
                                if(i == 5){
                                    if(onResult!=null)
                                        onResult.okClip();
                                }else if (i == 6) {//转码完成后
                                    if(onResult!=null)
                                        onResult.okClip();
                                }else if(i == 11) {//音频截取完成
                                    if(onResult!=null)
                                        onResult.okClip();
                                }else if(i ==10){
                                    if(onResult!=null)
                                        onResult.okClip();
                                }else if(i ==12){
                                    if(onResult!=null)
                                        onResult.okClip();
                                }else {//剪辑完成后
                                    // Any other code is a clip cut; the callback fires only when
                                    // the last of clipPathList.size() cuts succeeds, e.g. the
                                    // third of three.
                                    indexClip++;
                                    if(indexClip == clipPathList.size()){
                                        if(onResult!=null)
                                            onResult.okClip();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            super.onProgress(message);
                            Log.v("视频剪辑","正在剪辑："+message);
                            // Only FFmpeg status lines containing both "time=" and " bitrate"
                            // update the dialog.
                            if(message.indexOf("time=") != -1 && message.indexOf(" bitrate") != -1) {
                                if(i < 0) {
                                    if(i == -1){
                                        dialog.setContent(getString(R.string.mergeMusicing)+" ("+cutIndex+"/"+totalIndex+")");
                                        float clipProgress = calculateProgress(message);
                                        // Parsed seconds divided by whole video seconds; e.g. 6 s
                                        // into a 12000 ms video gives 6/12*100 = 50.
                                        int progress = (int)((clipProgress/ (videoDuration/1000))*100);
                                        dialog.setProgress(progress);
                                    }else if(i == -2){
                                        dialog.setContent(getString(R.string.removeVideoMusic)+" ("+cutIndex+"/"+totalIndex+")");
                                        float clipProgress = calculateProgress(message);
                                        int progress = (int)((clipProgress/ (videoDuration/1000))*100);
                                        dialog.setProgress(progress);
                                    }else{
                                        dialog.setContent(getString(R.string.mergeVideoMusic)+" ("+cutIndex+"/"+totalIndex+")");
                                        float clipProgress = calculateProgress(message);
                                        // Code -3 and any other negative code measure progress
                                        // against totalVideoDurtaion.
                                        int progress = (int)((clipProgress/ (totalVideoDurtaion/1000))*100);
                                        dialog.setProgress(progress);
                                    }
                                }else {
                                    if(i == 5){
                                        float clipProgress = calculateProgress(message);
                                        // Music transcoding is measured against musicDuration,
                                        // e.g. 15 s of a 30000 ms track gives 50.
                                        int progress = (int)((clipProgress/ (musicDuration/1000))*100);
                                        dialog.setContent(getString(R.string.musicFormConverting)+"("+cutIndex+"/"+totalIndex+")");
                                        dialog.setProgress(progress);
                                    }else if (i == 6) {
                                        float clipProgress = calculateProgress(message);
                                        dialog.setContent(getString(R.string.mergeVideoing)+" ("+cutIndex+"/"+totalIndex+")");
                                        int progress = (int)((clipProgress/ (totalVideoDurtaion/1000))*100);
                                        dialog.setProgress(progress);
                                    }else if(i == 11) {
                                        float clipProgress = calculateProgress(message);
                                        int progress = (int)((clipProgress/ (totalVideoDurtaion/1000))*100);
                                        dialog.setContent(getString(R.string.clipMusicing)+"("+cutIndex+"/"+totalIndex+")");
                                        dialog.setProgress(progress);
                                    }else if(i ==10){
                                        float clipProgress = calculateProgress(message);
                                        Log.v("合并进度", message);
                                        int progress = (int)((clipProgress/ (totalVideoDurtaion/1000))*100);
                                        dialog.setContent(getString(R.string.mergeVideoing)+getString(R.string.videoTimeLong)+" ("+cutIndex+"/"+totalIndex+")");
                                        dialog.setProgress(progress);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.v("视频剪辑","开始剪辑");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            Log.v("视频剪辑","剪辑结束");
                            // Every finished command advances cutIndex except the cut with code
                            // CLIP_CODE+size-1, e.g. 102 when there are 3 clips.
                            if(i != CLIP_CODE+videoDataList.size()-1){
                                cutIndex++;
                            }
                        }

                    });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
            // When FFmpeg reports a command already running, the progress dialog is dismissed and
            // this command's callback never runs.
            dialog.dismiss();
        }
    }


    private float calculateProgress(String s) {
        // Expects "time=HH:MM:SS.cc"; e.g. "time=00:01:23.45" gives 0*3600 + 1*60 + 23 + 45/1000 =
        // 83.045 seconds.
        String line = s.trim().replace("time=-", "time=");
        int indexOftime = line.indexOf("time=");
        int beginOftime = indexOftime+5;
        String hrs = line.substring(beginOftime,beginOftime+2);
        String mins = line.substring(beginOftime+3,beginOftime+5);
        String sec = line.substring(beginOftime+6,beginOftime+8);
        String milisec = line.substring(beginOftime+9,beginOftime+11);
        Log.i("here","hrs: "+hrs+ "mins: " +mins+ "sec: "+sec+ " milisec: "+milisec);

        // converting whole time to sec
        float compressVideoLengthInSec = Float.parseFloat(hrs)*3600+Float.parseFloat(mins)*60+
                Float.parseFloat(sec)+ Float.parseFloat(milisec)/1000;

        return  compressVideoLengthInSec;
    }

    //调用这个函数直接删除文件
    public boolean deleteVideo(File dir) {

        // Deletes a directory's children recursively first, since File.delete removes only empty
        // directories; the result is that of deleting dir itself.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteVideo(new File(dir, children[i]));
                    Log.d(TAG, "delete file:" + children[i] + " = " + success);
                }
            }
        }
        return dir.delete();
    }

    /**
     * Only tests existence, so it is true for any existing file or directory, whatever its type.
     */
    public boolean isVideoFile (String path){
        try {
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Creates the target directory if needed and writes the raw resource there under fileName.
     */
    public void copyFilesFromRaw(Context context, int id, String fileName, String storagePath){
        InputStream inputStream = context.getResources().openRawResource(id);
        File file = new File(storagePath);
        if (!file.exists()){
            file.mkdirs();
        }
        readInputStream(storagePath + File.separator + fileName, inputStream);
    }

    public void readInputStream(String storagePath, InputStream inputStream){
        File file = new File(storagePath);
        try {
            // An existing file is left untouched, but the input stream is closed either way.
            if(!file.exists()){
                FileOutputStream fos = new FileOutputStream(file);
                // The buffer is sized by inputStream.available(), and the loop keeps reading until
                // -1.
                byte[] buffer = new byte[inputStream.available()];
                int lenght = 0;
                while((lenght = inputStream.read(buffer)) != -1){
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();
                fos.close();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonConstans.REQUEST_MUSIC_PATH && resultCode == RESULT_OK) {
            // Library music replaces bundled music: isMusicLocal becomes false and musicDuration
            // comes from the result, defaulting to 0.
            musicUrl = data.getStringExtra("musicPath");
            isMusic = true;
            isMusicLocal = false;
            localMusic = data.getStringExtra("musicName");
            musicDuration = data.getLongExtra("musicDuration",0);

            // Clears the selection flag of the last tapped bundled track so the list shows the
            // library choice instead.
            MusicCutData musicCutData = musicList.get(index);
            musicCutData.setSelect(false);

            adapter.setLocalMusic(localMusic);
            adapter.notifyDataSetChanged();
        }
        // Returning OK from the subscription screen refreshes the music list and hides the banner.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
            if(bannerViewContainer != null)
                bannerViewContainer.setVisibility(View.GONE);
        }

    }

    //复制文件
    public void copyFile(String oldPath, String newPath,final OnResult onResult) {
        // Copies oldPath to newPath in 1444-byte chunks and calls onResult only when the source
        // exists and the copy completes.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                // A missing source neither copies nor calls onResult, so the music chain stops
                // without an error dialog.
                if(onResult!=null)
                    onResult.okClip();
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            // Any exception shows the music error and dismisses the progress dialog, ending the
            // run.
            new MaterialDialog.Builder(VideoMergeActivity.this)
                    .title(getString(R.string.musicError))
                    .positiveText(getString(R.string.define))
                    .show();
            dialog.dismiss();

        }
    }
    public String getNameWithoutExtension(String pathandname) {
        // E.g. "ring1.mp3" gives "ring1"; a name without a dot gives null.
        int end=pathandname.lastIndexOf(".");
        if (end!=-1) {
            return pathandname.substring(0, end);
        } else {
            return null;
        }
    }
    public String getFileName(String pathandname) {
        // E.g. "/storage/Music/ring1.mp3" gives "ring1"; null when the path has no "/" or no ".".
        int start=pathandname.lastIndexOf("/");
        int end=pathandname.lastIndexOf(".");
        if (start!=-1 && end!=-1) {
            return pathandname.substring(start+1, end);
        } else {
            return null;
        }
    }
    //广告位
    private LinearLayout bannerViewContainer;
    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and hidden at that point if the product is valid.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.merge_banner_view_container);
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
        return bannerViewContainer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides an already found banner when the product has become valid while away from this
        // screen.
        if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
            if(bannerViewContainer != null)
                bannerViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so the default back handling does not run from here.
        Rxk.b(this, 1);
    }
}
