/*
 * Shows each selected video as a trimming row, plus one trailing row that stands for the whole
 * merged list. A full bind draws the thumbnail timeline and places the two range thumbs at start
 * and end as percentages of the duration. Dragging a thumb writes the new start or end back into
 * the shared video list, then requests a payload bind that only refreshes the matching time label.
 * mCurrentItemIndex marks the row treated as current: clicks, seek forwarding and drag reordering
 * all read or update it.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteto.videocropped.R;
import com.garteto.videocropped.activity.dragvideo.DragMethod;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.LogUtil;
import com.garteto.videocropped.video_selector.ImageDir;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;
import life.knowledge4.videotrimmer.view.ProgressBarView;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;
import life.knowledge4.videotrimmer.view.TimeLineView;

/**
 * 合併視頻列表
 */
public class VideoMergeAdapter extends RecyclerView.Adapter<VideoMergeAdapter.VideoMergeHolder> implements DragMethod {
    private static final String TAG = VideoMergeAdapter.class.getCanonicalName();
    private Context mContext;
    /**
     * Replaced in the constructor by the caller's own list, so trims and reorders made here show
     * up in that same list.
     */
    private ArrayList<ImageDir.SelectedVideo> mSelectedVedios = new ArrayList<>();
    /**
     * Scratch values used only during a full bind of one row; they hold no per-row state between
     * binds.
     */
    private long mStartPosition = 0;
    private long mEndPosition = 0;
    private long mDuration = 0;
    /**
     * Starts at 0, so row 0 counts as current from the outset and a first click on it does not
     * reach the listener.
     */
    private int mCurrentItemIndex = 0;
    /**
     * Index of the thumb last dragged on any row: 0 is start, 1 is end, and -1 means none yet, in
     * which case a payload bind changes nothing.
     */
    private int mCurrentThumbIndex = -1;
    private onItmeClickListener mOnItmeClickListener;

    /**
     * Keeps the passed list itself rather than a copy.
     */
    public VideoMergeAdapter(Context mContext, ArrayList<ImageDir.SelectedVideo> mSelectedVedios) {
        this.mSelectedVedios = mSelectedVedios;
        this.mContext = mContext;
    }


    @Override
    public VideoMergeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_video_merge_itme, parent, false);
        return new VideoMergeHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoMergeHolder holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {

            // Positions below the list size are video rows; the one extra position from
            // getItemCount is the trailing end row.
            if (mSelectedVedios.size() > 0 && position < mSelectedVedios.size()) {

                holder.itmeEnd.setVisibility(View.GONE);
                holder.itmeInfor.setVisibility(View.VISIBLE);

                mStartPosition = mSelectedVedios.get(position).getStartPosition();
                mEndPosition = mSelectedVedios.get(position).getEndPosition();
                // The duration is parsed from a string and must be non-zero, because the long
                // divisions below throw ArithmeticException on zero.
                mDuration = Long.valueOf(mSelectedVedios.get(position).getDuration());
                holder.itmeStateTime.setText(CommonTool.stringForTime(mStartPosition));
                holder.itmeEndTime.setText(CommonTool.stringForTime(mEndPosition));

                //生成缩略图前 进行视频 Uri 转码
                String encodePath = Uri.encode(mSelectedVedios.get(position).getFilePath());
                // The file path is encoded before parsing, following the note above, so the
                // thumbnail loader gets it as one encoded Uri string.
                holder.itmeTimeView.setVideo(Uri.parse(encodePath));

                // Converts milliseconds to a whole percentage with truncating long division, e.g.
                // start 15000 of 60000 gives 1500000 / 60000 = 25.
                holder.itmeRangeSeekBarView.setThumbValue(0, (mStartPosition * 100) / mDuration);
                holder.itmeRangeSeekBarView.setThumbValue(1, (mEndPosition * 100) / mDuration);
                holder.itmeRangeSeekBarView.initMaxWidth();
                setUpListeners(holder.itmeRangeSeekBarView, holder.itmeTopTimeVideoView, holder.itmeBottomTimeVideoView);
                setUpMargins(holder.itmeTimeView, holder.itmeRangeSeekBarView, holder.itmeTopTimeVideoView, holder.itmeBottomTimeVideoView);
                /**
                 * 缩略图加载完成后隐藏加载动画
                 */
                holder.itmeTimeView.setmOnTimeLineViewLoadFinishListener(new TimeLineView.onTimeLineViewLoadFinishListener() {
                    @Override
                    public void onFinish(Context context, boolean done) {
                        if (holder.itmeTrimmerAVI != null)
                            holder.itmeTrimmerAVI.hide();
                    }
                });

            } else {
                holder.itmeEnd.setVisibility(View.VISIBLE);
                holder.itmeInfor.setVisibility(View.GONE);
                // Insets the end row by the thumb bitmap width, the same inset setUpMargins gives
                // the video rows, so the rows line up.
                int marge = holder.itmeRangeSeekBarView.getThumbs().get(0).getWidthBitmap();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.itmeEnd.getLayoutParams();
                lp.setMargins(marge, 20, marge, 1);
                holder.itmeEnd.setLayoutParams(lp);

            }
            // Set again on every full bind; it reads getAdapterPosition at click time, so the
            // row's current index is used rather than the bound position.
            holder.currentItme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //列表可能已移动, 使用 adapterposition
                    if (mOnItmeClickListener != null) {
                        // A video row sends its own path and trim range; any other position, such
                        // as the trailing row, sends the whole list with a null path, -1 times and
                        // isList true.
                        if (mSelectedVedios.size() > 0 && holder.getAdapterPosition() < mSelectedVedios.size()) {
                            LogUtil.showLogD(TAG, "position =" + position + " AdapterPosition =" + holder.getAdapterPosition() + " LayoutPosition =" + holder.getLayoutPosition() +
                                    " getOldPosition() =" + holder.getOldPosition() + " getPosition =" + holder.getPosition());
                            // Clicking the row that is already current does nothing, so the
                            // listener only hears about a change of row.
                            if (mCurrentItemIndex != holder.getAdapterPosition()) {
                                mOnItmeClickListener.onClick(null, mSelectedVedios.get(holder.getAdapterPosition()).getFilePath(),
                                        mSelectedVedios.get(holder.getAdapterPosition()).getStartPosition(), mSelectedVedios.get(holder.getAdapterPosition()).getEndPosition(), false);
                                mCurrentItemIndex = holder.getAdapterPosition();
                            }
                        } else //预览整个列表合并好的视频
                            mOnItmeClickListener.onClick(mSelectedVedios, null, -1, -1, true);
                    }

                }
            });
            //每个 holder 只注册一次：监听里用的是 holder 当前的位置，重新绑定时无需再注册
            if (!holder.hasSeekListener) {
                // Set before registering so a rebind of this holder cannot add a second seek
                // listener.
                holder.hasSeekListener = true;
                holder.itmeRangeSeekBarView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
                    @Override
                    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                    }

                    @Override
                    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                        if (mOnItmeClickListener != null) {
                            // Outside callers only receive drags on the current row, but the model
                            // update below runs for every row.
                            if (mCurrentItemIndex == holder.getAdapterPosition())
                                mOnItmeClickListener.onSeek(rangeSeekBarView, index, value);
                            mCurrentThumbIndex = index;
                            // Turns the percent back into milliseconds, e.g. duration 60000 and
                            // value 25.5 give (long) (60000 * 25.5 / 100) = 15300.
                            long currentDuration = Long.valueOf(mSelectedVedios.get(holder.getAdapterPosition()).getDuration());

                            if (mCurrentThumbIndex == 0) {
                                mSelectedVedios.get(holder.getAdapterPosition()).setStartPosition((long) (currentDuration * value / 100));

                            } else if (mCurrentThumbIndex == 1) {
                                mSelectedVedios.get(holder.getAdapterPosition()).setEndPosition((long) (currentDuration * value / 100));
                            }
                            // Payload 0 sends the next bind into the text-only branch, so the
                            // timeline and thumbs are not rebuilt while dragging.
                            notifyItemChanged(holder.getAdapterPosition(), 0);
                        }
                    }

                    @Override
                    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                        if (mOnItmeClickListener != null) {
                            if (mCurrentItemIndex == holder.getAdapterPosition())
                                mOnItmeClickListener.onSeekStart(rangeSeekBarView, index, value);
                        }
                    }

                    @Override
                    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                        if (mOnItmeClickListener != null) {
                            if (mCurrentItemIndex == holder.getAdapterPosition())
                                mOnItmeClickListener.onSeekStop(rangeSeekBarView, index, value);
                        }
                    }
                });
            }
        } else {
            /**
             *只需要改变显示即可无需给seekbar 重新设置监听
             */
            if (mCurrentThumbIndex != -1) {
                // The adapter-wide thumb index picks the label; it is the thumb from the latest
                // onSeek, which triggered this payload bind.
                if (mCurrentThumbIndex == 0)
                    holder.itmeStateTime.setText(CommonTool.stringForTime(mSelectedVedios.get(holder.getAdapterPosition()).getStartPosition()));
                else if (mCurrentThumbIndex == 1)
                    holder.itmeEndTime.setText(CommonTool.stringForTime(mSelectedVedios.get(holder.getAdapterPosition()).getEndPosition()));
            }
        }
    }

    /**
     * Left empty because RecyclerView calls the payload overload above, which this class overrides
     * to do all binding.
     */
    @Override
    public void onBindViewHolder(VideoMergeHolder holder, int position) {
    }

    /**
     * 适配Seekbar 边界
     *
     * @param timeLineView         时间轴 -- 通过slider Thumb 获取到边界像素
     * @param rangeSeekBarView     拖拽条
     * @param topProgressBarView   顶部progress
     * @param bottomProgressBarView 底部progress
     */
    private void setUpMargins(TimeLineView timeLineView, RangeSeekBarView rangeSeekBarView, ProgressBarView topProgressBarView,ProgressBarView bottomProgressBarView) {
        // Uses the width of the first thumb bitmap as the inset, so the timeline and both progress
        // bars start and end where the thumbs' inner edges sit.
        int margeLeft = rangeSeekBarView.getThumbs().get(0).getWidthBitmap();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        lp.setMargins(margeLeft, 0, margeLeft, 1);
        timeLineView.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) topProgressBarView.getLayoutParams();
        lp1.setMargins(margeLeft, 0, margeLeft, 0);
        topProgressBarView.setLayoutParams(lp1);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) bottomProgressBarView.getLayoutParams();
        lp2.setMargins(margeLeft, 0, margeLeft, 0);
        bottomProgressBarView.setLayoutParams(lp2);

    }

    /**
     * Lets both progress bars receive the seek bar's events along with the adapter's own listener.
     */
    private void setUpListeners(RangeSeekBarView rangeSeekBarView, ProgressBarView topProgressBarView,ProgressBarView bottomProgressBarView) {
        rangeSeekBarView.addOnRangeSeekBarListener(topProgressBarView);
        rangeSeekBarView.addOnRangeSeekBarListener(bottomProgressBarView);


    }

    @Override
    public int getItemCount() {
        // One more than the list size for the trailing end row.
        return mSelectedVedios.size() + 1;
    }

    /**
     * Swiping leaves the list unchanged.
     */
    @Override
    public void onSwiped(int adapterPosition) {

    }

    /**
     * 处理视频item 移动
     *
     * @param fromPosition
     * @param toPosition
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Index size is the trailing end row, so a move from or to it is ignored and that row
        // stays last.
        if (fromPosition != mSelectedVedios.size() && toPosition != mSelectedVedios.size()) {
            if (fromPosition < toPosition) {
                // Moves one element by adjacent swaps, e.g. [A,B,C] from 0 to 2 becomes [B,A,C]
                // then [B,C,A]; the other branch does the same in reverse.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectedVedios, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectedVedios, i, i - 1);
                }
            }

            /**
             * 如果当前正在播放的item 进行了move 操作则需要及时更新movefromposition
             */
            if (mCurrentItemIndex == fromPosition)
                mCurrentItemIndex = toPosition;
            else if (mCurrentItemIndex == toPosition)
                mCurrentItemIndex = fromPosition;
            // Called after the list and mCurrentItemIndex are updated, so a later bind or click
            // sees the new order.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    public onItmeClickListener getmOnItmeClickListener() {
        return mOnItmeClickListener;
    }

    public void setmOnItmeClickListener(onItmeClickListener onItmeClickListener) {
        mOnItmeClickListener = onItmeClickListener;
    }

    /**
     * Returns the live list, including trims and reorders made here.
     */
    public ArrayList<ImageDir.SelectedVideo> getmSelectedVedios() {
        return mSelectedVedios;
    }

    /**
     * isList true comes with the full list, a null path and -1 times; isList false comes with a
     * null list plus one video's path and range.
     */
    public interface onItmeClickListener {
        void onClick(ArrayList<ImageDir.SelectedVideo> mSelectedVideo, String path, long startPosition, long endPosition, boolean isList);

        void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
    }

    /**
     * Views of one row, used for both the video layout and the end layout, whose visibility the
     * full bind switches.
     */
    public class VideoMergeHolder extends RecyclerView.ViewHolder {
        RelativeLayout currentItme;
        RelativeLayout itmeInfor;
        FrameLayout itmeEnd;
        private TimeLineView itmeTimeView;
        private RangeSeekBarView itmeRangeSeekBarView;
        private ProgressBarView itmeTopTimeVideoView;
        private ProgressBarView itmeBottomTimeVideoView;
        private TextView itmeStateTime;
        private TextView itmeEndTime;
        private AVLoadingIndicatorView itmeTrimmerAVI;
        /**
         * False for a new holder; the full bind sets it once the seek listener is registered.
         */
        private boolean hasSeekListener;

        /**
         * Looks up every child view once here so binds reuse the references.
         */
        public VideoMergeHolder(View itemView) {
            super(itemView);
            currentItme = itemView.findViewById(R.id.merge_itme);
            itmeInfor = itemView.findViewById(R.id.merge_itmeInfro);
            itmeEnd = itemView.findViewById(R.id.merge_itmeEnd);
            itmeTimeView = itemView.findViewById(R.id.merge_itmeTrimmerView);
            itmeRangeSeekBarView = itemView.findViewById(R.id.merge_itmeTrimmerBar);
            itmeTopTimeVideoView = itemView.findViewById(R.id.merge_itmeTrimmerBarTop);
            itmeBottomTimeVideoView = itemView.findViewById(R.id.merge_itmeTrimmerBarBottom);
            itmeStateTime = itemView.findViewById(R.id.merge_itmeStateTime);
            itmeEndTime = itemView.findViewById(R.id.merge_itmeEndTime);
            itmeTrimmerAVI = itemView.findViewById(R.id.merge_itmeTrimmerAVI);
        }
    }

}
