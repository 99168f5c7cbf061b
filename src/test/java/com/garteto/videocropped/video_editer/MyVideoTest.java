/*
 * Robolectric tests of MyVideoActivity, the screen that lists result videos with a search, an edit
 * mode for deleting and a popup menu on each row, and of the VideoPlayActivity it opens. Before
 * each test, two clips are moved into the app's file folder with backdated times. The activity is
 * then built, and the test waits until both rows show, so every test starts from the same two-row
 * list. Small helpers read a row's text, click a view by id, fetch the latest dialog and open one
 * item of a row's popup menu. The tests reach the screen only through these views and through the
 * intents it starts.
 */
package com.garteto.videocropped.video_editer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.Device;
import com.garteto.videocropped.R;
import com.garteto.videocropped.activity.VideoCutActivity;
import com.garteto.videocropped.activity.VideoMergeActivity;
import com.garteto.videocropped.utils.FileUtil;
import com.garteto.videocropped.video_play.VideoPlayActivity;
import com.garteto.videocropped.video_selector.ImageDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** My videos, its item menu, and playing a video. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest {

    private MyVideoActivity activity;
    private RecyclerView list;
    /**
     * beach is made 120 s old and party 60 s old, so party is the newer file and is expected in
     * row 0.
     */
    private File beach;
    private File party;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        beach = result("beach", 3, 120000);
        party = result("party", 2, 60000);
        // The activity is built only after both files exist, so its first load finds them.
        activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        list = activity.findViewById(R.id.myVideo_recycleView);
        // Rows may appear after setup() returns, so the test waits here instead of asserting at
        // once.
        Device.waitFor(() -> list.getChildCount() == 2);
    }

    /**
     * Moves the clip into the folder from FileUtil.getFileDir and moves its modified time back by
     * age ms; for example, age 60000 makes it one minute old.
     */
    private static File result(String name, int seconds, long age) throws Exception {
        File file = new File(FileUtil.getFileDir(RuntimeEnvironment.getApplication()), name + ".mp4");
        Files.move(Device.video(name + ".mp4", seconds).toPath(), file.toPath());
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * row is a child index of the RecyclerView; it matches the list position here because every
     * row fits on screen.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the row's more button, checks that the activity's popup field is showing, then taps
     * item inside that popup.
     */
    private void menu(int row, int item) {
        list.getChildAt(row).findViewById(R.id.myVideo_more).performClick();
        assertTrue(activity.popup.isShowing());
        activity.popup.findViewById(item).performClick();
    }

    @Test
    public void listsResultsNewestFirstAndPlaysATappedOne() {
        assertEquals("party", text(0, R.id.myVideo_Title));
        // Lengths show as mm:ss, so the 2-second clip reads 00:02.
        assertEquals("00:02", text(0, R.id.myVideo_time));
        assertEquals("beach", text(1, R.id.myVideo_Title));
        assertEquals("00:03", text(1, R.id.myVideo_time));
        // Size is bytes / 1024 by integer division plus "KB"; 5000 bytes would read 4KB.
        assertEquals(beach.length() / 1024 + "KB", text(1, R.id.myVideo_size));

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is fed into a real player, so the title and path it carries are
        // checked on the screen it opens.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertEquals("party", ((TextView) player.findViewById(R.id.videoPlay_title)).getText().toString());
        assertEquals(party.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoPlay_video)).getVideoPath());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void searchNarrowsTheListAndCancelRestoresIt() {
        click(R.id.myVideo_seach);
        // Search mode hides the back button.
        assertEquals(View.GONE, activity.findViewById(R.id.myVideo_back).getVisibility());
        ((TextView) activity.findViewById(R.id.myVideo_seachEdit)).setText("beach");
        Device.waitFor(() -> list.getChildCount() == 1);
        assertEquals("beach", text(0, R.id.myVideo_Title));
        // In search mode this button cancels the search, which brings back both rows, hides the
        // edit box and restores the back label.
        click(R.id.myVideo_goEdit);
        Device.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.myVideo_seachEdit).getVisibility());
        assertEquals(activity.getString(R.string.back), ((TextView) activity.findViewById(R.id.myVideo_back)).getText().toString());
    }

    @Test
    public void reloadsStartedTogetherListEachVideoOnceEvenOneWithoutALength() throws Exception {
        // Three bytes with an .mp4 name give a file whose length cannot be read; being written
        // last, it becomes row 0, whose time must show 00:00.
        Files.write(new File(beach.getParent(), "broken.mp4").toPath(), new byte[]{1, 2, 3});
        // Two search-and-cancel rounds back to back each start a reload, so the reloads overlap.
        click(R.id.myVideo_seach);
        click(R.id.myVideo_goEdit);
        click(R.id.myVideo_seach);
        click(R.id.myVideo_goEdit);
        Device.waitFor(() -> list.getChildCount() >= 3);
        // Waiting one more second lets any late reload add its rows before the count is checked,
        // so duplicates would show up as more than 3 items.
        long end = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("00:00", text(0, R.id.myVideo_time));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCheckedFile() {
        click(R.id.myVideo_goEdit);
        // With no row checked, the second press leaves edit mode and opens no dialog.
        click(R.id.myVideo_goEdit); // nothing checked: leaves edit mode, no dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.myVideo__select).getVisibility());

        menu(0, R.id.myVideo_deleat);
        // Declining the confirm dialog must leave the file on disk.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(party.exists());

        click(R.id.myVideo_goEdit);
        // The checkbox shows only in edit mode; row 1 is beach, the older file.
        Device.waitFor(() -> list.getChildAt(1).findViewById(R.id.myVideo__select).isShown());
        list.getChildAt(1).performClick();
        // Pressing the button again with a row checked asks for confirmation instead of leaving
        // edit mode.
        click(R.id.myVideo_goEdit);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(beach.exists());
        assertTrue(party.exists());
        Device.waitFor(() -> list.getChildCount() == 1);
        assertEquals("party", text(0, R.id.myVideo_Title));
    }

    @Test
    public void renameRefusesTheSameAndAnEmptyNameAndRenamesFileAndRow() {
        menu(0, R.id.myVideo_reName);
        MaterialDialog rename = dialog();
        View ok = rename.getActionButton(DialogAction.POSITIVE);
        // An empty name and the file's current name must both disable OK, and the current name
        // also shows the fileExist message.
        rename.getInputEditText().setText("");
        assertFalse(ok.isEnabled());
        rename.getInputEditText().setText("party");
        assertFalse(ok.isEnabled());
        assertEquals(activity.getString(R.string.fileExist), rename.getContentView().getText().toString());
        rename.getInputEditText().setText("sunset");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // The new name keeps the .mp4 extension and the same folder.
        File sunset = new File(party.getParent(), "sunset.mp4");
        assertTrue(sunset.exists());
        assertFalse(party.exists());
        Device.waitFor(() -> text(0, R.id.myVideo_Title).equals("sunset"));
        list.getChildAt(0).performClick();
        // Playing passes the video as a parcelable "selectedVideo" extra, which must now carry the
        // new path.
        ImageDir.SelectedVideo played = shadowOf(activity).getNextStartedActivity().getParcelableExtra("selectedVideo");
        assertEquals(sunset.getPath(), played.getFilePath());
    }

    @Test
    public void menuSharesShowsThePathRemergesAndRecuts() {
        menu(0, R.id.myVideo_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());

        menu(0, R.id.myVideo_path);
        assertTrue(dialog().getContentView().getText().toString().endsWith("VideoCut/party.mp4"));

        // Row 1 is beach; re-merge hands it over as the first item of the "selectVideos" list.
        menu(1, R.id.myVideo_reMerge);
        Intent merge = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoMergeActivity.class.getName(), merge.getComponent().getClassName());
        ImageDir.SelectedVideo video = merge.<ImageDir.SelectedVideo>getParcelableArrayListExtra("selectVideos").get(0);
        assertEquals(beach.getPath(), video.getFilePath());

        menu(1, R.id.myVideo_reCut);
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        // Re-cut passes the path as a plain string under "selectedVideo", unlike play, and also
        // finishes this screen.
        assertEquals(beach.getPath(), cut.getStringExtra("selectedVideo"));
        assertTrue(activity.isFinishing());
    }
}
