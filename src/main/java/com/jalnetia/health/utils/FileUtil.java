/*
 * Static file helpers: a path existence check, and bitmap saving handed to ImageUtil.
 */
package com.jalnetia.health.utils;

import android.graphics.Bitmap;

import com.quateza.ImageUtil;

import java.io.File;

public class FileUtil {

    public static boolean fileIsExists(String path) {
        // Also true for a directory.
        return new File(path).exists();
    }

    /**
     * 以JPEG保存图片，覆盖原文件
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        new ImageUtil().writeBitmap2Local(path, bitmap);
    }
}
