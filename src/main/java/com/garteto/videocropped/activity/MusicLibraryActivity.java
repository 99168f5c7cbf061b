/*
 * Lets the user pick one audio file from the device's media store and returns its path, name and
 * duration to the caller. loadMusicList queries on a background thread into fresh collections. On
 * the UI thread it then swaps them into musicList and musicDurations and sorts using the sort
 * view's current settings. The adapter shares musicList, so sorting or refilling that list
 * followed by notifyDataSetChanged updates the rows. The adapter's click callback tracks the
 * single selection in selectedMusic, and the confirm view returns it only when one exists.
 */
package com.garteto.videocropped.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.activity.View.SortListView;
import com.garteto.videocropped.adapter.MusicLibraryAdapter;
import com.garteto.videocropped.model.music.MusicData;
import com.garteto.videocropped.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 本地音乐库：列出设备上的音乐，排序、选择后返回给调用者
 */
public class MusicLibraryActivity extends BaseActivity {
    private static final String TAG = MusicLibraryActivity.class.getCanonicalName();

    private RecyclerView mRecyclerView;
    private MusicLibraryAdapter mAdapter;
    private SortListView mSortListView;
    /**
     * The adapter is built over this exact list instance, which is only cleared and refilled and
     * never reassigned. That is why notifyDataSetChanged shows the new contents.
     */
    private ArrayList<MusicData> musicList = new ArrayList<>();
    //MusicData没有时长字段，时长(毫秒)按路径单独保存
    private HashMap<String, Long> musicDurations = new HashMap<>();
    /**
     * Null means nothing is selected. It is reset on every reload so it cannot refer to an entry
     * from an earlier list.
     */
    private MusicData selectedMusic = null;
    /**
     * Read from the "isMp3" extra. When true, only paths ending in ".mp3" in any letter case are
     * listed.
     */
    private boolean isMp3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library);
        isMp3 = getIntent().getBooleanExtra("isMp3", false);
        initUI();
        loadMusicList();
    }

    private void initUI() {
        mRecyclerView = findViewById(R.id.musicLibrary_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MusicLibraryAdapter(musicList);
        mAdapter.setOnItemClickListener(new MusicLibraryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                if (isSelect) {
                    // The position is looked up in the adapter's own data, so it matches the row
                    // as currently sorted.
                    selectedMusic = mAdapter.getmDatas().get(position);
                    LogUtil.showLogD(TAG, "选择音乐 " + selectedMusic.getMusicPath());
                } else {
                    selectedMusic = null;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mSortListView = findViewById(R.id.musicLibrary_sortList);
        mSortListView.setSortTypeChangeListener(new SortListView.SortTypeChangeListener() {
            @Override
            public void sortTypeChange(int sortType, boolean isAscending) {
                sortMusicList(sortType, isAscending);
            }
        });

        findViewById(R.id.musicLibrary_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.musicLibrary_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMusic == null) {
                    Toast.makeText(MusicLibraryActivity.this, getString(R.string.musicLibrary_noSelect), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Durations are keyed by path. A path with no entry sends 0 as musicDuration.
                Long duration = musicDurations.get(selectedMusic.getMusicPath());
                Intent intent = new Intent();
                intent.putExtra("musicPath", selectedMusic.getMusicPath());
                intent.putExtra("musicName", selectedMusic.getMusicName());
                intent.putExtra("musicDuration", duration == null ? 0L : duration.longValue());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadMusicList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are gathered in local collections and copied into the fields only on the
                // UI thread. The adapter's list is therefore never changed from this background
                // thread.
                final ArrayList<MusicData> tempList = new ArrayList<>();
                final HashMap<String, Long> tempDurations = new HashMap<>();
                String[] mediaColumns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // Rows with a null path, or whose file no longer exists on disk, are
                        // skipped, so outdated media store entries are not offered.
                        if (filePath == null || !new File(filePath).exists()) {
                            continue;
                        }
                        // For example, when isMp3 is set, "Song.MP3" passes and "song.m4a" is
                        // skipped.
                        if (isMp3 && !filePath.toLowerCase().endsWith(".mp3")) {
                            continue;
                        }
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        // A null or empty title falls back to the file name. For example,
                        // "/music/a.mp3" becomes "a.mp3".
                        if (TextUtils.isEmpty(title)) {
                            title = new File(filePath).getName();
                        }
                        long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        tempList.add(new MusicData(filePath, title, date, size, false));
                        // If the same path appears twice, both rows are listed but the map keeps
                        // the later duration.
                        tempDurations.put(filePath, duration);
                    }
                    // A null cursor leaves both collections empty, and the screen then shows an
                    // empty list.
                    cursor.close();
                }
                LogUtil.showLogD(TAG, "本地音乐数量 " + tempList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedMusic = null;
                        musicList.clear();
                        musicList.addAll(tempList);
                        musicDurations.clear();
                        musicDurations.putAll(tempDurations);
                        // This sort also calls notifyDataSetChanged, which is what first shows the
                        // loaded rows.
                        sortMusicList(mSortListView.getSortType(), mSortListView.isAscending());
                    }
                });
            }
        }).start();
    }

    /**
     * 按日期、名称或大小排序，升序或降序
     */
    private void sortMusicList(final int sortType, final boolean isAscending) {
        // Any sortType other than name or size falls back to the modified date. Descending order
        // negates each comparison. For example, sizes 100 and 200 give -1 ascending, so 100 comes
        // first, and 1 descending, so 200 comes first.
        Collections.sort(musicList, new Comparator<MusicData>() {
            @Override
            public int compare(MusicData o1, MusicData o2) {
                int result;
                switch (sortType) {
                    case SortListView.SORT_TYPE_NAME:
                        // Names are compared ignoring case, so "abc" and "ABC" tie. Because
                        // Collections.sort is stable, tied entries keep their previous relative
                        // order.
                        result = o1.getMusicName().compareToIgnoreCase(o2.getMusicName());
                        break;
                    case SortListView.SORT_TYPE_SIZE:
                        result = Long.compare(o1.getMusicSize(), o2.getMusicSize());
                        break;
                    default:
                        result = Long.compare(o1.getMusicDate(), o2.getMusicDate());
                        break;
                }
                return isAscending ? result : -result;
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Rxk.b(this, 1);
    }
}
