/*
 * Shrinks an image on a background thread: it decodes at a power-of-two sample size and writes a
 * JPEG to the cache directory, then reports the file on the main thread. If decoding or writing
 * fails, the listener gets the source file instead, so it receives a file either way.
 */
package com.drarilin.publiclib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩：长边不超过约 1280px，JPEG 质量 80，写入缓存目录；后台压缩，主线程回调。
 */
public class ImageCompressUtils {
    /**
     * Limit for the longer side after sampling. Because sampling halves in steps, a larger source
     * ends up between about 640 and 1280 px.
     */
    private static final int MAX_SIZE = 1280;

    public interface OnCompressSuccessListener {
        void onSuccess(File file);
    }

    /**
     * @param deleteSource 压缩成功后删除源文件（拍照所得）
     */
    public static void compressImage(Context context, final File source, final OnCompressSuccessListener listener, final boolean deleteSource) {
        // Read on the caller's thread before the worker starts.
        final File cacheDir = context.getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File result = compress(source, cacheDir);
                if (result == null) {
                    result = source;//无法压缩时上传原图
                } else if (deleteSource) {
                    source.delete();
                }
                final File file = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(file);
                    }
                });
            }
        }).start();
    }

    private static File compress(File source, File dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample until the longer side fits, e.g. 4000 x 3000 tries 2 (2000) then 4
        // (1000), giving 1000 x 750. If the bounds decode fails, the sizes are -1 and the sample
        // stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // Null means the file could not be decoded, and the caller falls back to the source.
        if (bitmap == null) {
            return null;
        }
        try {
            // Each call creates a new uniquely named file in the cache directory.
            File target = File.createTempFile("compress_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Recycled on both paths, after the stream has been closed.
            bitmap.recycle();
        }
    }
}
