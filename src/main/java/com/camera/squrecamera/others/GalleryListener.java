package com.camera.squrecamera.others;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Callback for switching the active image filter.
 *
 */

public interface GalleryListener {

    /**
     * Delivers the filter object together with its name and numeric id.
     */
    public void switchFilterTo(GPUImageFilter filter, String filterName, int filterId);

}
