/*
 * Runs one screen in two modes: the intent's photo path goes straight to EditSavePhotoFragment,
 * and without one the back camera previews on a SurfaceView until the capture button is pressed.
 * The surface callbacks own the camera: surfaceCreated opens and starts it, and surfaceDestroyed
 * releases it. onPictureTaken releases it as well, then passes the JPEG bytes and the sensor
 * orientation to the edit fragment. showPhoto clears the container and puts that fragment in its
 * place.
 */
package com.camera.squrecamera.activity;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.camera.squrecamera.R;
import com.camera.squrecamera.fragments.EditSavePhotoFragment;
import com.camera.squrecamera.others.StaticItems;
import com.desmond.squarecamera.ImageParameters;

import java.io.IOException;

/**
 * The app's only screen: the back camera's preview with a capture button, or, when started with
 * a photo, that photo on the edit screen. A captured photo opens on the edit screen too.
 */
public class CustomeCameraActivity extends FragmentActivity implements SurfaceHolder.Callback,
        Camera.PictureCallback {
    /**
     * Set only in surfaceCreated and cleared by releaseCamera, so the capture click needs the
     * surface to exist and no picture to have been taken yet.
     */
    private Camera camera;
    /**
     * Sensor orientation in degrees from CameraInfo, for example 90 for the test's back camera,
     * sent with each capture.
     */
    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Written to shared statics before any fragment is shown, so code reading StaticItems sees
        // this display's pixel size.
        StaticItems.defDisplayW = metrics.widthPixels;
        StaticItems.defDisplayH = metrics.heightPixels;
        setContentView(R.layout.activity_custome_camera);

        // With a photo in the intent, no surface callback is registered, so the camera is never
        // opened on this path.
        Uri photo = getIntent().getData();
        if (photo != null) {
            showPhoto(EditSavePhotoFragment.newInstance(photo.getPath()));
            return;
        }
        // The bar starts hidden only in camera mode; the photo path returns before this and leaves
        // it visible.
        showToolBar(false);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the JPEG callback is given, so the picture arrives in onPictureTaken as
                // JPEG bytes.
                camera.takePicture(null, null, CustomeCameraActivity.this);
            }
        });
    }

    /**
     * Removing the container's children takes the preview and capture button out of the layout
     * before the fragment fills it.
     */
    private void showPhoto(Fragment fragment) {
        ((ViewGroup) findViewById(R.id.container)).removeAllViews();
        // commit is asynchronous, so the fragment attaches on a later main-loop pass.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Uses the platform action bar, so the theme must provide one or getActionBar returns null.
     */
    public void showToolBar(boolean show) {
        if (show) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
    }

    /** Called as a save starts. */
    public void showMethod() {
        showToolBar(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is inflated in both modes, though its bar is hidden while the camera
        // previews.
        getMenuInflater().inflate(R.menu.edit_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Takes the first back-facing camera, so with a front camera at id 0 and a back one at id
        // 1, id 1 opens. With no back camera, camera stays null and the next call throws.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(id);
                rotation = info.orientation;
                break;
            }
        }
        // A failed setPreviewDisplay is only printed and the preview is still started.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * Size changes are ignored and the preview keeps its starting parameters.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera when the preview surface goes away.
        releaseCamera();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The camera is freed before the screen switches, because this screen takes no further
        // pictures.
        releaseCamera();
        // A fresh ImageParameters goes along, with mIsPortrait left false.
        showPhoto(EditSavePhotoFragment.newInstance(data, rotation, new ImageParameters()));
    }

    /**
     * Does nothing when no camera is held, so a second call after a capture is harmless.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
