/*
 * Decodes an image file packaged on the class path into a Bitmap, reading it through ImageUtil's
 * class loader rather than Android resources, and turns any read failure into null.
 */
package com.mobvista.sdk.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Decodes an image shipped on the class path, such as "/mvsdk/res/drawable/x.png", as a
     * resource would be; null when it is missing or not an image.
     */
    public static Bitmap decodeFileLikeResource(Context context, String path) {
        // try-with-resources closes the stream even when decoding throws; if the bitmap is decoded
        // but closing fails, the catch below still returns null.
        try (InputStream in = ImageUtil.class.getResourceAsStream(path)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
