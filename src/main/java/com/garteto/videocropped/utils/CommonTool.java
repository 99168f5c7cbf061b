/*
 * Static helpers shared by the screens: coloring the status bar, formatting durations, dates and
 * KB sizes as text, opening activities for a result, a one-button MaterialDialog, and showing or
 * hiding the soft keyboard. isShouldHideKeyboard decides whether a touch fell outside an EditText,
 * and hideKeyboard then closes the keyboard for a given window token. No state is kept between
 * calls.
 */
package com.garteto.videocropped.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：公共工具类
 */
public class CommonTool {

    //设置状态栏为导航栏颜色
    public static void setStatusBarColor(Activity activity) {
        // Ignores the returned flag, so below Lollipop nothing happens.
        setStatusBarColor(activity, R.color.navigationColor);
    }

    /**
     * 设置状态栏颜色
     * @return false 表示系统版本过低, 无法设置
     */
    public static boolean setStatusBarColor(Activity activity, int colorRes) {
        // Window.setStatusBarColor exists only from API 21, hence the early false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // The window must draw the system bar backgrounds itself for the color set next to show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        return true;
    }

    //毫秒转为 时:分:秒
    public static String stringForTime(long ms) {
        // Any part below one second is dropped; for example 3725000 ms gives 3725 s, then 5 s, 2
        // min and 1 h, shown as "1:02:05", while 65000 ms gives "01:05".
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    //毫秒转为日期
    public static String stringForDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    //KB 转为文件大小
    public static String stringFromFileSize(long kb) {
        // Input is in KB, with steps of 1024: 512 gives "512KB", 1536 gives "1.50MB", and 2097152
        // gives "2.00GB".
        if (kb < 1024) {
            return kb + "KB";
        } else if (kb < 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", kb / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", kb / (1024f * 1024f));
    }

    public static void openActivity(Activity activity, Intent intent, int requestCode) {
        // The result comes back to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openActivity(Activity activity, Class<?> cls, int requestCode) {
        openActivity(activity, new Intent(activity, cls), requestCode);
    }

    //提示对话框
    public static void hintDialog(Context context, String title, String content) {
        // The only button is labeled with R.string.define and has no click handler, so it just
        // closes the dialog.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(context.getString(R.string.define))
                .show();
    }

    public static void showSoftKeyboard(View view, Activity activity) {
        // The view takes focus first because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    //点击位置在输入框之外时隐藏软键盘
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Any view that is not an EditText gives false; otherwise the touch point is compared with
        // the view's rectangle taken from its window location, and points on the edges count as
        // inside.
        if (v instanceof EditText) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            return event.getX() < left || event.getX() > left + v.getWidth()
                    || event.getY() < top || event.getY() > top + v.getHeight();
        }
        return false;
    }

    public static void hideKeyboard(Activity activity, IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
