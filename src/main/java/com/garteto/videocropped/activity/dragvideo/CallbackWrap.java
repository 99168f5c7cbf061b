/*
 * ItemTouchHelper callback that allows only vertical dragging and passes each move and swipe on to
 * a DragMethod as adapter positions. Long-press dragging is turned off, so a drag starts only when
 * other code calls startDrag.
 */
package com.garteto.videocropped.activity.dragvideo;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖拽回调：把移动和滑动交给 DragMethod
 */
public class CallbackWrap extends ItemTouchHelper.Callback {

    private DragMethod dragMethod;

    public CallbackWrap(DragMethod dragMethod) {
        this.dragMethod = dragMethod;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so the user cannot swipe items and onSwiped is not reached by touch.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    //长按由 OnTouchListener 开始拖拽
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        dragMethod.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the item has moved to the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        dragMethod.onSwiped(viewHolder.getAdapterPosition());
    }
}
