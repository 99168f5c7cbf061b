/*
 * Callbacks for moving an item between positions and removing a swiped item.
 */
package com.garteto.videocropped.activity.dragvideo;

public interface DragMethod {
	public void onMove(int fromPosition, int toPosition);

	public void onSwiped(int position);
}
