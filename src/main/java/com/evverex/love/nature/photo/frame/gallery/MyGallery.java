/*
 * Lists the photos in the app's LoveNaturePhotos folder and shows them as thumbnails in a grid
 * beneath a banner ad. onCreate starts MyGalleryAsy, whose background step runs readImage to fill
 * imageFileList and the photo list in folder order. onPostExecute then attaches ImageAdapter,
 * which takes each cell's bitmap through cacheImage. Tapping a cell hands that file's name to
 * ImageDetail and finishes this activity, so the folder is read again each time the gallery is
 * reopened.
 */
package com.evverex.love.nature.photo.frame.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evverex.love.nature.photo.frame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyGallery extends Activity{

	private GridView gridView;

	private ImageAdapter imageAdapter;
	private String newFolder = "/LoveNaturePhotos/";
	private String extStorageDirectory = "";
	/**
	 * File names as File.list returns them; a tap on grid position i opens imageFileList[i].
	 */
	private String[] imageFileList;
	private String _location;

	/**
	 * Thumbnails in folder order; the adapter's count is this list's size.
	 */
	private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
	/**
	 * Filled lazily by cacheImage and keyed by grid position; it is cleared entirely on
	 * OutOfMemoryError.
	 */
	private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bg_category);
		LinearLayout layout = (LinearLayout)findViewById(R.id.adlayout);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		// AdView needs its size and unit id set before loadAd is called, so both come first.
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		gridView = (GridView) findViewById(R.id.gridView);
		
		 extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {

				// The gallery closes before the detail screen opens, and ImageDetail starts it
				// again on back or delete.
				finish();
				Intent myIntent = new Intent(MyGallery.this, ImageDetail.class);
				myIntent.putExtra("ImgUrl", imageFileList[i]);
				startActivity(myIntent);

			}
		});

		// Loading runs off the UI thread, and the grid has no adapter until onPostExecute sets
		// one.
		new MyGalleryAsy().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Load every image in the app's photo folder
	private void readImage() {
		try{
			// Same storage rule as ImageDetail, so each name in imageFileList resolves to the same
			// file there.
			if(isSdPresent()){
				_location=extStorageDirectory+newFolder;  
			}else{
				_location=getFilesDir()+newFolder;  
			}    
			File f = new File(_location);
			// A missing folder leaves imageFileList null and photo empty, so no adapter is ever
			// set.
			if (f.isDirectory()) {
				// File.list guarantees no order, and the grid shows the files in whatever order it
				// returns.
				imageFileList = f.list();
				if (imageFileList != null) {
					// Each photo is decoded straight at thumbnail size, a sixth of the photo's, so no
					// full-size bitmap stays in memory: a 1200x900 photo gives a 200x150 thumbnail.
					BitmapFactory.Options sixth = new BitmapFactory.Options();
					sixth.inSampleSize = 6;
					for (int i = 0; i < imageFileList.length; i++) {
						try {
							// A file that is not an image adds null, which keeps cell i on file i.
							photo.add(BitmapFactory.decodeFile(_location
									+ imageFileList[i].trim(), sixth));
						} catch (Exception e) {
						}
					}
				}
			}
		}catch(Exception e){

		}
	}

	public static boolean isSdPresent()
	{

		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	// Thumbnail for a grid cell, cached by position
	private Bitmap cacheImage(Integer position) {

		Bitmap captureBitmap = null;
		try {

			// The cache is keyed by grid position, so each thumbnail is reused as cells scroll back
			// into view.
			if (cache.containsKey(position)) {
				captureBitmap = cache.get(position);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// readImage decoded it at thumbnail size already; null leaves the cell empty.
				captureBitmap = photo.get(position);
				cache.put(position, captureBitmap);
			}
		} catch (OutOfMemoryError e) {
			// Every cached entry is dropped; the bitmap returned is whatever was fetched before
			// the error, possibly null.
			cache.clear();
		}

		return captureBitmap;
	}

	// Loads the images in the background behind a progress dialog
	public class MyGalleryAsy extends  AsyncTask<Void, Void, Void> {
		Bitmap mBitmap;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The indeterminate dialog is shown on the UI thread before doInBackground starts.
			dialog = ProgressDialog.show(MyGallery.this, "",
					"Loading ...", true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// No adapter exists yet while readImage fills photo and imageFileList, so the grid
			// reads neither list during loading.
			readImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			dialog.dismiss();

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Cells are a third of the screen width tall: a 1080-pixel-wide screen gives 360-pixel
			// cells.
			int cellHeight = metrics.widthPixels / 3;

			// An empty folder leaves the grid without an adapter, so nothing shows and no cell can
			// be tapped.
			if (photo.size() > 0) {
				imageAdapter = new ImageAdapter(MyGallery.this, cellHeight);
				gridView.setAdapter(imageAdapter);
			}
		}
	}

	public class ImageAdapter extends BaseAdapter {

		private Context context;
		private int cellHeight;
		private LayoutInflater layoutInflater;

		/**
		 * This constructor leaves cellHeight at 0.
		 */
		public ImageAdapter(Context context) {
			this.context = context;
		}

		public ImageAdapter(Context context, int cellHeight) {
			this.context = context;
			this.cellHeight = cellHeight;
		}

		@Override
		public int getCount() {
			// The count follows photo, so null entries for undecodable files still get cells.
			return photo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each call inflates a fresh row and does not reuse the recycled view, so every cell
			// that appears builds new views while its bitmap comes from cacheImage.
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = layoutInflater.inflate(R.layout.galleryadapter,
					null);
			RelativeLayout galleryLayout = (RelativeLayout) itemView
					.findViewById(R.id.galleryLayout);

			ImageView imageView = new ImageView(this.context);
			galleryLayout.addView(imageView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The row and its image get the same cellHeight, and FIT_XY stretches the thumbnail to
			// the cell's width and height.
			galleryLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
			imageView.setImageBitmap(cacheImage(position));

			return itemView;
		}

		public void updateItemList(ArrayList<Bitmap> updatedArray) {
			// Replaces the list the adapter counts and draws from, then asks the grid to redraw.
			photo = updatedArray;
			notifyDataSetChanged();
		}
	}


}
