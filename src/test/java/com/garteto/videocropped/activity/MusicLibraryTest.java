/*
 * Robolectric tests for the local music picker. open writes two tunes into Music, alpha.mp3 (2 s)
 * and bravo.m4a (4 s, dated a minute older). It then starts the library with the isMp3 extra and
 * waits for the expected row count. names reads the row titles in display order, and arrowColour
 * reads the fill colour of the sort arrow. One test sorts by name both ways and checks the extras
 * returned on confirm; the other checks the mp3-only filter.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.Device;
import com.garteto.videocropped.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The local music library lists, sorts and returns the chosen tune. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    private File alpha;
    private RecyclerView list;

    /**
     * count is the number of rows to wait for: 2 for all tunes, 1 when only mp3 is asked.
     */
    private MusicLibraryActivity open(boolean isMp3, int count) {
        Device.setUp();
        alpha = Device.music("alpha.mp3", 2);
        Device.music("bravo.m4a", 4).setLastModified(System.currentTimeMillis() - 60000);
        Intent intent = new Intent().putExtra("isMp3", isMp3);
        MusicLibraryActivity activity = Robolectric.buildActivity(MusicLibraryActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.musicLibrary_recyclerView);
        Device.waitFor(() -> list.getChildCount() == count);
        return activity;
    }

    private String names() {
        // Idling first applies any sort posted by a click before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.dubbingText)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    private static int arrowColour(Activity activity) {
        ImageView arrow = activity.findViewById(R.id.name_arrow);
        // The arrow's drawable is cast to GradientDrawable, and the default-state colour of its
        // solid fill is returned.
        return ((GradientDrawable) arrow.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void theChosenTuneIsReturnedAfterSortingByName() {
        MusicLibraryActivity activity = open(false, 2);
        // The first order is bravo then alpha. Confirming with nothing chosen must keep the screen
        // open and show the no-selection toast.
        assertEquals("bravo alpha", names());
        activity.findViewById(R.id.musicLibrary_confirm).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.musicLibrary_noSelect), ShadowToast.getTextOfLatestToast());

        // The first click on the name header sorts ascending and the second sorts descending.
        activity.findViewById(R.id.name_container).performClick();
        assertEquals("alpha bravo", names());
        int ascending = arrowColour(activity);
        activity.findViewById(R.id.name_container).performClick();
        assertEquals("bravo alpha", names());
        // Full alpha means the arrow is drawn opaque in the ascending state.
        assertEquals(255, Color.alpha(ascending)); // the sort arrow shows, and differs by direction
        assertNotEquals(ascending, arrowColour(activity));

        // After the descending sort, index 1 is alpha.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.musicLibrary_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(alpha.getPath(), result.getStringExtra("musicPath"));
        assertEquals("alpha", result.getStringExtra("musicName"));
        // The duration is in milliseconds, within 200 ms of the 2-second tune.
        assertEquals(2000, result.getLongExtra("musicDuration", 0), 200);
    }

    @Test
    public void onlyMp3TunesAreListedWhenAsked() {
        // Only alpha.mp3 should be listed; bravo.m4a is filtered out.
        open(true, 1);
        assertEquals("alpha", names());
    }
}
