/*
 * Robolectric tests for the video selector. Two generated videos are put in Movies, the selector
 * activity is started, and setUp waits until the grid shows both. The tests check what the next
 * button sends to the merge screen: the order of the selected list and the durations it carries,
 * picking one clip by its checkbox and one by its thumbnail. A third test starts the selector with
 * pre-selected paths, as the merge screen passes them.
 */
package com.garteto.videocropped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.garteto.videocropped.activity.VideoMergeActivity;
import com.garteto.videocropped.video_selector.ImageDir;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Pick videos in the selector and go on to the merge screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectorTest {

    private PhotoSelectorActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        Device.setUp();
        // beach is dated one minute back, so party is the newer file; the first test expects party
        // at grid index 0.
        Device.video("beach.mp4", 3).setLastModified(System.currentTimeMillis() - 60000);
        Device.video("party.mp4", 2);
        activity = Robolectric.buildActivity(PhotoSelectorActivity.class).setup().get();
        grid = activity.findViewById(R.id.photoSelector_grid);
        // The grid loads in the background, so the wait makes sure both cells exist before the
        // tests click them.
        Device.waitFor(() -> grid.getChildCount() == 2);
    }

    @Test
    public void checkedVideosGoToTheMergeScreenInTheOrderChecked() {
        // The item's string form is cut down to its base name by removing the folder and .mp4, so
        // .../Movies/party.mp4 becomes party.
        assertEquals("party", grid.getAdapter().getItem(0).toString().replaceAll(".*/|\\.mp4", ""));
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.ch_photo_select)).performClick();
        // beach (index 1) is checked first through its checkbox and party second through its
        // thumbnail, so the expected list order is beach, party.
        grid.getChildAt(0).findViewById(R.id.img_photo).performClick();
        activity.findViewById(R.id.photoSelector_next).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoMergeActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ImageDir.SelectedVideo> videos = intent.getParcelableArrayListExtra("selectVideos");
        assertEquals(2, videos.size());
        // beach comes first because it was checked first, not because of where it sits in the
        // grid.
        assertEquals("beach", videos.get(0).getTitles());
        // Durations are millisecond strings, checked with a 200 ms tolerance, and the second
        // clip's end position equals its full 2 seconds.
        assertEquals(3000, Long.parseLong(videos.get(0).getDuration()), 200);
        assertEquals(2000, videos.get(1).getEndPosition(), 200);

        VideoMergeActivity merge = Robolectric.buildActivity(VideoMergeActivity.class, intent).setup().get();
        RecyclerView list = merge.findViewById(R.id.merge_RecydlerView);
        // Two clips give three rows, one more than the clips passed in.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void nextWithNothingCheckedStaysOnTheSelector() {
        activity.findViewById(R.id.photoSelector_next).performClick();
        // No started activity means the click did nothing while no clip was checked.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addFromTheMergeScreenPreChecksItsClips() {
        String party = grid.getAdapter().getItem(0).toString();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(party);
        // selectedPaths carries the party path, which should come back already checked at index 0.
        Intent intent = new Intent(activity, PhotoSelectorActivity.class).putStringArrayListExtra("selectedPaths", paths);
        PhotoSelectorActivity again = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid2 = again.findViewById(R.id.photoSelector_grid);
        Device.waitFor(() -> grid2.getChildCount() == 2);
        assertTrue(((CheckBox) grid2.getChildAt(0).findViewById(R.id.ch_photo_select)).isChecked());
        again.findViewById(R.id.photoSelector_next).performClick();
        ArrayList<ImageDir.SelectedVideo> videos = shadowOf(again).getNextStartedActivity().getParcelableArrayListExtra("selectVideos");
        // The returned path is exactly the one that was passed in.
        assertEquals(party, videos.get(0).getFilePath());
    }
}
