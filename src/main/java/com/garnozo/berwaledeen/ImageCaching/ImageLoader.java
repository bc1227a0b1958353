package com.garnozo.berwaledeen.ImageCaching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;
import android.view.View;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.CircleDrawable;
import com.garnozo.berwaledeen.WebServiceHandler.DownloadImageTask;

/**
 * Shows the picture at an ImageView's tag URL as a circle of width x height, in the ImageView's
 * background, then shows the view and hides its progress bar (which may be null). The download is
 * DownloadImageTask's work; the pictures it loads are kept here in memory, by URL and size, for
 * as long as the process lives. The default picture it falls back on is not kept, so a failed
 * download is tried again the next time.
 */
public class ImageLoader {
    private static final LruCache<String, Bitmap> loaded = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private final Context context;
    private final int width, height;
    private final boolean hasBorder;
    private final int borderColor;

    public ImageLoader(Context context, int width, int height, boolean hasBorder, int borderColor) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.hasBorder = hasBorder;
        this.borderColor = borderColor;
    }

    public void displayImage(final CustomClasses.PbAndImage pbAndImage) {
        if (pbAndImage.img.getTag() == null) pbAndImage.img.setTag("");
        final String key = pbAndImage.img.getTag() + " " + width + "x" + height;
        Bitmap bitmap = loaded.get(key);
        if (bitmap != null) {
            show(pbAndImage, new CircleDrawable(context, bitmap, hasBorder, borderColor));
            return;
        }
        new DownloadImageTask(context, width, height, hasBorder, borderColor) {
            @Override
            protected CircleDrawable doInBackground(CustomClasses.PbAndImage... items) {
                CircleDrawable image = super.doInBackground(items);
                Bitmap fallback = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user), width, height, false);
                if (!image.getBitmap().sameAs(fallback)) loaded.put(key, image.getBitmap());
                return image;
            }

            @Override
            protected void onPostExecute(CircleDrawable image) {
                show(pbAndImage, image);
            }
        }.execute(pbAndImage);
    }

    private static void show(CustomClasses.PbAndImage pbAndImage, CircleDrawable image) {
        pbAndImage.img.setVisibility(View.VISIBLE);
        if (pbAndImage.pb != null) pbAndImage.pb.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) pbAndImage.img.setBackground(image);
        else pbAndImage.img.setBackgroundDrawable(image);
    }
}
