/*
 * Adapter that shows one row per MusicData with its name, plus a check icon and pink text when its
 * select flag is set. index remembers the last tapped position and is -1 before any tap. The first
 * tap only selects the tapped row. Later taps clear the previous row and every other set flag,
 * toggle the tapped row, report the position and its new state, and refresh the whole list.
 */
package com.garteto.videocropped.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.R;
import com.garteto.videocropped.model.music.MusicData;

import java.util.ArrayList;

/**
 * 音乐库的适配器
 * <p>
 */
public class MusicLibraryAdapter extends RecyclerView.Adapter<MusicLibraryAdapter.ViewHolder> {
    private ArrayList<MusicData> mDatas;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds a list position, not a count. It may point past the end after setmDatas swaps in a
     * shorter list.
     */
    private int index = -1;

    /**
     * 构造
     *
     * @param datas
     */

    public MusicLibraryAdapter(ArrayList<MusicData> datas) {
        this.mDatas = datas;
    }

    /**
     * 设置点击回调
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayList<MusicData> getmDatas() {
        return mDatas;
    }

    /**
     * The list is replaced without any notify call, so the caller must refresh the adapter
     * afterwards.
     */
    public void setmDatas(ArrayList<MusicData> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_music, parent, false);
        return new ViewHolder(v);
    }




    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The first row has no divider above it.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.leftImage.setImageResource(R.mipmap.ic_music_one);
        holder.rightImage.setImageResource(R.mipmap.ic_selected);
        holder.mTextView.setText(mDatas.get(position).getMusicName());
        boolean select = mDatas.get(position).getIsSelect();
        if (select) {
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.mTextView.setTextColor(Color.parseColor("#ff3066"));
        } else {
            holder.rightImage.setVisibility(View.GONE);
            holder.mTextView.setTextColor(Color.parseColor("#d2d2d2"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On the very first tap the row is selected and rebound, and other flags are left
                // as they came in the data.
                if (index == -1) {

                    MusicData musicData = mDatas.get(position);
                    musicData.setIsSelect(true);
                    notifyItemChanged(position);
                    // The listener is called without a null check, so setOnItemClickListener must
                    // run before any tap.
                    onItemClickListener.onItemClick(position, true);

                } else {

                    if (position != index) {

                        // Guards against index pointing past a list that setmDatas has since
                        // shortened.
                        if (index < mDatas.size()) {
                            MusicData musicData = mDatas.get(index);
                            musicData.setIsSelect(false);
                            notifyItemChanged(index);
                        }
                    }

                    MusicData musicData = mDatas.get(position);

                    // Clears every other selected flag so that at most one row stays selected
                    // after the toggle below.
                    for (int i = 0; i < mDatas.size(); i++) {

                        if (i != position) {
                            MusicData tempMusicData = mDatas.get(i);
                            boolean isSelect = tempMusicData.getIsSelect();
                            if (isSelect) {
                                tempMusicData.setIsSelect(false);
                            }
                        }
                    }


                    boolean select = musicData.getIsSelect();
                    // Example: with index 2 and row 2 selected, tapping row 2 again clears it and
                    // reports (2, false). Tapping row 5 instead clears row 2 and reports (5,
                    // true).
                    if (select) {
                        musicData.setIsSelect(false);
                        onItemClickListener.onItemClick(position, false);
                    } else {
                        musicData.setIsSelect(true);
                        onItemClickListener.onItemClick(position, true);
                    }
                    // Several flags may have changed, so the whole list is rebound.
                    notifyDataSetChanged();
                }

                // Set on both paths, including a deselect, so the next tap compares against this
                // row.
                index = position;
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView leftImage;
        public ImageView rightImage;
        public View divider;

        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.dubbingText);
            leftImage = v.findViewById(R.id.leftImage);
            rightImage = v.findViewById(R.id.rightImage);
            divider = v.findViewById(R.id.divider);
        }
    }

    /**
     * 条目的点击回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position, boolean isSelect);
    }

}
