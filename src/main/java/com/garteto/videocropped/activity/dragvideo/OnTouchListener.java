/*
 * Watches every touch on a RecyclerView through a gesture detector and turns single taps and long
 * presses into calls on the holder under the finger. onItemClick and onLongClick do nothing here,
 * so a subclass overrides them to react. Every child holder is cast to
 * VideoMergeAdapter.VideoMergeHolder, so the list has to use that adapter.
 */
package com.garteto.videocropped.activity.dragvideo;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garteto.videocropped.adapter.VideoMergeAdapter;

public class OnTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;

    public OnTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    public void onLongClick(VideoMergeAdapter.VideoMergeHolder vh) {

    }

    public void onItemClick(VideoMergeAdapter.VideoMergeHolder vh) {

    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A tap or press between or outside items finds no child and is ignored.
            if (child != null) {
                VideoMergeAdapter.VideoMergeHolder vh = (VideoMergeAdapter.VideoMergeHolder) recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                VideoMergeAdapter.VideoMergeHolder vh = (VideoMergeAdapter.VideoMergeHolder) recyclerView.getChildViewHolder(child);
                onLongClick(vh);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false lets the RecyclerView keep scrolling and delivering clicks to its
        // children while the detector only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
