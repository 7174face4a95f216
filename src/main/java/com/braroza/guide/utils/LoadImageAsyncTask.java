package com.braroza.guide.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads an image from a URL off the UI thread, rounds and scales it to 60x60, and sets it on the
 * image view given (moved here from FloatView, which used it as a private class).
 */
public class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageView imageView;

    @Override
    protected void onPostExecute(Bitmap result) {
        if (imageView != null) {
            imageView.setImageBitmap(result);
        }
    }

    public void setImageView(ImageView image) {
        imageView = image;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = getImgByUrl(params[0]);
        return bitmap;
    }

    private Bitmap getImgByUrl(String str) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            URL url = new URL(str);
            URLConnection conn = url.openConnection();
            conn.connect();
            in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            // The decoded image is masked round first and then scaled to 60x60. Any failure
            // returns null.
            bitmap = zoomBitmap(getRoundedCornerBitmap(bitmap), 60, 60);
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 缩放bitmap
     * 
     * @param bitmap
     * @param w
     * @param h
     */
    public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The axes scale independently, so the aspect ratio is not kept. For example, 120x90
        // becomes 0.5 by about 0.667.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 生成圆角图片(四个角均为圆角)
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectDest = new RectF(rectSrc);
        // A radius of half the width turns a square source into a circle.
        final float roundPx = bitmap.getWidth() / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectDest, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was painted, and
        // everything else stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectSrc, rectSrc, paint);
        return output;
    }
}
