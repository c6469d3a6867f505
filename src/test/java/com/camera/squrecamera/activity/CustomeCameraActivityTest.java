/*
 * Robolectric tests that drive both entries of the activity. startCamera registers shadow cameras
 * and fires the surface callbacks by hand. openPhoto writes a 640 x 480 PNG and starts the
 * activity with its file Uri. Most checks read the Bitmap an ImageView holds and compare it by
 * identity to tell whether something re-rendered it, which relies on the GPUImage shadow always
 * returning a new copy. Saving relies on the media scanner shadow calling back at once.
 */
package com.camera.squrecamera.activity;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.squrecamera.R;
import com.camera.squrecamera.fragments.EditSavePhotoFragment;
import com.camera.squrecamera.others.StaticItems;
import com.camera.squrecamera.others.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomeCameraActivityTest {

    /**
     * Makes Camera.getNumberOfCameras and getCameraInfo report this camera; it must be added
     * before surfaceCreated runs.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the camera screen, the front camera first and the back one second. */
    private static CustomeCameraActivity startCamera() {
        // The front camera comes first so the tests prove the loop skips it. The back camera's 90
        // is the rotation the capture test expects.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CustomeCameraActivity activity = Robolectric.buildActivity(CustomeCameraActivity.class)
                .setup().get();
        // Robolectric creates no real surface, so the holder's registered callbacks, the activity
        // among them, are called here to open the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** Opens a 640 x 480 picture file, as another app hands a photo over. */
    private static CustomeCameraActivity startWithPhoto() throws Exception {
        return openPhoto().get();
    }

    private static ActivityController<CustomeCameraActivity> openPhoto() throws Exception {
        // The same file name is reused, so two openPhoto calls in one test overwrite one file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Its size drives the scaling test: sampled by 2 down to 320 x 240 against the
            // 320-pixel display.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, so getData().getPath() in onCreate yields the file's path.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ActivityController<CustomeCameraActivity> controller = Robolectric.buildActivity(
                CustomeCameraActivity.class, intent).setup();
        // Runs the posted fragment commit so the edit screen exists before any checks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Throws if the ImageView holds no bitmap drawable.
     */
    private static Bitmap shown(CustomeCameraActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * row is a child index among the laid-out rows, not an adapter position.
     */
    private static void tapFilter(CustomeCameraActivity activity, int row) {
        RecyclerView gallery = activity.findViewById(R.id.effectGallery);
        gallery.getChildAt(row).findViewById(R.id.imageView1).performClick();
    }

    /**
     * Searches only the direct children of R.id.parent, so a label counts only while it is
     * attached there.
     */
    private static boolean labelShown(CustomeCameraActivity activity, String name) {
        ViewGroup parent = activity.findViewById(R.id.parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * listFiles gives null when the folder was never created.
     */
    private static File[] savedFiles() {
        return new File(Environment.getExternalStorageDirectory(), "Sweet Selfie").listFiles();
    }

    @Test
    public void startShowsTheBackCameraPreviewWithTheToolbarHidden() {
        CustomeCameraActivity activity = startCamera();

        // Robolectric's default display is 320 x 470 at mdpi, so these are its pixel sizes.
        assertEquals(320, StaticItems.defDisplayW);
        assertEquals(470, StaticItems.defDisplayH);
        assertFalse(activity.getActionBar().isShowing());
        // Opening id 0, the front camera, would fail this check.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview).getVisibility());
        assertEquals("Capture", ((TextView) activity.findViewById(R.id.capture)).getText());
    }

    @Test
    public void captureOpensTheEditScreenWithTheRotatedPhotoAndTheFilters() {
        CustomeCameraActivity activity = startCamera();

        // onPictureTaken has run by the time the click returns. executePendingTransactions
        // attaches the fragment now instead of on a later loop pass.
        activity.findViewById(R.id.capture).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        EditSavePhotoFragment fragment = (EditSavePhotoFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(90, fragment.getArguments().getInt(EditSavePhotoFragment.ROTATION_KEY));
        // showPhoto's removeAllViews took the preview out of the layout.
        assertNull(activity.findViewById(R.id.preview));
        assertNotNull(shown(activity, R.id.photo));
        assertNotNull(shown(activity, R.id.blurredView));
        assertEquals(21, ((RecyclerView) activity.findViewById(R.id.effectGallery)).getAdapter()
                .getItemCount());
        assertTrue(labelShown(activity, "ForEever"));
        // The bar is shown by queued main-loop work, so idling must come first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void aPhotoByPathIsScaledToTheDisplayWidth() throws Exception {
        CustomeCameraActivity activity = startWithPhoto();

        Bitmap photo = shown(activity, R.id.photo);
        // 640 x 480 fitted to the 320-pixel width keeps its 4:3 ratio.
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void aFilterTapFiltersThePhotoAndShowsItsNameForAMoment() throws Exception {
        CustomeCameraActivity activity = startWithPhoto();
        Bitmap before = shown(activity, R.id.photo);
        Bitmap background = shown(activity, R.id.blurredView);

        tapFilter(activity, 1);

        // A new Bitmap object means the photo was re-rendered, while the background keeps its
        // object.
        assertNotSame(before, shown(activity, R.id.photo));
        assertSame(background, shown(activity, R.id.blurredView));
        assertTrue(labelShown(activity, "Delicacy"));
        // 700 ms of fake time is long enough for the label to be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(labelShown(activity, "Delicacy"));

        // Destroys a second activity while its label's delayed removal is pending, then runs that
        // step.
        ActivityController<CustomeCameraActivity> left = openPhoto();
        tapFilter(left.get(), 1);
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void afterTheBackgroundTabAFilterTapFiltersTheBackgroundOnly() throws Exception {
        CustomeCameraActivity activity = startWithPhoto();
        TextView foreground = activity.findViewById(R.id.foreground);
        TextView backgroundTab = activity.findViewById(R.id.background);
        Bitmap photo = shown(activity, R.id.photo);
        Bitmap background = shown(activity, R.id.blurredView);

        // The background tab redirects filters, so row 2 re-renders only the blurred view.
        backgroundTab.performClick();
        tapFilter(activity, 2);

        assertSame(photo, shown(activity, R.id.photo));
        assertNotSame(background, shown(activity, R.id.blurredView));
        // The selected tab takes colorPrimaryDark and the other 0xff9a8984.
        int selected = activity.getResources().getColor(R.color.colorPrimaryDark);
        assertEquals(selected, backgroundTab.getCurrentTextColor());
        assertEquals(0xff9a8984, foreground.getCurrentTextColor());

        foreground.performClick();
        assertEquals(selected, foreground.getCurrentTextColor());
        assertEquals(0xff9a8984, backgroundTab.getCurrentTextColor());
    }

    @Test
    public void vintageTogglesTheVignetteOnTheForegroundOnly() throws Exception {
        CustomeCameraActivity activity = startWithPhoto();
        // Robolectric keeps the menu built by onCreateOptionsMenu, so its item can be selected
        // directly.
        MenuItem vintage = shadowOf(activity).getOptionsMenu().findItem(R.id.vintage);
        Bitmap photo = shown(activity, R.id.photo);

        // Two toggles bring the icon back to off; getCreatedFromResId names the drawable resource
        // the icon came from.
        activity.onMenuItemSelected(0, vintage);
        assertEquals(R.drawable.vintage_on, shadowOf(vintage.getIcon()).getCreatedFromResId());
        assertNotSame(photo, shown(activity, R.id.photo));
        activity.onMenuItemSelected(0, vintage);
        assertEquals(R.drawable.vintage_off, shadowOf(vintage.getIcon()).getCreatedFromResId());

        photo = shown(activity, R.id.photo);
        // With the background tab selected, vintage changes neither the icon nor the photo.
        activity.findViewById(R.id.background).performClick();
        activity.onMenuItemSelected(0, vintage);
        assertEquals(R.drawable.vintage_off, shadowOf(vintage.getIcon()).getCreatedFromResId());
        assertSame(photo, shown(activity, R.id.photo));
    }

    @Test
    public void saveWritesThePictureAndOpensSharingOnceUntilSomethingChanges() throws Exception {
        // Without a mounted state, save writes nothing, as the last test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomeCameraActivity activity = startWithPhoto();

        // The whole save, from the write to the scan and the chooser, finishes within this click.
        shadowOf(activity).clickMenuItem(R.id.save);

        File[] files = savedFiles();
        // The folder holds the picture and the .NOMEDIA file beside it.
        assertEquals(2, files.length);
        File picture = new File(Util.imagePath);
        assertTrue(new File(picture.getParentFile(), ".NOMEDIA").exists());
        assertTrue(picture.getName().matches("pic\\d{8}_\\d{6}\\.png"));
        // In the PNG signature, bytes 1 to 3 are the ASCII letters PNG.
        assertEquals("PNG", new String(Files.readAllBytes(picture.toPath()), 1, 3, US_ASCII));
        assertEquals("Image Saved In Progress Please wait.", ShadowToast.getTextOfLatestToast());
        // The chooser wraps the ACTION_SEND intent from Util.shareImage.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Saving again with nothing changed shows no toast and starts nothing.
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A filter tap counts as a change; idling one second lets its label step finish before the
        // next save.
        tapFilter(activity, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveWithoutStorageWritesNothing() throws Exception {
        CustomeCameraActivity activity = startWithPhoto();

        shadowOf(activity).clickMenuItem(R.id.save);

        // Storage isn't mounted, so the folder never exists.
        assertNull(savedFiles());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
