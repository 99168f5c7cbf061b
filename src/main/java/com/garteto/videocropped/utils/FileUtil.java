/*
 * File helpers for the videos the app produces: the VideoCut directory on external storage,
 * recursive deletion, telling the media scanner about a new file, and sharing a file through a
 * chooser.
 */
package com.garteto.videocropped.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 类描述：文件工具类
 */
public class FileUtil {

    //本应用生成视频的目录
    public static File getFileDir(Context context) {
        // The directory is created on first use, so callers can write into it at once.
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoCut");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    //删除文件或目录
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        // Children are deleted first because File.delete removes only empty directories; the
        // result reflects only the delete of dir itself.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    //通知媒体库更新
    public static void updataMediaStore(Context context, String path) {
        // No MIME type or callback is given, so the scanner works out the type and nothing is
        // reported back.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void shareFile(Context context, String mime, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The chooser title is the file's name.
        context.startActivity(Intent.createChooser(intent, new File(path).getName()));
    }
}
