/*
 * Holds one static helper that streams an asset into a file path in 8 KB chunks.
 */
package com.jalnetia.health.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {

    /**
     * 将assets中的文件拷贝到指定路径，目录不存在时先创建。失败只打印，调用方按文件是否存在判断。
     */
    public static void copyFileFromAssets(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        // A bare file name has no parent, so no folders are made; a failed mkdirs shows up as the
        // output stream's IOException.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // Both streams close even on failure, and an existing file at destPath is overwritten.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
