/*
 * Stand-in for the media scanner under Robolectric, whose own never calls back: each path is
 * reported to the listener at once as scanned, with the file's Uri. Registered in
 * src/test/resources/robolectric.properties.
 */
package com.camera.squrecamera.shadows;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            // A null callback throws here, unlike MediaScannerConnection.scanFile, which accepts
            // null; mimeTypes is ignored.
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
