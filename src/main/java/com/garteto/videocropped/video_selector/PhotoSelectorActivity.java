/*
 * Lists the device's videos newest first in a grid and lets the user check several, keeping them
 * in the order they were checked. Reading needs storage permission, so the list loads either
 * directly from onCreate or from the permission result once it is granted. The query fills a new
 * ImageDir on a background thread, and showVedios installs it on the UI thread, pre-checking any
 * paths given in the "selectedPaths" extra. The check listener keeps imageDir.selectedFiles, the
 * checked paths, in step with chosenVideos, the full records in check order. Next passes that
 * ordered list to VideoMergeActivity and closes this screen.
 */
package com.garteto.videocropped.video_selector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;

import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.activity.VideoMergeActivity;
import com.garteto.videocropped.constans.CommonConstans;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.LogUtil;

import java.util.ArrayList;

/**
 * 选择视频（启动页）：列出设备上的视频，勾选后进入合并页面
 */
public class PhotoSelectorActivity extends BaseActivity {

    private static final String TAG = PhotoSelectorActivity.class.getCanonicalName();
    private GridView mGridView;
    private PhotoSelectorAdapter mAdapter;
    private ImageDir imageDir;
    //按勾选顺序保存的视频
    private ArrayList<ImageDir.SelectedVideo> chosenVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTool.setStatusBarColor(this);
        setContentView(R.layout.activity_photo_selector);
        mGridView = findViewById(R.id.photoSelector_grid);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    CommonConstans.REQUEST_STORAGE_READ_ACCESS);
        } else {
            loadVedioList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CommonConstans.REQUEST_STORAGE_READ_ACCESS) {
            // A denial only logs a warning, and the grid is then left without an adapter.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVedioList();
            } else {
                LogUtil.showLogW(TAG, "没有读取存储的权限");
            }
        }
    }

    private void loadVedioList() {
        // sizeLimit is in kilobytes, the same unit as size below. A value of 0, or a missing
        // extra, means no limit.
        final int sizeLimit = getIntent().getIntExtra("sizeLimit", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ImageDir dir = new ImageDir(ImageDir.Type.VEDIO);
                String[] mediaColumns = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE};
                // Sorting by DATE_MODIFIED descending in the query is what puts the newest videos
                // first in the grid.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                        null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                        //秒 -> 毫秒
                        long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED)) * 1000;
                        String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        // SIZE is in bytes, and integer division by 1024 gives whole kilobytes.
                        // For example, 1500000 bytes gives 1464, which a sizeLimit of 1000 would
                        // skip.
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)) / 1024;
                        if (sizeLimit > 0 && size > sizeLimit) {
                            LogUtil.showLogD(TAG, "视频过大，跳过：" + filePath);
                            continue;
                        }
                        // The date is stored as a string of milliseconds, and a null duration is
                        // stored as "0".
                        dir.addFile(filePath, title, String.valueOf(date), duration == null ? "0" : duration, size);
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVedios(dir);
                    }
                });
            }
        }).start();
    }

    private void showVedios(ImageDir dir) {
        imageDir = dir;
        // The previous selection is dropped because a fresh ImageDir replaces the old one.
        chosenVideos.clear();
        //预先勾选已选择的视频
        ArrayList<String> selectedPaths = getIntent().getStringArrayListExtra("selectedPaths");
        if (selectedPaths != null) {
            for (String path : selectedPaths) {
                // Paths not in the loaded list, such as ones over the size limit, are skipped. A
                // path repeated in the extra is added only once.
                int i = imageDir.getFiles().indexOf(path);
                if (i >= 0 && !imageDir.selectedFiles.contains(path)) {
                    imageDir.selectedFiles.add(path);
                    // The record is built from the entries at index i of imageDir's lists, which
                    // addFile fills together. The duration string is also parsed to a long.
                    chosenVideos.add(new ImageDir.SelectedVideo(path, imageDir.getTitle().get(i), imageDir.getDate().get(i),
                            imageDir.getDuration().get(i), imageDir.getSizes().get(i), imageDir.getDate().get(i),
                            0, Long.valueOf(imageDir.getDuration().get(i))));
                }
            }
        }
        mAdapter = new PhotoSelectorAdapter(this, imageDir);
        mAdapter.setOnItemCheckdedChangedListener(new PhotoSelectorAdapter.onItemCheckedChangedListener() {
            @Override
            public void onItemCheckChanged(CompoundButton buttonView, boolean isChecked, ImageDir imageDir, String file, ImageDir.SelectedVideo video) {
                if (isChecked) {
                    // Checking a path that is already recorded does nothing, so a video never
                    // appears twice in chosenVideos.
                    if (!imageDir.selectedFiles.contains(file)) {
                        imageDir.selectedFiles.add(file);
                        chosenVideos.add(video);
                    }
                } else {
                    imageDir.selectedFiles.remove(file);
                    // Walking backwards lets removal by index proceed without skipping the next
                    // element. Every entry with this path is removed.
                    for (int i = chosenVideos.size() - 1; i >= 0; i--) {
                        if (chosenVideos.get(i).getFilePath().equals(file)) {
                            chosenVideos.remove(i);
                        }
                    }
                }
                LogUtil.showLogD(TAG, "已选择 " + chosenVideos.size() + " 个视频");
            }

            @Override
            public void onTakePicture(ImageDir imageDir) {
            }

            @Override
            public void onShowPicture(String path) {
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    //下一步：进入合并页面
    public void photoSelectorNext(View view) {
        // Next with no video checked only shows a toast.
        if (chosenVideos.size() == 0) {
            Toast.makeText(this, getString(R.string.pleaseSelectVideo), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VideoMergeActivity.class);
        // The order of chosenVideos, which is the check order, is the order the merge screen
        // receives under "selectVideos".
        intent.putParcelableArrayListExtra("selectVideos", chosenVideos);
        CommonTool.openActivity(this, intent, CommonConstans.REQUEST_CODE_GET_VEDIOS);
        finish();
    }

    @Override
    public void onBackPressed() {
        Rxk.b(this, 1);
    }
}
