/*
 * Robolectric tests for the cut screen. A 4-second clip is moved into the app folder given by
 * FileUtil.getFileDir and opened for cutting. save clicks the save button; given a name, it types
 * it into the material dialog and confirms. Given null, it only opens the dialog so its proposed
 * name can be read. One test cuts seconds 1 to 3 and follows the success dialog into My videos;
 * the other checks the naming rules.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.Device;
import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.FileUtil;
import com.garteto.videocropped.video_editer.MyVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Cut a video from My videos' "recut" and save the range under a name in VideoCut. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {

    private VideoCutActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        File clip = Device.video("clip.mp4", 4);
        dir = FileUtil.getFileDir(RuntimeEnvironment.getApplication());
        // The clip must sit in the app folder itself, because My videos is expected to list it
        // there and the naming test counts the folder's files.
        clip = Files.move(clip.toPath(), new File(dir, "clip.mp4").toPath()).toFile();
        // The clip is dated a minute back so the new cut is newer and, as the list check expects,
        // comes first.
        clip.setLastModified(System.currentTimeMillis() - 60000);
        Intent intent = new Intent().putExtra("selectedVideo", clip.getPath());
        activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
    }

    private MaterialDialog save(String name) {
        activity.findViewById(R.id.videoCut_save).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            dialog.getInputEditText().setText(name);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        return dialog;
    }

    @Test
    public void cutsTheChosenRangeIntoVideoCutAndMyVideosListsIt() {
        // Calls the range callback directly, as if the trimmer had reported a start of 1000 ms and
        // an end of 3000 ms.
        activity.onVideoEditFinished(1000, 3000);
        save("middle");
        File out = new File(dir, "middle.mp4");
        // The cut runs in the background; it is done when the latest dialog's title changes to the
        // success text.
        Device.waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()
                .toString().equals(activity.getString(R.string.videoCutOk)));
        // 1 s to 3 s should give 2000 ms; the 500 ms tolerance allows cut points that do not land
        // exactly.
        assertEquals(2000, Device.durationMs(out), 500);

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(MyVideoActivity.class, next).setup().get()
                .findViewById(R.id.myVideo_recycleView);
        // Two rows are expected: the original clip and the cut.
        Device.waitFor(() -> list.getChildCount() == 2);
        assertEquals("middle", ((TextView) list.getChildAt(0).findViewById(R.id.myVideo_Title)).getText().toString());
    }

    @Test
    public void offersAFreeNameAndRefusesAnEmptyOrTakenOne() throws Exception {
        // With clip_cut taken, the dialog proposes clip_cut(1), the name with a bracketed counter
        // added.
        Files.copy(new File(dir, "clip.mp4").toPath(), new File(dir, "clip_cut.mp4").toPath());
        assertEquals("clip_cut(1)", save(null).getInputEditText().getText().toString());
        // Input of spaces only counts as empty and is refused with the empty-name toast.
        save("  ");
        assertEquals(activity.getString(R.string.fileNameNoNull), ShadowToast.getTextOfLatestToast());
        save("clip_cut");
        assertEquals(activity.getString(R.string.fileRename), ShadowToast.getTextOfLatestToast());
        // The refused saves wrote nothing, so only clip.mp4 and clip_cut.mp4 remain.
        assertEquals(2, dir.list().length);
    }
}
