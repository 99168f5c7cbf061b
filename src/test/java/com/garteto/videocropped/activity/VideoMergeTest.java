/*
 * Robolectric tests for the merge screen, run on a 360x640 dp screen so a known number of clip
 * rows fit. Each test builds SelectedVideo entries from generated files, starts the merge activity
 * with them and waits for the rows. merge drives the name dialog, and awaitResult waits for the
 * success dialog. The touch helpers send MotionEvents that drag a trimmer's end thumb or
 * long-press and drag a row. The tests cover trimmed joins, trims kept across view recycling,
 * naming rules, reordering and music under the result, with lengths and stream kinds read back by
 * ffprobe.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.Device;
import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.FileUtil;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.ImageDir.SelectedVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The merge screen's clip list, the merge itself, and music under a merge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoMergeTest {

    private File aa;
    private File bb;
    private VideoMergeActivity activity;
    private RecyclerView clips;

    @Before
    public void setUp() {
        Device.setUp();
        aa = Device.video("aa.mp4", 4);
        bb = Device.video("bb.mp4", 3);
    }

    /**
     * Each clip starts untrimmed: start 0, end equal to its full length in milliseconds, and size
     * in KiB, with the remaining fields passed as "0" or 0.
     */
    private void start(File... files) {
        ArrayList<SelectedVideo> videos = new ArrayList<>();
        for (File file : files) {
            String duration = "" + Device.durationMs(file);
            videos.add(new SelectedVideo(file.getPath(), file.getName().replace(".mp4", ""), "0", duration,
                    file.length() / 1024, "0", 0, Long.parseLong(duration)));
        }
        Intent intent = new Intent().putParcelableArrayListExtra("selectVideos", videos);
        activity = Robolectric.buildActivity(VideoMergeActivity.class, intent).setup().get();
        clips = activity.findViewById(R.id.merge_RecydlerView);
        // The list shows one row per clip plus one more, and at this screen size at most four rows
        // are laid out, so seven clips still wait for four.
        Device.waitFor(() -> clips.getChildCount() == Math.min(files.length + 1, 4)); // four rows fit the screen
    }

    /** Opens the merge dialog, types the name (when given) and confirms, else cancels; returns the proposed name. */
    private String merge(String name) {
        // Opening the dialog fills its input with a proposed name, which is read before it is
        // replaced.
        activity.findViewById(R.id.merge_action).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String proposed = dialog.getInputEditText().getText().toString();
        if (name != null) {
            dialog.getInputEditText().setText(name);
        }
        // With no name the dialog is cancelled, so a test can read only the proposal.
        dialog.getActionButton(name != null ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        return proposed;
    }

    private MaterialDialog awaitResult() {
        String ok = activity.getString(R.string.videoMergeOk);
        // The latest dialog may be missing or of another type, so the instanceof check comes
        // before the title is read.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals(ok));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and metaState are 0, and the coordinates are relative to the view that
        // receives the event.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void dragEndThumbToMiddle(View clip) {
        View bar = clip.findViewById(R.id.merge_itmeTrimmerBar);
        // The thumb is 16 dp in pixels, rounded, and the track is the bar minus one thumb on each
        // side. For example, at density 1 with a 328 px bar, thumb is 16 and track is 296. The
        // down event lands at 320, the centre of the end thumb, and the move lands at 16 + 148 + 8
        // = 172, the middle of the track plus half a thumb.
        int thumb = (int) (16 * bar.getResources().getDisplayMetrics().density + 0.5f);
        float track = bar.getWidth() - 2 * thumb;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - thumb / 2f, 10);
        touch(bar, MotionEvent.ACTION_MOVE, thumb + track / 2 + thumb / 2f, 10);
        touch(bar, MotionEvent.ACTION_UP, thumb + track / 2 + thumb / 2f, 10);
        // Idling applies the new end time posted after the drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trimmedClipsAreJoinedIntoOneVideoThatMyVideosLists() throws Exception {
        start(aa, bb);
        // drag the end thumb of the first clip's range bar to the middle: 4 s -> 2 s
        dragEndThumbToMiddle(clips.getChildAt(0));
        // A 4-second clip dragged to the middle of the track now ends at 00:02.
        assertEquals("00:02", ((TextView) clips.getChildAt(0).findViewById(R.id.merge_itmeEndTime)).getText().toString());

        assertEquals("aa_bb", merge("aa_bb"));
        MaterialDialog result = awaitResult();
        File out = new File(FileUtil.getFileDir(activity), "aa_bb.mp4");
        // 2 s of aa plus all 3 s of bb give 5000 ms.
        assertEquals(5000, Device.durationMs(out), 500);

        // The success dialog's confirm button shows the define string, and clicking it opens My
        // videos.
        assertEquals(activity.getString(R.string.define), result.getActionButton(DialogAction.POSITIVE).getText().toString());
        result.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), next.getComponent().getClassName());
        MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class, next).setup().get();
        RecyclerView list = myVideos.findViewById(R.id.myVideo_recycleView);
        // My videos must list exactly the merged file; the adapter may be attached later, so it is
        // checked for null first.
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void sevenClipsKeepTheirTrimWhenScrolledBackAndMergeOnce() {
        File cc = Device.video("cc.mp4", 2);
        // The same 2-second file is used seven times and only the first is trimmed to 1 s, so the
        // result is 1 + 6 × 2 = 13 s.
        start(cc, cc, cc, cc, cc, cc, cc);
        dragEndThumbToMiddle(clips.getChildAt(0));
        // Scrolling to the end and back recycles the first row's view, so its end time has to come
        // back from the clip's stored trim.
        clips.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        clips.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", ((TextView) clips.getChildAt(0).findViewById(R.id.merge_itmeEndTime)).getText().toString());

        merge("seven");
        awaitResult();
        // Two more seconds of polling give any second merge time to run; the title still showing
        // the success text shows no other dialog replaced it.
        long end = System.currentTimeMillis() + 2000;
        Device.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(activity.getString(R.string.videoMergeOk),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals(13000, Device.durationMs(new File(FileUtil.getFileDir(activity), "seven.mp4")), 500);
    }

    @Test
    public void theNameMustBeNewAndNotEmpty() throws Exception {
        // An aa.mp4 already in the app folder makes the name aa taken, so the proposal is aa(1).
        Files.copy(aa.toPath(), new File(FileUtil.getFileDir(RuntimeEnvironment.getApplication()), "aa.mp4").toPath());
        start(aa);
        // An empty name is refused with a toast.
        assertEquals("aa(1)", merge(""));
        assertEquals(activity.getString(R.string.fileNameNoNull), ShadowToast.getTextOfLatestToast());
        merge("aa");
        assertEquals(activity.getString(R.string.fileRename), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After the taken name is refused, the dialog is no longer showing and the folder still
        // holds only the copied file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, FileUtil.getFileDir(activity).list().length);
    }

    @Test
    public void aLongPressDragReordersTheClips() {
        start(aa, bb);
        View first = clips.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + 5; // above the range bar, which keeps its own touches
        // The touch lands on the list itself, and idling one second of scheduler time passes the
        // long-press timeout so the drag can start.
        touch(clips, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first move hands the gesture to the drag, the second one moves the clip
        touch(clips, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f);
        // One and a half row heights down moves the first clip past the second.
        touch(clips, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f);
        touch(clips, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling reveals the proposed name, which joins the clip titles in list order, so
        // bb_aa shows the swap.
        assertEquals("bb_aa", merge(null));
    }

    @Test
    public void aBuiltInTuneShorterThanTheVideoIsLoopedUnderIt() {
        start(aa);
        // Opens the music panel by clicking the timeline entry with this text; clickText searches
        // the subtree.
        clickText(activity.findViewById(R.id.videomerge_timeLine), "配乐");
        RecyclerView music = activity.findViewById(R.id.musicRecyclerMerge);
        assertEquals(View.VISIBLE, music.getVisibility());
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The built-in tune already exists in Music as an m4a when the panel opens.
        assertTrue(new File(musicDir, "欢乐背景音1.m4a").exists());
        Device.waitFor(() -> music.findViewHolderForAdapterPosition(1) != null);
        // The row at position 1 is picked; the merged file must then hold both streams and keep
        // the video's length.
        music.findViewHolderForAdapterPosition(1).itemView.performClick();

        merge("tune");
        awaitResult();
        File out = new File(FileUtil.getFileDir(activity), "tune.mp4");
        assertEquals("video,audio", Device.streams(out));
        assertEquals(Device.durationMs(aa), Device.durationMs(out), 500);
        // After the merge, an mp3 version of the tune also exists in Music.
        assertTrue(new File(musicDir, "欢乐背景音1.mp3").exists());
    }

    @Test
    public void aLocalTuneLongerThanTheVideoIsCutToIt() {
        File tune = Device.music("long.mp3", 7);
        start(aa);
        Intent picked = new Intent().putExtra("musicPath", tune.getPath()).putExtra("musicName", "long")
                .putExtra("musicDuration", Device.durationMs(tune));
        // Delivers the music library's result directly with request code 1005, using the same
        // extras the library returns in MusicLibraryTest.
        activity.onActivityResult(1005, Activity.RESULT_OK, picked);

        merge("local");
        awaitResult();
        File out = new File(FileUtil.getFileDir(activity), "local.mp4");
        assertEquals("video,audio", Device.streams(out));
        // The 7-second tune must be cut to the length of the 4-second video.
        assertEquals(Device.durationMs(aa), Device.durationMs(out), 500);
    }

    private static void clickText(View view, String text) {
        // Searches depth first and clicks every TextView whose text matches exactly; the search
        // does not stop at the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
