/*
 * Downloads a picture in the background and shows it as a circular drawable, hiding the progress
 * bar when done. doInBackground reads only the first PbAndImage passed to execute and takes the
 * URL from the image view's tag. It stores both views in fields that onPostExecute then uses on
 * the UI thread. The picture is scaled to the Width and Height given to the constructor, and
 * CircleDrawable applies the optional border.
 */
package com.garnozo.berwaledeen.WebServiceHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.CircleDrawable;
import com.garnozo.berwaledeen.Tools.Images;

public class DownloadImageTask extends AsyncTask<CustomClasses.PbAndImage, Void, CircleDrawable> {

	Images images = new Images();
	Context context;
	ImageView imageView = null;
	ProgressBar pb = null;
	int Width = 50;
	int Height = 50;
	boolean HasBorder = false;
	int BorderColor = 0;

	public DownloadImageTask(Context rcontext, int rWidth, int rHeight,boolean rHasBorder, int rBorderColor) {
		context = rcontext;
		Width = rWidth;
		Height = rHeight;
		HasBorder = rHasBorder;
		BorderColor = rBorderColor;
	}

	@Override
	protected CircleDrawable doInBackground(CustomClasses.PbAndImage...  pb_and_images) {
		imageView = pb_and_images[0].img;
		pb = pb_and_images[0].pb;
		return getBitmapDownloaded(imageView.getTag().toString());
	}

	@Override
	protected void onPostExecute(CircleDrawable result) {

		imageView.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		// View.setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackground(result);
		} else {
			imageView.setBackgroundDrawable(result);
		}

	}

	// Falls back to the default user image when the download fails
	private CircleDrawable getBitmapDownloaded(String url)
	{
		CircleDrawable Image;
		try {
			// Any exception thrown while downloading or scaling lands in the catch. The fallback
			// picture is then built with the same size and border settings.
			Image = new CircleDrawable(context,Bitmap.createScaledBitmap(images.HTTP_Request_Image(url), Width, Height, false),HasBorder,BorderColor);
		} catch (Exception e) {
			Image = new CircleDrawable(context,Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user), Width, Height, false),HasBorder,BorderColor);
		}
		return Image;
	}

}
