/*
 * Stand-in for the GPU under Robolectric, which has no OpenGL ES: the device reports OpenGL ES
 * 2.0, and rendering hands back a copy of the bitmap it was given. GPUImage's own filter set-up
 * still runs. Registered in src/test/resources/robolectric.properties.
 */
package com.camera.squrecamera.shadows;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // The GPUImage's filter is never applied here, unlike GPUImage, which renders through it.
        return bitmap.copy(bitmap.getConfig(), true);
    }
}
