/*
 * Stand-in for the square camera library's ImageUtility, which no registry here serves: a small
 * replacement written from the app's call, decoding the camera's picture for the screen.
 */
package com.desmond.squarecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageUtility {

    /** Decodes JPEG bytes, halving the size while the picture stays larger than the screen. */
    public static Bitmap decodeSampledBitmapFromByte(Context context, byte[] bitmapBytes) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int screenSide = Math.max(screen.widthPixels, screen.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= screenSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
    }
}
