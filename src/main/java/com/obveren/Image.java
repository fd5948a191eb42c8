/*
 * Decodes a drawable named at run time on a background thread, scales it, and shows it in the
 * given ImageView only if decoding succeeded.
 */
package com.obveren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

public class Image extends AsyncTask<String, Integer, Boolean> {
	
	private Bitmap bmp;
	private ImageView image;
	private Integer sWidth;
	private Context context;
	private String packageName;
	
	public Image(Context ctx, String pckNme, ImageView img, Integer width) {
		image = img;
		sWidth = width;
		context = ctx;
		packageName = pckNme;
	}

	@Override
	protected Boolean doInBackground(String... array) {
		try {
			// The height is 22% of the width, rounded, so a width of 500 gives 110 pixels.
			bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(array[0] , "drawable", packageName)), sWidth , (int)Math.round(sWidth * 0.22), true);
			return true;
		} catch (java.lang.OutOfMemoryError oome) {
			// After running out of memory, no bitmap is set and the view keeps its old image.
			System.gc();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) image.setImageBitmap(bmp);
	}

}
