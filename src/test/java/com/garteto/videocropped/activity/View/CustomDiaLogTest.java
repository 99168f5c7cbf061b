/*
 * Shows the price dialog over a bare activity, with an empty second argument and a listener that
 * records its calls. The test checks the price text, checks that OK and Cancel each close the
 * dialog, and checks that the listener received ok then cancel.
 */
package com.garteto.videocropped.activity.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garteto.videocropped.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The VIP price dialog shows the price; OK and Cancel reach its listener and close it. */
@RunWith(RobolectricTestRunner.class)
public class CustomDiaLogTest {

    @Test
    public void okAndCancelReachTheListenerAndClose() {
        StringBuilder calls = new StringBuilder();
        CustomDiaLog dialog = new CustomDiaLog(Robolectric.buildActivity(Activity.class).setup().get(), "",
                new CustomDiaLog.OnClickCustomDialogListener() {
                    public void onOkClick() {
                        calls.append("ok ");
                    }

                    public void onCancelClick() {
                        calls.append("cancel ");
                    }
                });
        dialog.show();
        // Only the ending of the text is checked, so any text may come before the price.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_price)).getText().toString().endsWith("¥2.99"));
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // The dialog is shown again because OK closed it, so the cancel button can be clicked.
        dialog.show();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Each callback ran once, in the order the buttons were clicked.
        assertEquals("ok cancel ", calls.toString());
    }
}
