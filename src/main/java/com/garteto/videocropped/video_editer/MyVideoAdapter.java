/*
 * Binds the MyVideoActivity grid. Each SelectedVideo becomes a card with a thumbnail, title,
 * modified date, duration and size, and taps are passed to an onVideoSelectLinster. The isEditing
 * flag switches every row between play-on-tap mode and checkbox mode. The flag takes effect only
 * on the next bind, so the activity follows setEditing with a notify call. The video list and
 * selectedFiles are stored by reference, not copied, so changes the activity makes appear after
 * notifyDataSetChanged.
 */
package com.garteto.videocropped.video_editer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.video_selector.ImageDir.SelectedVideo;

import java.util.ArrayList;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyVideoHolder> {
    private Context context;
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    private ArrayList<SelectedVideo> myVideos =new ArrayList<>();
    private ArrayList<String> selectedFiles;
    private boolean isEditing =false;
    /**
     * Declares three callbacks. onselect reports a card tap outside edit mode. onItemCheckChanged
     * reports a checkbox toggle. onMore reports a tap on the more icon, with that icon as the
     * anchor and the current adapter position.
     */
    public interface onVideoSelectLinster {
        void onselect(SelectedVideo video);
        void onItemCheckChanged(SelectedVideo video,boolean isSelect);
        void onMore(SelectedVideo video, View view,int position);
    }
    private onVideoSelectLinster mOnVideoSelectLinster;

    public MyVideoAdapter(Context context,ArrayList<SelectedVideo> myVideos,ArrayList<String> selectedFiles) {
        this.context =context;
        this.myVideos=myVideos;
        this.selectedFiles=selectedFiles;
    }

    @Override
    public MyVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.activity_my_video_itme_layout,parent,false);
        return new MyVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyVideoHolder holder, int position) {
        final SelectedVideo video=myVideos.get(holder.getAdapterPosition());
        if(video!=null){
            //显示视频第一帧
            Glide.with(context).load(video.getFilePath()).into(holder.myVideoImage);
            //设置图片封面背景颜色
            holder.myVideoImage.setBackgroundColor(Color.parseColor("#34305D"));
            holder.myVideoTitle.setText(video.getTitles());
            // Modified dates are stored in seconds and are multiplied by 1000 for millisecond
            // formatting, so "60" becomes 60000.
            holder.myVideoDate.setText(CommonTool.stringForDate(Long.valueOf(video.getDates())*1000));
            // A null duration is shown as 0. Otherwise the duration string is parsed as a long.
            holder.myVideoTime.setText(CommonTool.stringForTime(video.getDuration() == null ? 0 : Long.valueOf(video.getDuration())));
            holder.myVideoSize.setText(CommonTool.stringFromFileSize(video.getSize()));
            if (isEditing){
                holder.myVideoSelect.setVisibility(View.VISIBLE);
                holder.myVideoSelect.setTag(position);
                // Removes the listener that a recycled holder still has from its previous video
                // before the checkbox is set. Otherwise setChecked would report a change for the
                // wrong video and alter selectedFiles.
                holder.myVideoSelect.setOnCheckedChangeListener(null);
                if (selectedFiles!=null) {
                    // The checkbox state comes from whether this path is in the shared selection
                    // list, not from the recycled view.
                    holder.myVideoSelect.setChecked(selectedFiles.contains(video.getFilePath()));
                }else {
                    holder.myVideoSelect.setChecked(false);
                }
            }else {
                holder.myVideoSelect.setVisibility(View.GONE);
            }

            holder.currentItme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditing){
                        // In edit mode, tapping the card toggles the checkbox. That fires the
                        // check listener set below, which in turn calls onItemCheckChanged.
                        holder.myVideoSelect.setChecked(!holder.myVideoSelect.isChecked());
                    }else {
                        if (mOnVideoSelectLinster!=null){
                            mOnVideoSelectLinster.onselect(video);
                        }
                    }
                }
            });


            holder.myVideoMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnVideoSelectLinster!=null){
                        // Passes the more icon as the anchor, so the popup can be placed from the
                        // icon's screen position. The current adapter position is used later when
                        // renaming.
                        mOnVideoSelectLinster.onMore(video,holder.myVideoMore,holder.getAdapterPosition());
                    }
                }
            });
            // This listener is attached only after the checked state is set, so binding a row
            // never reports a change.
            holder.myVideoSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnVideoSelectLinster!=null){
                        mOnVideoSelectLinster.onItemCheckChanged(video,isChecked);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return myVideos.size();
    }

    /**
     * Caches the item's child views once per holder, so a bind does not repeat the findViewById
     * lookups.
     */
    public class MyVideoHolder extends RecyclerView.ViewHolder{
        RelativeLayout currentItme;
        CheckBox myVideoSelect;
        ImageView myVideoImage;
        ImageView myVideoMore;
        TextView myVideoTitle;
        TextView myVideoDate;
        TextView myVideoTime;
        TextView myVideoSize;
        public MyVideoHolder(View itemView) {
            super(itemView);
            currentItme=itemView.findViewById(R.id.myVideo_itme);
            myVideoSelect =itemView.findViewById(R.id.myVideo__select);
            myVideoImage =itemView.findViewById(R.id.myVideo_itmeImage);
            myVideoMore =itemView.findViewById(R.id.myVideo_more);
            myVideoTitle =itemView.findViewById(R.id.myVideo_Title);
            myVideoDate=itemView.findViewById(R.id.myVideo_date);
            myVideoTime=itemView.findViewById(R.id.myVideo_time);
            myVideoSize=itemView.findViewById(R.id.myVideo_size);
        }
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Only the flag is stored here. Rows change only when they are bound again.
     */
    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * The list is stored by reference, so check callbacks that add to the caller's list are seen
     * on the next bind.
     */
    public void setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public ArrayList<SelectedVideo> getMyVideos() {
        return myVideos;
    }

    public void setMyVideos(ArrayList<SelectedVideo> myVideos) {
        this.myVideos = myVideos;
    }

    public onVideoSelectLinster getmOnVideoSelectLinster() {
        return mOnVideoSelectLinster;
    }

    public void setmOnVideoSelectLinster(onVideoSelectLinster mOnVideoSelectLinster) {
        this.mOnVideoSelectLinster = mOnVideoSelectLinster;
    }
}
