package com.garnozo.berwaledeen.Tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.garnozo.berwaledeen.BerTools.Keys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers: downloading one, and getting the user's photo from the camera or the gallery.
 * A camera photo is saved as fileName in the public Pictures folder; the activity gets the result
 * with the request code given and turns it into a Uri and a path with closeImageIntent and
 * UriToPath.
 */
public class Images {
    private static final int MAX_SIDE = 1024;

    /** The picture a GET of url gives; throws when there is none. */
    public Bitmap HTTP_Request_Image(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) throw new IOException("not a picture: " + url);
            return bitmap;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Asks camera or gallery. Missing permissions are asked for first, with the request codes
     * Keys.ACTION_REQUEST_CAMERA (camera and storage, both together) and
     * Keys.ACTION_REQUEST_GALLERY (storage); the activity goes on from onRequestPermissionsResult.
     */
    public void getImageSource(final Activity activity, final int requestCode, final String fileName) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"الكاميرا", "معرض الصور"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (!granted(activity, Manifest.permission.CAMERA) || !granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);
                            else
                                takePhotoByCamera(activity, requestCode, fileName);
                        } else {
                            if (!granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_GALLERY);
                            else
                                selectGalleryImage(activity, requestCode);
                        }
                    }
                })
                .show();
    }

    public void takePhotoByCamera(Activity activity, int requestCode, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile(fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    public void selectGalleryImage(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /** The picked picture's Uri, or for a camera photo (no data Uri) the file it was saved to. */
    public Uri closeImageIntent(Activity activity, Intent data, String fileName) {
        if (data != null && data.getData() != null) return data.getData();
        return Uri.fromFile(photoFile(fileName));
    }

    /** A readable file path for the picture; one without a path of its own is copied to the cache folder. */
    public String UriToPath(Activity activity, Uri uri, Intent data) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        try {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (path != null && new File(path).canRead()) return path;
        File copy = new File(activity.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy.getAbsolutePath();
    }

    /** The picture, sampled down to at most about MAX_SIDE a side and turned upright as its EXIF says. */
    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_SIDE || options.outHeight / (options.inSampleSize * 2) >= MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) throw new IOException("not a picture: " + uri);

        int degrees = rotation(context, uri);
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) bitmap.recycle();
        return upright;
    }

    private int rotation(Context context, Uri uri) {
        try {
            if ("file".equals(uri.getScheme())) {
                switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                    default: return 0;
                }
            }
            // the media store keeps the orientation of its pictures
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            int degrees = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) degrees = cursor.getInt(0);
                cursor.close();
            }
            return degrees;
        } catch (Exception e) {
            return 0;
        }
    }

    private static File photoFile(String fileName) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return new File(folder, fileName);
    }

    private static boolean granted(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
