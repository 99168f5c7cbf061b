/*
 * Shows the videos this app has saved in a two-column grid, and lets the user play, search,
 * rename, re-cut, re-merge, share, locate and delete them. loadVedioImagesList queries the media
 * store on a worker thread. It then replaces myVideos on the main thread and passes the list to
 * loadVedioImages, which creates the MyVideoAdapter on the first call and only swaps its lists on
 * later calls. selectedFiles is shared by reference with the adapter. The adapter's check
 * callbacks add and remove paths, the delete dialog uses them, and each way out of editing empties
 * the list. A deletion or a cancelled search reloads the list from the media store.
 */
package com.garteto.videocropped.video_editer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.activity.VideoCutActivity;
import com.garteto.videocropped.activity.VideoMergeActivity;
import com.garteto.videocropped.constans.CommonConstans;
import com.garteto.videocropped.utils.ClearEditText;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.FileUtil;
import com.garteto.videocropped.utils.LogUtil;
import com.garteto.videocropped.video_play.VideoPlayActivity;
import com.garteto.videocropped.video_selector.ImageDir.SelectedVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyVideoActivity extends BaseActivity {
    private static final String TAG = MyVideoActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        if(!CommonTool.setStatusBarColor(this,R.color.navigationColor)){
            findViewById(R.id.myVideo_isLowVersion).setVisibility(View.GONE);
        }
        // initUI must run before initData, because the list load finishes by setting an adapter on
        // mRecyclerView. The load posts back through runOnUiThread, and that callback runs only
        // after onCreate returns, so popup already exists when the adapter's onMore callback can
        // first fire.
        initUI();
        initData();
        popup=new MenuPopup(this);
    }

    private RecyclerView mRecyclerView;
    private MyVideoAdapter mAdapter;
    /**
     * Holds the full result of the last media-store query, newest first. Search results are built
     * from this list and are handed to the adapter, but they never replace this field.
     */
    private ArrayList<SelectedVideo> myVideos=new ArrayList<>();
    /**
     * Holds the paths of the checked videos. The same list object is given to the adapter, which
     * reads it to set its checkboxes. It is emptied in place with removeAll on itself, so the
     * adapter's reference stays valid.
     */
    ArrayList<String> selectedFiles = new ArrayList<>();
    /**
     * This flag is true while the search bar is shown. While it is true, the goEdit button acts as
     * a cancel-search button.
     */
    private  boolean isSeaching=false;


    private void initData() {
        loadVedioImagesList();
    }

    /**
     * Builds a fresh list off the main thread so that the list on screen is never changed from the
     * worker thread. Only the final swap happens on the UI thread.
     */
    private void loadVedioImagesList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //在新列表里查询，界面正在显示的列表只在主线程里更新
                final ArrayList<SelectedVideo> videos=new ArrayList<>();
                // 查询的字段
                String[] mediaColumns = { MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED,MediaStore.Video.VideoColumns.DURATION,MediaStore.Video.VideoColumns.SIZE};
                // The trailing % is the SQL LIKE wildcard, so only rows whose DATA path starts
                // with the app's file directory match. For example, a directory /d matches
                // /d/VideoCut/a.mp4.
                String selection= MediaStore.Video.VideoColumns.DATA +" like ?";
                String[] selectionArgs={ FileUtil.getFileDir(MyVideoActivity.this)+"%"};
                // Rows are sorted by DATE_MODIFIED in ascending order. The later
                // Collections.reverse puts the newest first.
                Cursor cursor = MyVideoActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,mediaColumns, selection,selectionArgs, MediaStore.Video.VideoColumns.DATE_MODIFIED);
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    String titles =cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));//文件名称
                    String dates=cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                    String duration=cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    // Converts bytes to KB with integer division, so 1,500,000 bytes becomes 1464.
                    long size=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE))/1024;

                    // When the media store reports a negative size, the size is read from the file
                    // on disk instead.
                    if(size<0){
                        size=(new File(filePath)).length()/1024;
                        LogUtil.showLogD("dml","this video size < 0 "+filePath);
                    }

                    //只添加本应用产生的视频
                    if (filePath.contains("/VideoCut/")){
                        File file=new File(filePath);
                        // Rows that the media store still lists but whose file is gone are
                        // skipped. Deleting a file and then reloading therefore drops it from the
                        // grid.
                        if(file!=null&&file.exists()) {
                            // A null duration becomes a length of 0. Otherwise the duration string
                            // from the media store is parsed as a long.
                            SelectedVideo selectVideo=new SelectedVideo(filePath,titles,dates,duration,size,null,0,duration==null?0:Long.valueOf(duration));
                            videos.add(selectVideo);
                        }
                    }
                }
                // The cursor is closed on the worker thread before the results are posted, so the
                // UI callback never touches it.
                cursor.close();
                MyVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empties myVideos in place and refills it, so the same list object is
                        // kept for later filtering.
                        myVideos.removeAll(myVideos);
                        myVideos.addAll(videos);
                        //倒序添加，使最后更新的在最顶部
                        Collections.reverse(myVideos);
                        loadVedioImages( myVideos);
                    }
                });
            }
        }).start();
    }
    /**
     * On the first call, this creates the adapter and installs every item callback. On later calls
     * it only gives the adapter the current selectedFiles and the list to show. In both cases it
     * ends with a full redraw. The parameter hides the field: a search passes a filtered list
     * here.
     */
    private void loadVedioImages(ArrayList<SelectedVideo> myVideos) {
        if (mAdapter == null) {
            mAdapter =new MyVideoAdapter(MyVideoActivity.this, myVideos,selectedFiles);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setmOnVideoSelectLinster(new MyVideoAdapter.onVideoSelectLinster() {
                @Override
                public void onselect(SelectedVideo video) {
                    Intent intent =new Intent(MyVideoActivity.this, VideoPlayActivity.class);
                    intent.putExtra("selectedVideo",video);
                    CommonTool.openActivity(MyVideoActivity.this,intent,CommonConstans.REQUEST_CODE_NULL);
                }
                @Override
                public void onItemCheckChanged(SelectedVideo video,boolean isCheck) {
                    if (isCheck){
                        selectedFiles.add(video.getFilePath());
                    }else {
                        selectedFiles.remove(video.getFilePath());
                    }
                }

                @Override
                public void onMore(final SelectedVideo video, View view, final int poisition) {
                    int[] location =new int[2];
                    view.getLocationOnScreen(location);
                    int y=location[1];
                    // Places the popup below the anchor unless its height plus the anchor's screen
                    // y plus a 100 px margin runs past the screen. For example, with a 1920
                    // screen, a 600 popup and y 1400, the total is 2100, so the popup opens above
                    // with an offset of -700 and the bomb_two background.
                    popup.setOffsetX(-240);
                    if (popup.getHeight()+y+100>popup.getScreenHeight()){
                        popup.setOffsetY(-popup.getHeight()-100);
                        popup.getClickToDismissView().setBackgroundResource(R.drawable.bomb_two);
                    }else {
                        popup.setOffsetY(-40);
                        popup.getClickToDismissView().setBackgroundResource(R.drawable.bomb_one);
                    }
                    // The popup listener is replaced on each onMore call, so every menu action
                    // works on the video and position of the row that was tapped.
                    popup.setmOnPopupuClickLinster(new MenuPopup.onPopupuClickLinster() {
                        @Override
                        public void onClockRename() {
                            LogUtil.showLogD(TAG,video.getTitles());
                            // position is the adapter position within the list currently shown,
                            // which may be a search result.
                            renameFile(MyVideoActivity.this,video.getFilePath(),video.getTitles(),poisition);
                        }

                        @Override
                        public void onClockRecut() {
                            Intent intent =new Intent(MyVideoActivity.this, VideoCutActivity.class);
                            intent.putExtra("selectedVideo",video.getFilePath());
                            CommonTool.openActivity(MyVideoActivity.this,intent,CommonConstans.REQUEST_CODE_NULL);
                            // This activity is closed after it opens the cut screen, so returning
                            // does not land on the old list.
                            MyVideoActivity.this.finish();
                        }

                        @Override
                        public void onClockRemerge() {
                            ArrayList<SelectedVideo> remergeVideos =new ArrayList<>();
                            // Re-merge opens the merge screen with a list holding only this one
                            // video, under the key "selectVideos".
                            remergeVideos.add(video);
                            Intent intent =new Intent(MyVideoActivity.this, VideoMergeActivity.class);
                            intent.putParcelableArrayListExtra("selectVideos",remergeVideos);
                            CommonTool.openActivity(MyVideoActivity.this,intent,CommonConstans.REQUEST_CODE_NULL);
                            MyVideoActivity.this.finish();
                        }

                        @Override
                        public void onClockShare() {
                            FileUtil.shareFile(MyVideoActivity.this,"video/*",video.getFilePath());
                        }

                        @Override
                        public void onClockPath() {
                            //获取设备存储路径
                            int index=video.getFilePath().indexOf("/0/");
                            // Cuts the path at the slash after "/0/". For example, in
                            // /storage/emulated/0/VideoCut/a.mp4, "/0/" is at index 17, so the
                            // path starts at 19 and "/VideoCut/a.mp4" is shown. If there is no
                            // "/0/", the whole path is shown.
                            int beginIndex=index==-1?0:index+2;
                            int endIndex=video.getFilePath().length();
                            String path=video.getFilePath().substring(beginIndex,endIndex);
                            CommonTool.hintDialog(MyVideoActivity.this,getString(R.string.currentPath),getString(R.string.deviceStorage)+path);
                        }

                        @Override
                        public void onClockDeleat() {
                            // Deleting from the menu reuses the bulk-delete dialog by adding this
                            // single path to selectedFiles. Both dialog buttons empty the list
                            // again.
                            selectedFiles.add(video.getFilePath());
                            deleatDialog();
                        }
                    });
                    // The listener is installed even in edit mode, but the menu is shown only
                    // outside edit mode.
                    if(!mAdapter.isEditing()) {
                        popup.showPopupWindow(view);
                    }
                }
            });
        } else {
            // The selection list is set before the video list, and one notifyDataSetChanged below
            // redraws both.
            mAdapter.setSelectedFiles(selectedFiles);
            mAdapter.setMyVideos(myVideos);
        }
        mAdapter.notifyDataSetChanged();
    }

    ClearEditText seachBar;

    /**
     * Filters by a case-sensitive substring of the whole file path, not only the title. For
     * example, "Video" matches every entry under /VideoCut/. An empty string restores the full
     * myVideos list.
     */
    public void updateListView(String filterStr){
        if (TextUtils.isEmpty(filterStr)){
            loadVedioImages(myVideos);
        }else{
            ArrayList<SelectedVideo> tempVideos =new ArrayList<>();
            for (SelectedVideo tempVideo:myVideos) {
                if (tempVideo.getFilePath().contains(filterStr)){
                    tempVideos.add(tempVideo);
                }
            }
            loadVedioImages(tempVideos);
        }
    }

    private void initUI() {
        mRecyclerView =findViewById(R.id.myVideo_recycleView);
        // Sets up a two-column grid. Every text change in the search bar refilters the list at
        // once.
        mRecyclerView.setLayoutManager(new GridLayoutManager(MyVideoActivity.this,2));
        seachBar=findViewById(R.id.myVideo_seachEdit);
        seachBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateListView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Handles the navigation bar buttons. The goEdit button has three roles: it cancels an active
     * search; in edit mode it deletes the selected files or leaves edit mode if nothing is
     * checked; otherwise it enters edit mode and its label changes to delete.
     */
    public void myVideoNavigationAction(View view){
        switch (view.getId()){
            case R.id.myVideo_back:
                LogUtil.showLogD(TAG,"当前活动返回");
                finish();
                break;
            case R.id.myVideo_seach:
                LogUtil.showLogD(TAG,"搜索");
                isSeaching=true;
                seachBar.setVisibility(View.VISIBLE);
                // Clearing the text fires the TextWatcher with an empty string, which redraws the
                // full list.
                seachBar.setText("");
                seachBar.setHint(getString(R.string.search));
                TextView textView=findViewById(R.id.myVideo_goEdit);
                textView.setText(getString(R.string.cancel));
                TextView back=findViewById(R.id.myVideo_back);
                back.setVisibility(View.GONE);
                CommonTool.showSoftKeyboard(seachBar,this);
                break;
            case R.id.myVideo_goEdit:
                LogUtil.showLogD(TAG,"编辑");
                if(isSeaching){
                    //取消当前搜索
                    isSeaching=false;
                    seachBar.setVisibility(View.GONE);
                    // Cancelling a search also leaves edit mode, drops all checks, and reloads
                    // from the media store, which replaces any filtered list the adapter held.
                    mAdapter.setEditing(false);
                    selectedFiles.removeAll(selectedFiles);
                    mAdapter.setSelectedFiles(selectedFiles);
                    loadVedioImagesList();
                    TextView textView1=findViewById(R.id.myVideo_goEdit);
                    textView1.setText(getString(R.string.edit));
                    TextView back1=findViewById(R.id.myVideo_back);
                    back1.setVisibility(View.VISIBLE);
                }else {
                    if (mAdapter.isEditing()){
                        // The dialog resets the edit state in its own callbacks, so nothing is
                        // reset here. The notifyDataSetChanged below still runs at once.
                        if (selectedFiles.size()>0){
                            //删除选择文件对话框
                            deleatDialog();
                        }else {
                            //退出编辑
                            mAdapter.setEditing(false);
                            selectedFiles.removeAll(selectedFiles);
                            mAdapter.setSelectedFiles(selectedFiles);
                            TextView textView1=findViewById(R.id.myVideo_goEdit);
                            textView1.setText(getString(R.string.edit));
                        }

                    }else{
                        //进入编辑
                        mAdapter.setEditing(true);
                        TextView textView1=findViewById(R.id.myVideo_goEdit);
                        textView1.setText(getString(R.string.delete));
                    }
                    mAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Confirming deletes every path in selectedFiles with FileUtil.deleteDir, resets edit mode and
     * the button label, and then reloads. The negative button resets the same state without
     * deleting anything.
     */
    protected void deleatDialog() {
        new MaterialDialog.Builder(MyVideoActivity.this)
                .content(getString(R.string.isDelSelectVideo))
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        for (int i=0;i<selectedFiles.size();i++){
                            File file=new File(selectedFiles.get(i));
                            FileUtil.deleteDir(file);
                        }
                        //退出编辑
                        mAdapter.setEditing(false);
                        selectedFiles.removeAll(selectedFiles);
                        mAdapter.setSelectedFiles(selectedFiles);
                        TextView textView1=findViewById(R.id.myVideo_goEdit);
                        textView1.setText(getString(R.string.edit));
                        mAdapter.notifyDataSetChanged();
                        // The reload is needed because the deleted files would otherwise stay in
                        // the list. The load drops any row whose file no longer exists.
                        loadVedioImagesList();
                    }
                })
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        //退出编辑
                        mAdapter.setEditing(false);
                        selectedFiles.removeAll(selectedFiles);
                        mAdapter.setSelectedFiles(selectedFiles);
                        TextView textView1=findViewById(R.id.myVideo_goEdit);
                        textView1.setText(getString(R.string.edit));
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .canceledOnTouchOutside(true)
                .show();
    }
    /**
     * Renames a video in the same folder while keeping its extension. The dialog starts with the
     * old title. alwaysCallInputCallback makes the input callback run on each edit, which shows a
     * message when the name is unchanged or empty. The new path is then passed to the media
     * scanner and written into the item on screen.
     */
    private void renameFile(final Context context, final String oldPath, final String oldFileName, final int position){
        if (!TextUtils.isEmpty(oldPath)) {
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.rename))
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input(null, oldFileName, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            EditText editText=dialog.getInputEditText();
                            editText.setHintTextColor(context.getResources().getColor(android.R.color.white));
                            if(input.toString().equals(oldFileName)){
                                // When the name is unchanged, the positive button is disabled and
                                // the fileExist message is shown.
                                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                dialog.setContent(context.getString(R.string.fileExist));
                            }else if(TextUtils.isEmpty(input)){
                                dialog.setContent(context.getString(R.string.fileNameNoNull));
                            }else {
                                dialog.setContent(null);
                            }
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            String inputName = dialog.getInputEditText().getText().toString();
                            // Joins the directory of oldPath, the typed name and the old
                            // extension. For example, /a/VideoCut/clip.mp4 with the input "trip"
                            // becomes /a/VideoCut/trip.mp4.
                            String finalPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + inputName+
                                    oldPath.substring( oldPath.lastIndexOf("."),oldPath.length());
                            File file = new File(oldPath);
                            // Only an existing regular file is renamed.
                            if (file.exists()&&file.isFile()) {
                                if(!TextUtils.isEmpty(finalPath)){
                                    boolean isSuccess=file.renameTo(new File(finalPath));
                                    if(isSuccess) {
                                        Toast.makeText(context, context.getString(R.string.modifySuccess), Toast.LENGTH_SHORT).show();
                                        // Scanning the new path lets the media store index it, and
                                        // loadVedioImagesList reads only from the media store.
                                        MediaScannerConnection.scanFile(context, new String[]{finalPath},
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                                    }
                                                });
                                        // position 指向当前显示的列表（可能是搜索结果）
                                        mAdapter.getMyVideos().get(position).setTitles(inputName);
                                        // Search results hold the same SelectedVideo objects as
                                        // myVideos, so this change also reaches the full list.
                                        // Updating the path keeps later share, re-cut and delete
                                        // actions on the renamed file. notifyItemChanged redraws
                                        // only this row.
                                        mAdapter.getMyVideos().get(position).setFilePath(finalPath);
                                        mAdapter.notifyItemChanged(position);
                                    }else {
                                        Toast.makeText(context, context.getString(R.string.modifyFail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    })
                    .alwaysCallInputCallback()
                    .show();
        }
    }
    /*
     * 点击空白区域隐藏软键盘
     * */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. CommonTool.isShouldHideKeyboard decides from the focused
        // view and the touch point whether to hide the keyboard. The event always continues to
        // super, so the touch still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonTool.isShouldHideKeyboard(v, ev)) {
                CommonTool.hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private LinearLayout bannerViewContainer;
    MenuPopup popup;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and cached. It is hidden when the shared common config
        // has shouldNoPay false and reports a valid product.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.myVideo_banner_view_container);
            if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay && AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                //vip用户 隐藏广告
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
        return bannerViewContainer;
    }


    @Override
    public void onBackPressed() {
        // Back handling is replaced by Rxk.b, and super.onBackPressed() is not called here.
        Rxk.b(this,1);
    }

}
