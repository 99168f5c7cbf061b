/*
 * Robolectric tests for the subscription screen and what it unlocks. PayTask here takes a scripted
 * result status, set before each purchase and cleared after each test, and it also records the
 * last order string. buy opens or reuses the screen, clicks a plan, and waits until the screen
 * finishes or shows a status. VIP validity and the deadline are read from the shared
 * AliPayCommonConfig, and daysLeft counts calendar days from today. The last test takes the merge
 * screen's music list through a purchase and back by activity results.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.garteto.videocropped.Device;
import com.garteto.videocropped.R;
import com.garteto.videocropped.video_selector.ImageDir.SelectedVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

/** The VIP subscription bought through Alipay, its rules, and what VIP unlocks. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private final AliPayCommonConfig config = AliPayCommonConfig.sharedCommonConfig;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Clearing the scripted status stops one test's answer from leaking into the next.
        PayTask.setNextResultStatus(null);
    }

    /** Opens the subscription screen and buys a plan; PayTask answers the given status (null: unpaid). */
    private DingyueActivity buy(int plan, String status) {
        return buy(Robolectric.buildActivity(DingyueActivity.class).setup().get(), plan, status);
    }

    private DingyueActivity buy(DingyueActivity screen, int plan, String status) {
        TextView shown = screen.findViewById(R.id.dingyue_status);
        PayTask.setNextResultStatus(status);
        screen.findViewById(plan).performClick();
        // A success finishes the screen and a failure leaves text in the status view, so either
        // one ends the wait.
        Device.waitFor(() -> screen.isFinishing() || shown.length() > 0);
        return screen;
    }

    private long daysLeft() {
        // The deadline is stored as an ISO date, so a deadline 30 days from today gives 30.
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(config.getDeadTime(RuntimeEnvironment.getApplication())));
    }

    private boolean vip() {
        return config.getProductIsValid(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anUnpaidPurchaseLeavesTheUserWithoutVip() {
        DingyueActivity screen = buy(R.id.dingyue_oneMonth, null);
        assertEquals("一个月  ¥6.99", ((TextView) screen.findViewById(R.id.dingyue_oneMonth)).getText().toString());
        assertFalse(screen.isFinishing());
        // With no status set, the screen shows the failure text formatted with 6001.
        assertEquals(screen.getString(R.string.dingyue_payFailure, "6001"),
                ((TextView) screen.findViewById(R.id.dingyue_status)).getText().toString());
        assertFalse(vip());
        // The order info is URL-encoded. Once decoded it must carry the plan price and subject and
        // contain no null anywhere.
        String order = URLDecoder.decode(PayTask.getLastOrderInfo(), StandardCharsets.UTF_8);
        assertTrue(order, order.contains("\"total_amount\":\"6.99\"")
                && order.contains("VideoCropped - VIP增值服务 (一个月)") && !order.contains("null"));
    }

    @Test
    public void paidMonthsExtendTheDeadlineFromTheCurrentOne() {
        DingyueActivity screen = buy(R.id.dingyue_oneMonth, "9000");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(vip());
        // The tolerance of 1 allows the day count to be off by one.
        assertEquals(30, daysLeft(), 1);

        screen = buy(R.id.dingyue_threeMonth, "9000");
        assertTrue(screen.isFinishing());
        // Three months added to the 30 days left give about 120, so the new deadline is counted
        // from the old one rather than from today.
        assertEquals(120, daysLeft(), 1);
    }

    @Test
    public void aLifetimeUserIsRefusedASecondPurchase() {
        assertTrue(buy(R.id.dingyue_lifetime, "9000").isFinishing());
        DingyueActivity screen = Robolectric.buildActivity(DingyueActivity.class).setup().get();
        assertEquals(screen.getString(R.string.dingyue_deadline, "永久"),
                ((TextView) screen.findViewById(R.id.dingyue_deadline)).getText().toString());
        // A paid status is queued so that a payment call would succeed; the test expects it to
        // stay unused.
        PayTask.setNextResultStatus("9000");
        screen.findViewById(R.id.dingyue_oneYear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您已经是永久VIP用户,请不要重复购买", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Alipay was never asked: the paid answer is still waiting
        assertEquals("9000", new PayTask(screen).payV2("", false).get("resultStatus"));
        assertTrue(vip());
    }

    @Test
    public void anExpiredDeadlineEndsVip() {
        buy(R.id.dingyue_oneMonth, "9000");
        // time passes: the deadline bought is now past
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
                .putString("deadtime", LocalDate.now().minusDays(5).toString()).commit();
        // A screen opened after the edit reads the past deadline and shows the no-VIP text.
        DingyueActivity screen = Robolectric.buildActivity(DingyueActivity.class).setup().get();
        assertEquals(screen.getString(R.string.dingyue_noVip),
                ((TextView) screen.findViewById(R.id.dingyue_deadline)).getText().toString());
        assertFalse(vip());
        buy(screen, R.id.dingyue_oneMonth, "9000");
        // A purchase after expiry counts 30 days from today, not from the lapsed date.
        assertEquals(30, daysLeft(), 1);
    }

    @Test
    public void vipUnlocksLocalMusicAndHidesTheBanner() {
        ArrayList<SelectedVideo> clips = new ArrayList<>();
        clips.add(new SelectedVideo(Device.video("a.mp4", 2).getPath(), "a", "0", "2000", 10, null, 0, 2000));
        VideoMergeActivity merge = Robolectric.buildActivity(VideoMergeActivity.class,
                new Intent().putParcelableArrayListExtra("selectVideos", clips)).setup().get();
        View banner = merge.findViewById(R.id.merge_banner_view_container);
        RecyclerView music = merge.findViewById(R.id.musicRecyclerMerge);
        // Calls the trimmer's music switch handler directly so the music list appears.
        merge.onVideoEditAction(true); // the trimmer's music switch
        Device.waitFor(() -> music.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Row 0 shows the VIP badge while the user has no VIP.
        assertEquals(View.VISIBLE, music.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_image).getVisibility());

        music.findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult started = shadowOf(merge).getNextStartedActivityForResult();
        // Without VIP, row 0 opens the subscription screen for a result with request code 520.
        assertEquals(520, started.requestCode);
        assertEquals(DingyueActivity.class.getName(), started.intent.getComponent().getClassName());
        DingyueActivity screen = Robolectric.buildActivity(DingyueActivity.class, started.intent).setup().get();
        buy(screen, R.id.dingyue_oneMonth, "9000");
        // Passes the subscription screen's result code and intent back to the merge screen, as the
        // framework does when that screen finishes.
        shadowOf(merge).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(View.GONE, banner.getVisibility());
        // The list rebinds after the result, so the wait is for row 0 with its badge gone.
        Device.waitFor(() -> music.findViewHolderForAdapterPosition(0) != null
                && music.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_image).getVisibility() == View.GONE);

        music.findViewHolderForAdapterPosition(0).itemView.performClick();
        started = shadowOf(merge).getNextStartedActivityForResult();
        // With VIP, the same row opens the music library with request code 1005 and isMp3 false,
        // so both tune formats are listed.
        assertEquals(1005, started.requestCode);
        assertEquals(MusicLibraryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(started.intent.getBooleanExtra("isMp3", true));
    }
}
