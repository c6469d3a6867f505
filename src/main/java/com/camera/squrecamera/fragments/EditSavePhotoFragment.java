/*
 * Shows a captured or picked photo over a blurred copy of itself, lets the user try
 * EffectAdapter's filters on either layer, and writes the result as a PNG. The photo arrives
 * either as camera bytes plus a rotation or as a file path, chosen by the "from" argument. Either
 * way bmp ends up holding the unfiltered source, and every filter switch renders from it anew, so
 * filters never stack. switchFilterTo reads the foreground, background and vintage flags to decide
 * which view is redrawn. Saving screenshots both views, composes them and has the file scanned,
 * and the scan callback marks the state as saved.
 */
package com.camera.squrecamera.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.squrecamera.R;
import com.camera.squrecamera.activity.CustomeCameraActivity;
import com.camera.squrecamera.adapter.EffectAdapter;
import com.camera.squrecamera.others.GalleryListener;
import com.camera.squrecamera.others.StaticItems;
import com.camera.squrecamera.others.Util;
import com.desmond.squarecamera.ImageParameters;
import com.desmond.squarecamera.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class EditSavePhotoFragment extends Fragment implements GalleryListener,
View.OnClickListener {
	/** Image Byte Array Constant */
	public static final String BITMAP_KEY = "bitmap_byte_array";
	/** Image Rotation Constant */
	public static final String ROTATION_KEY = "rotation";
	/** Image Parameters Constant */
	public static final String IMAGE_INFO = "image_info";
	/** TAG for class name */
	public static final String TAG = EditSavePhotoFragment.class.getSimpleName();
	private RecyclerView gallery;
	private ImageView blurredView,photoImageView;
	private Bitmap bmp;
	private GPUImageFilterGroup filterGroup;
	private GPUImageFilter filter,bgFilter;
	private RelativeLayout parent;
	private  Typeface font;


	/**
	 * saved becomes true once a saved file has been scanned, and switchFilterTo resets it.
	 * foreground and background are set only through onClick, which leaves at most one of them
	 * true.
	 */
	private boolean saved=false,background=false ,foreground=true;
	private String  filterName="";
	private boolean vintage=false;

	/**
	 * @param bitmapByteArray
	 *            image data
	 * @param rotation
	 *            rotation to apply to the image, in degrees
	 * @return EditSavePhotoFragment
	 */


	public static Fragment newInstance(byte[] bitmapByteArray, int rotation,
			@NonNull ImageParameters parameters) {
		Fragment fragment = new EditSavePhotoFragment();
		Bundle args = new Bundle();
		args.putByteArray(BITMAP_KEY, bitmapByteArray);
		args.putInt(ROTATION_KEY, rotation);
		args.putParcelable(IMAGE_INFO, parameters);
		// "2" marks the camera path, which onViewCreated answers by decoding and rotating the
		// bytes.
		args.putString("from", "2");

		fragment.setArguments(args);
		return fragment;

	}
	public static Fragment newInstance(String path) {
		Fragment fragment = new EditSavePhotoFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		// "1" marks the file path, so onViewCreated loads a scaled bitmap from the file instead.
		args.putString("from", "1");
		fragment.setArguments(args);
		return fragment;

	}

	public EditSavePhotoFragment() {
		super();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Lets this fragment handle the vintage and save menu items in onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_edit_save_photo1, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        ((CustomeCameraActivity)getActivity()).showToolBar(true);
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open_regular.ttf");

		parent= view.findViewById(R.id.parent);

		 photoImageView = view.findViewById(R.id.photo);
		// Any value other than "2" falls to the file-path branch.
		if(getArguments().getString("from").equalsIgnoreCase("2")){
			int rotation = getArguments().getInt(ROTATION_KEY);
			byte[] data = getArguments().getByteArray(BITMAP_KEY);

			ImageParameters imageParameters = getArguments()
					.getParcelable(IMAGE_INFO);
			// Without image parameters the method returns here, before bmp, the blurred view, the
			// gallery or the first filter are set up.
			if (imageParameters == null) {
				return;
			}

			imageParameters.mIsPortrait =  getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;


			rotatePicture(rotation, data,photoImageView);

		}else{
			String path = getArguments().getString("path");
			  // Both bounds are StaticItems.defDisplayW. The view shows the scaled bitmap, while
			  // bmp keeps a Bitmap built from it as the filter source.
			  bmp = Util.getScaledBitmap(path, StaticItems.defDisplayW,
					StaticItems.defDisplayW);
			photoImageView.setImageBitmap(bmp);
			bmp = Bitmap.createBitmap(bmp);
		}
		blurredView = view.findViewById(R.id.blurredView);
		// The first background is blur only, since applybgFilter adds nothing else for a null
		// filter.
		blurredView.setImageBitmap(applybgFilter(bmp, null));

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) photoImageView
				.getLayoutParams();
		// The margin on every side is 10% of defDisplayW, e.g. 108 px for a width of 1080.
		// saveClick draws the photo at that same offset.
		param.setMargins(Math.round(StaticItems.defDisplayW * 0.1f),
				Math.round(StaticItems.defDisplayW * 0.1f),
				Math.round(StaticItems.defDisplayW * 0.1f),
				Math.round(StaticItems.defDisplayW * 0.1f));


		gallery = view.findViewById(R.id.effectGallery);
		gallery.setHasFixedSize(true);
		LinearLayoutManager layoutManager= new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		gallery.setLayoutManager(layoutManager);


		EffectAdapter adapter= new EffectAdapter(getActivity(),this);
		gallery.setAdapter(adapter);

		// Only these two views are routed to onClick, so after any click exactly one of foreground
		// and background is true.
		view.findViewById(R.id.background).setOnClickListener(this);

		view.findViewById(R.id.foreground).setOnClickListener(this);
		// Starts with filterCollection[0] while foreground is true and vintage false, so the photo
		// opens filtered and the first name flashes.
		switchFilterTo(adapter.filterCollection[0],adapter.filterName[0], 0);
	}

	/**
	 * @param rotation
	 *            the rotation to apply, in degrees
	 * @param data
	 *            the byte array to create the image
	 * @param photoImageView
	 *            the view that shows the result
	 */
	private void rotatePicture(int rotation, byte[] data,ImageView photoImageView) {
		Bitmap bitmap = ImageUtility.decodeSampledBitmapFromByte(getActivity(),
				data);

		// A rotation of 0 keeps the decoded bitmap. Otherwise a rotated copy is built and the
		// unrotated one is recycled right after. For example, 90 degrees turns a 600x800 bitmap
		// into 800x600.
		if (rotation != 0) {
			Bitmap oldBitmap = bitmap;

			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(),
					oldBitmap.getHeight(), matrix, false);

			oldBitmap.recycle();
		}
		photoImageView.setImageBitmap(bitmap);
		// bmp keeps the rotated image as the unfiltered source for later filter passes.
		bmp= Bitmap.createBitmap(bitmap);
	}




	/**
	 * Remembers the filter and name so the vintage toggle can render them again, and clears saved
	 * so the next save writes a new file. The position argument is not read.
	 */
	@Override
	public void switchFilterTo(GPUImageFilter filter,String filterName, int position) {
		 showFilterAnimation(filterName);
		this.filter= filter;
     this.filterName = filterName;
	     saved=false;
		 // A black vignette centred at (0.5, 0.5), with start 0.3 and end 0.75, added only in
		 // vintage mode.
		 GPUImageVignetteFilter vignetteFilter=new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
				new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);

			// A new group and GPUImage are made on every call; filterGroup stays in the field,
			// where saveClick reads it.
			filterGroup = new GPUImageFilterGroup();
			GPUImage image= new GPUImage(getActivity());



		// With foreground set, the filter (plus the vignette when vintage is on) is applied to bmp
		// and shown in photoImageView. With background set, bmp is blurred again with the filter
		// on top and shown in blurredView. If neither flag is set, no view changes.
		if(foreground) {
			if (vintage) {
				filterGroup.addFilter(filter);
				filterGroup.addFilter(vignetteFilter);
				image.setFilter(filterGroup);
			} else {
				filterGroup.addFilter(filter);
				image.setFilter(filterGroup);
			}
			photoImageView.setImageBitmap(image.getBitmapWithFilterApplied(bmp));
		}
		else if(background){
			blurredView.setImageBitmap(applybgFilter(bmp, filter));
		}


		// Frees the image held by this GPUImage once the bitmap has been read out.
		image.deleteImage();
	}

    /**
     * Flashes the filter name in the centre of the layout: a temporary TextView is added, animated
     * for 700 ms, then removed by a Handler after the same delay.
     */
    void showFilterAnimation(String filterName) {

		final TextView filterText = new TextView(getActivity());
		filterText.setTextSize(30);
		filterText.setPadding(10, 10, 10, 10);
		filterText.setTextColor(Color.WHITE);
		filterText.setTypeface(font);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.addView(filterText, param);
		filterText.setText(filterName);
		final Animation anim = createItemDisappearAnimation(
				700, true);
		filterText.setAnimation(anim);
		filterText.startAnimation(anim);



		// Captured in a local so the delayed removal still reaches the layout after onDestroyView
		// sets parent to null.
		final RelativeLayout labelParent = parent;
		Handler handler = new Handler();
		// The delay matches the animation length. Because fillAfter is false, the label would
		// return to full view if it were not removed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				filterText.clearAnimation();
				anim.cancel();
				labelParent.removeView(filterText);
			}
		}, 700);
	}

    /**
     * Scales about the view's centre from 2x down to normal size when isClicked is true, or down
     * to nothing when false, while alpha falls from 1 to 0. One decelerating interpolator is
     * shared by both parts.
     */
    private Animation createItemDisappearAnimation(long duration,
			boolean isClicked) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(new ScaleAnimation(2, isClicked ? 1 : 0, 2,
				isClicked ? 1 : 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(false);
		return animationSet;
	}
	/**
	 * A non-null filter is remembered in bgFilter.
	 */
	Bitmap applybgFilter(Bitmap bmp, GPUImageFilter filter) {

		// Blur runs first, so any filter works on the already blurred image.
		GPUImageFilterGroup bg = new GPUImageFilterGroup();
		GPUImageBoxBlurFilter blur= new GPUImageBoxBlurFilter(2f);
		bg.addFilter(blur);
		if (filter != null) {
			bgFilter= filter;
			bg.addFilter(bgFilter);

		}
		// Each call uses a new GPUImage and returns a new bitmap, leaving the passed bitmap
		// unchanged.
		GPUImage image = new GPUImage(getActivity());
		image.setImage(bmp);
		image.setFilter(bg);
		return image.getBitmapWithFilterApplied();
	}



	/**
	 * Skipped when saved is true, that is, when nothing has changed since the last completed
	 * save. The background is a screenshot of the blurred view, which already holds the blur and
	 * any background filter.
	 */
	public void saveClick() {
		((CustomeCameraActivity)getActivity()).showMethod();

		if(!saved) {
			GPUImage image = new GPUImage(getActivity());


			// Screenshots are composed rather than bmp, so the file holds what is on screen. The
			// background shot also serves as the canvas.
			Bitmap backgroundShot = Util.takeShot(blurredView);
			Bitmap photoShot = Util.takeShot(photoImageView);

			Canvas canvas = new Canvas(backgroundShot);
			image.setImage(photoShot);
			image.setFilter(filterGroup);
			// The offset equals the photo margin from onViewCreated, so the photo lands where it
			// appears on screen.
			canvas.drawBitmap(photoShot, Math.round(StaticItems.defDisplayW * 0.1f),
					Math.round(StaticItems.defDisplayW * 0.1f), null);

			// saved is not set here; it becomes true only in the media scan callback.
			saveImage(backgroundShot, getContext(), "Sweet Selfie");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.vintage:
			// Vintage acts only while the foreground is selected. It flips the flag and icon, then
			// renders the remembered filter again so the vignette appears or vanishes at once.
			if(foreground) {
				if (!vintage) {
					vintage = true;
					item.setIcon(R.drawable.vintage_on);

				} else {
					vintage = false;
					item.setIcon(R.drawable.vintage_off);

				}
				switchFilterTo(filter, filterName, 0);
			}

			break;

		case R.id.save:
			// save photo
            saveClick();

			break;

		default: {
			// Other items go to the superclass, whose result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Both flags are cleared first. The clicked view then sets its own flag, highlights itself
		// and greys the other button.
		background=false;
		foreground=false;
		 switch (v.getId()){
		 case R.id.background:
			 background= true;
			 ((TextView)v).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			 ((TextView)getView().findViewById(R.id.foreground)).setTextColor(0xff9a8984);
			 break;

		 case R.id.foreground:
			 foreground=true;
			 ((TextView)v).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			 ((TextView)getView().findViewById(R.id.background)).setTextColor(0xff9a8984);
			 break;
		 }

	}

	@Override
	public void onDestroyView() {
		// Drops the references to views, bitmaps and filters once the view is gone.
		gallery=null;
		bmp=null;
		blurredView=null;
		photoImageView =null;
		filterGroup =null;
		filter=null;
		bgFilter=null;
		parent=null;
		super.onDestroyView();
	}




	/**
	 * Returns false only when Util.isStorageAvailable says no; otherwise it returns true.
	 */
	boolean saveImage( Bitmap bitmap, Context context, String rootDir) {
		boolean status = false;

		if (Util.isStorageAvailable(context)) {


			String root = Environment.getExternalStorageDirectory().toString();
			File rootFile = new File(root, rootDir);
			// mkdirs is true only when the folder was just created, so the .NOMEDIA marker is made
			// on the first save into a new folder.
			if (rootFile.mkdirs()) {
				File nomediaFile = new File(rootFile, ".NOMEDIA");
				if (!nomediaFile.exists()) {
					try {
						nomediaFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			// Names join "pic" with a timestamp to the second, so two saves within one second map
			// to the same file.
			String fname = generateUniqueName("pic") + ".png";
			File imageFile = new File(rootFile, fname);
			status = true;

			try (FileOutputStream out = new FileOutputStream(imageFile)) {
				// PNG is lossless, so the quality value 90 has no effect.
				bitmap.compress(CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				Toast toast = Toast
						.makeText(context, "Image Saved In Progress Please wait.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				// Scanning runs asynchronously, which is why the toast asks the user to wait.
				galleryAddPic(imageFile, context);


			} catch (IOException e) {
				e.printStackTrace();
			}



		}
		return status;

	}


	/**
	 * Asks the media scanner to index the file. When the scan completes, the path goes to
	 * Util.imagePath, saved becomes true so a repeated save is skipped, and the file is passed to
	 * Util.shareImage.
	 */
	void galleryAddPic(File file, final Context context) {
		MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Util.imagePath=path;
						saved=true;
						Util.shareImage(new File(path), context);
					}
				});
	}

	/**
	 * Appends the current local time as yyyyMMdd_HHmmss to the given prefix.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String generateUniqueName(String filename) {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
	                          .format(new Date());
		return filename + timeStamp;
	}


}
