/*
 * Music list whose row 0 is a fixed entry for picking local music and whose rows 1 to n show
 * mDatas[0] to mDatas[n-1]. Row 0 shows the localMusic text, plus a VIP badge while the shared pay
 * config reports the product as not valid. Music rows show a check icon and pink text when
 * selected. A tap on row 0 reports -1 with false. A tap on a music row clears localMusic, toggles
 * that row's selection, clears the previously tapped row and reports the data index with the new
 * state. index holds the adapter position of the last tapped music row.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.garteto.videocropped.R;
import com.garteto.videocropped.video_selector.MusicCutData;

import java.util.ArrayList;

/**
 * 音乐列表的适配器，第0项为选择本地音乐
 * <p>
 */
public class MusicCutAdapter extends RecyclerView.Adapter<MusicCutAdapter.ViewHolder> {
    private ArrayList<MusicCutData> mDatas;
    private OnItemClickListener onItemClickListener;
    /**
     * Stays -1 until a music row is tapped. It stores an adapter position, so the data index is
     * index - 1.
     */
    private int index = -1;

    private String localMusic;
    private Context context;

    public MusicCutAdapter(ArrayList<MusicCutData> datas, String localMusic, Context context) {
        mDatas = datas;
        this.localMusic = localMusic;
        this.context = context;
    }

    /**
     * 设置点击回调
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_music, parent, false);
        return new ViewHolder(v);
    }

    public void setLocalMusic(String localMusic) {
        this.localMusic = localMusic;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (position == 0) {
            // Views are recycled between row 0 and music rows, so each branch sets every view it
            // uses.
            holder.mTextView.setText(context.getString(R.string.selectMusic));
            holder.mTextView.setTextColor(Color.parseColor("#e6c82c"));
            holder.leftImage.setImageResource(R.mipmap.ic_music_two);
            holder.rightImage.setImageResource(R.mipmap.ic_arrow_go);
            holder.rightImage.setVisibility(View.VISIBLE);
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(context)) {
                holder.vipImage.setVisibility(View.GONE);
            } else {
                holder.vipImage.setVisibility(View.VISIBLE);
            }
            holder.divider.setVisibility(View.GONE);
            holder.musicText.setText(localMusic);
        } else {
            holder.leftImage.setImageResource(R.mipmap.ic_music_one);
            holder.rightImage.setImageResource(R.mipmap.ic_selected);
            holder.divider.setVisibility(View.VISIBLE);
            // Rows are offset by one: position 3 shows mDatas.get(2).
            holder.mTextView.setText(mDatas.get(position - 1).getMusicName());
            holder.musicText.setText("");
            holder.vipImage.setVisibility(View.GONE);
            boolean select = mDatas.get(position - 1).isSelect();
            if (select) {
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.mTextView.setTextColor(Color.parseColor("#ff3066"));
            } else {
                holder.rightImage.setVisibility(View.GONE);
                holder.mTextView.setTextColor(Color.parseColor("#d2d2d2"));
            }
        }

        // The click handler is attached only if a listener is already set when the row is bound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // Position 0 minus one gives -1, and no selection state changes on this
                        // path.
                        onItemClickListener.onItemClick(position - 1, false);
                    } else {

                        // Choosing a library track drops the local choice and rebinds row 0 so its
                        // text clears.
                        localMusic = "";
                        notifyItemChanged(0);

                        if (index > 0) {

                            // The earlier row is cleared only when it differs from this one; a
                            // second tap on the same row is handled by the toggle below.
                            if (position != index) {
                                MusicCutData musicCutData = mDatas.get(index - 1);
                                musicCutData.setSelect(false);
                                notifyItemChanged(index);
                            }

                            MusicCutData musicCutData = mDatas.get(position - 1);
                            boolean select = musicCutData.isSelect();
                            // Example: tap row 2 first, and mDatas[1] becomes selected while the
                            // listener gets (1, true). Tap row 2 again and the listener gets (1,
                            // false). Then tap row 4: row 2 stays clear and (3, true) is sent.
                            if (select) {
                                musicCutData.setSelect(false);
                                onItemClickListener.onItemClick(position - 1, false);
                            } else {
                                musicCutData.setSelect(true);
                                onItemClickListener.onItemClick(position - 1, true);
                            }
                            notifyItemChanged(position);
                        } else {
                            // First music tap: there is nothing else to clear, so the row is
                            // simply selected.
                            MusicCutData musicCutData = mDatas.get(position - 1);
                            musicCutData.setSelect(true);
                            notifyItemChanged(position);
                            onItemClickListener.onItemClick(position - 1, true);
                        }

                        index = position;
                    }


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the local-music entry.
        return mDatas.size() + 1;
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView musicText;
        public ImageView leftImage;
        public ImageView rightImage;
        public ImageView vipImage;
        public View divider;

        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.dubbingText);
            leftImage = v.findViewById(R.id.leftImage);
            rightImage = v.findViewById(R.id.rightImage);
            divider = v.findViewById(R.id.divider);
            musicText = v.findViewById(R.id.musicText);
            vipImage = v.findViewById(R.id.vip_image);
            // A TextView has to be selected for marquee ellipsizing, if the layout sets it, to
            // scroll.
            musicText.setSelected(true);
        }
    }

    /**
     * 条目的点击回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position, boolean isSelect);
    }

}
