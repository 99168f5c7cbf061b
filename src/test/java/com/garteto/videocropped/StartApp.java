/*
 * Renders the launcher screen over two generated videos and records what it shows. The test waits
 * until the view tree contains the text beach. It then lays the decor view out at 480x800, draws
 * it into a bitmap saved as target/start.png, and prints the texts it collected. Native graphics
 * mode makes the canvas draw real pixels.
 */
package com.garteto.videocropped;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garteto.videocropped.video_selector.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): the launcher activity on two sample videos, its texts printed and a
 * screenshot saved to target/start.png. Run alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        Device.video("beach.mp4", 3);
        Device.video("party.mp4", 2);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // The list is cleared on each poll because collect only appends; without this, texts from
        // earlier passes would repeat.
        Device.waitFor(() -> {
            texts.clear();
            collect(root, texts);
            return texts.contains("beach");
        });
        // EXACTLY specs force a 480x800 size whatever the configured display is, matching the
        // bitmap so the whole tree fits in the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts: " + texts);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // This check comes after the screenshot, so an image is still saved when party is missing.
        assertTrue(texts.contains("party"));
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not VISIBLE are skipped together with their subtrees, and TextViews with
        // empty text add nothing, so only shown text is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
