/*
 * Static helpers whose only shared state is imagePath, which other code sets once a save is
 * scanned. getScaledBitmap decodes in two passes, reading the bounds first and then sampling down,
 * and fits the result to a box. The others capture a view to a bitmap, check external storage and
 * open a share chooser.
 */
package com.camera.squrecamera.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Helpers for loading, capturing, saving and sharing pictures.
 */
public class Util {

    /** The path of the last saved picture, set once it has been scanned. */
    public static String imagePath;

    /**
     * Decodes the picture at path, sampled down no further than the size it is shown at, and
     * scales it to fit within w x h, keeping its proportions.
     */
    public static Bitmap getScaledBitmap(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would still leave either side at least w
        // or h. Example: a 640 x 480 file with w 320 and h 470 stops at 2, decoding 320 x 240, and
        // the scale is then min(1, 1.96) = 1.
        while (options.outWidth / (options.inSampleSize * 2) >= w
                || options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // scale can exceed 1, so a small picture is enlarged to fill the box. If the file can't be
        // decoded, bitmap is null and this throws.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** Draws the view into a new bitmap of the view's size. */
    public static Bitmap takeShot(View v) {
        // A view not yet laid out has zero width or height, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isStorageAvailable(Context context) {
        // True only for a mounted, writable state; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Opens a chooser to share the picture in file. */
    public static void shareImage(File file, Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // A file Uri, so the receiving app gets the raw path.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(share, "Share Image"));
    }
}
