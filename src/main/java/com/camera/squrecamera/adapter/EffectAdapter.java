/*
 * Supplies a horizontal strip of filter previews: each position shows a thumbnail, a name and a
 * colored label, and tapping it hands the matching GPUImage filter, its name and its position to a
 * GalleryListener. The constructor builds all filters up front, from lookup-table bitmaps and from
 * tone-curve raw resources. Each filter is then created once for the life of the adapter and
 * reused on every tap. Four arrays are read by the same index, so they must stay in step.
 */
package com.camera.squrecamera.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.squrecamera.R;
import com.camera.squrecamera.others.GalleryListener;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
	/**
	 * Thumbnail per position. getItemCount uses this array's length, so filterName, color and
	 * filterCollection must hold at least as many entries, in the same order.
	 */
	private int[] thumb = new int[]{R.drawable.thumb1, R.drawable.thumb2,
			R.drawable.thumb3, R.drawable.thumb4, R.drawable.thumb5, R.drawable.thumb6,
			R.drawable.thumb7, R.drawable.thumb8, R.drawable.thumb9, R.drawable.thumb10,
			R.drawable.thumb11, R.drawable.thumb12, R.drawable.thumb13, R.drawable.thumb14,
			R.drawable.thumb15, R.drawable.thumb16, R.drawable.thumb17, R.drawable.thumb18,
			R.drawable.thumb19, R.drawable.thumb20, R.drawable.thumb21};


    /**
     * Public so the host can read a name without a tap, as EditSavePhotoFragment does for position
     * 0.
     */
    public String[] filterName = new String[]{"ForEever", "Delicacy", "Liberty",
			"Hope", "Crystal", "Spinel", "Peace", "Cookie", "Gum", "NoPimple",
			"Milk", "Alice", "Ruby", "Yesterday", "Tomorrow", "Today", "Yeah",
			"Rock", "Tear", "Sky", "SunSet"};

    /**
     * Label background per position, parsed by Color.parseColor in onBindViewHolder. Each entry
     * must be a form that method accepts, or binding throws.
     */
    private String[] color = new String[]{"#eea4b0", "#f3ddc6",
			"#e7a28c", "#d9d1c3", "#b39e9b", "#d0d197", "#ebe8e0", "#e0b389",
			"#f8e6d6", "#989898", "#e1a688", "#f6ccaa", "#f1aebe", "#e3c9a9",
			"#e3e5d7", "#504c45", "#c1a3c6", "#a7b0c6", "#c7a9ab", "#d1cab5",
			"#d1cab5" };

	/**
	 * Receives every tap; it is never checked for null here.
	 */
	private GalleryListener galleryListener;
	private Context mContext;



	/**
	 * Filters in display order, filled once in the constructor; index i pairs with thumb[i],
	 * filterName[i] and color[i].
	 */
	public GPUImageFilter[] filterCollection;

	public EffectAdapter(Context context, GalleryListener displayer) {
		this.galleryListener= displayer;
		this.mContext= context;

		// lookup table filters
		GPUImageLookupFilter filterB1= new GPUImageLookupFilter();
		// Each lookup filter remaps colours through a lookup-table image decoded from a drawable
		// resource.
		filterB1.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));

		GPUImageLookupFilter filterB2= new GPUImageLookupFilter();
		filterB2.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_abao));

		GPUImageLookupFilter filterB3= new GPUImageLookupFilter();
		filterB3.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatuka));

		GPUImageLookupFilter filterB5= new GPUImageLookupFilter();
		filterB5.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_beauty1));

		GPUImageLookupFilter filterB6= new GPUImageLookupFilter();
		filterB6.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_brannan));

		GPUImageLookupFilter filterB7= new GPUImageLookupFilter();
		filterB7.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_classiclomo));

		GPUImageLookupFilter filterB8= new GPUImageLookupFilter();
		filterB8.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_coffe));

		GPUImageLookupFilter filterB9= new GPUImageLookupFilter();
		filterB9.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_earlybird));

		GPUImageLookupFilter filterB10= new GPUImageLookupFilter();
		filterB10.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_foliage));

		GPUImageLookupFilter filterB11= new GPUImageLookupFilter();
		filterB11.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_gotham));

		GPUImageLookupFilter filterB12= new GPUImageLookupFilter();
		filterB12.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_hefe));

		GPUImageLookupFilter filterB14= new GPUImageLookupFilter();
		filterB14.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_lord_kelvin));

		GPUImageLookupFilter filterB15= new GPUImageLookupFilter();
		filterB15.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_nashville));

		GPUImageLookupFilter filterB16= new GPUImageLookupFilter();
		filterB16.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_rixi));

		GPUImageLookupFilter filterB17= new GPUImageLookupFilter();
		filterB17.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_satur));

		GPUImageLookupFilter filterB18= new GPUImageLookupFilter();
		filterB18.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_waldon));




		// tone curve filters
		GPUImageToneCurveFilter filterV1 = new GPUImageToneCurveFilter();
		// Tone-curve filters read their curves from raw resource streams; the one variable is
		// reused for each stream.
		InputStream is = context.getResources().openRawResource(R.raw.filter39);
		filterV1.setFromCurveFileInputStream(is);

		GPUImageToneCurveFilter filterV2 = new GPUImageToneCurveFilter();
		is = context.getResources().openRawResource(R.raw.filter36);
		filterV2.setFromCurveFileInputStream(is);

		GPUImageToneCurveFilter filterV3 = new GPUImageToneCurveFilter();
		is = context.getResources().openRawResource(R.raw.filter27);
		filterV3.setFromCurveFileInputStream(is);

		GPUImageToneCurveFilter filterV4= new GPUImageToneCurveFilter();
		is = context.getResources().openRawResource(R.raw.filter15);
		filterV4.setFromCurveFileInputStream(is);

		GPUImageToneCurveFilter filterV5= new GPUImageToneCurveFilter();
		is = context.getResources().openRawResource(R.raw.filter12);
		filterV5.setFromCurveFileInputStream(is);


		// This order, not the variable numbers, decides what each position applies. Position 0
		// gets filterB5 (lookup_beauty1), shown as ForEever, followed by the other lookups. The
		// five tone curves fill positions 16 to 20.
		filterCollection = new GPUImageFilter[]{ filterB5,filterB1, filterB2,filterB3, filterB6, filterB7, filterB8,
				filterB9,filterB10,filterB11,filterB12,filterB14,filterB15,filterB16, filterB17,filterB18,
				filterV1, filterV2,filterV3, filterV4, filterV5 };
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.effect_image, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// The thumbnail is set as the view background, not as its image source.
		holder.image.setBackgroundResource(thumb[position]);
		holder.filterName.setText(filterName[position]);
		holder.filterName.setBackgroundColor(Color.parseColor(color[position]));

			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read from the holder at click time rather than captured at
					// bind time, so the tap reports where the row sits now.
					galleryListener.switchFilterTo(filterCollection[holder.getAdapterPosition()], filterName[holder.getAdapterPosition()], holder.getAdapterPosition());
				}
			});




	}

	@Override
	public int getItemCount() {
		return thumb.length;
	}



	/**
	 * Caches the thumbnail and label views of one row inflated from R.layout.effect_image.
	 */
	class ViewHolder extends RecyclerView.ViewHolder{
		ImageView image;
		TextView filterName;
		ViewHolder(View v) {
			super(v);
			image = v.findViewById(R.id.imageView1);
			filterName =  v.findViewById(R.id.filterName);
		}
	}
}
