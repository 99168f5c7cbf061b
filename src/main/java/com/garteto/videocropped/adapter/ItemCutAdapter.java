/*
 * Grid adapter that loads the video path of each VideoCutData into a thumbnail with Glide and
 * gives the selected item a pink background, the others grey. Selection lives both in each item's
 * select flag and in index, the position of the current choice. Tapping a thumbnail at a new
 * position clears the old item, selects the new one and reports its path and position to the
 * listener. The view type follows the grid's span count.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garteto.videocropped.R;
import com.garteto.videocropped.video_selector.VideoCutData;

import java.util.List;

public class ItemCutAdapter extends RecyclerView.Adapter<ItemCutAdapter.ItemViewHolder> {

    private static final int VIEW_TYPE_SMALL = 1;
    private static final int VIEW_TYPE_BIG = 2;
    private Context context;
    private List<VideoCutData> mItems;
    private GridLayoutManager mLayoutManager;
    private RelativeLayout lastLayout = null;
    private RelativeLayout currentLayout = null;
    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_THREE = 3;

    public ItemCutAdapter(Context context, List<VideoCutData> items, GridLayoutManager layoutManager) {
        this.context = context;
        mItems = items;
        this.mLayoutManager = layoutManager;
    }

    public void setOnItemClick(ItemCutAdapter.onItemListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    private ItemCutAdapter.onItemListener onItemClick;

    private ItemCutAdapter.onItemListener getOnItemClick() {
        return onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        int spanCount = mLayoutManager.getSpanCount();
        // One span gives the big type; any other count, for example three, gives the small type.
        return spanCount == SPAN_COUNT_ONE ? VIEW_TYPE_BIG : VIEW_TYPE_SMALL;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType != VIEW_TYPE_BIG) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cut_small, parent, false);
        }
        return new ItemViewHolder(itemView, viewType);
    }

    /**
     * Position of the currently selected item. It starts at 0, so a tap on item 0 does nothing
     * until another item has been chosen.
     */
    private int index = 0;

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final VideoCutData item = mItems.get(position);

        boolean select = item.isSelect();
        Glide.with(context).load(item.getVideoPath()).centerCrop().into(holder.iv);

        if (select) {
            holder.video_layout.setBackgroundColor(Color.parseColor("#FF4081"));
        } else {
            holder.video_layout.setBackgroundColor(Color.parseColor("#787878"));
        }

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the already selected position are ignored, so the listener hears only
                // changes.
                if (index != position) {

                    mItems.get(index).setSelect(false);
                    // Rebinding the old position repaints it grey from its cleared flag.
                    notifyItemChanged(index);

                    index = position;
                    item.setSelect(true);
                    // The tapped holder is painted directly rather than rebound.
                    holder.video_layout.setBackgroundColor(Color.parseColor("#FF4081"));
                    // Called without a null check, so setOnItemClick must run before the first
                    // tap.
                    onItemClick.onItem(item.getVideoPath(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface onItemListener {
        void onItem(String videoPath, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        RelativeLayout video_layout;
        TextView title;
        TextView info;

        ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType != VIEW_TYPE_BIG) {
                iv = itemView.findViewById(R.id.video_image);
                video_layout = itemView.findViewById(R.id.video_layout);
            }
        }
    }
}
