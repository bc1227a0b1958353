/*
 * Paints a bitmap through a shader confined to a circle. The constructor prepares the fill paint
 * and, when asked, a stroke paint for the ring. onBoundsChange fits the shader's matrix to the new
 * bounds, so bounds must be set before draw; until then the shader draws the bitmap unscaled from
 * the origin.
 */
package com.garnozo.berwaledeen.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle filling the middle of its bounds (cropped to a square around the
 * bitmap's centre), with a ring of the given colour resource round it when hasBorder is true.
 */
public class CircleDrawable extends Drawable {
    private static final float BORDER_DP = 2;

    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean hasBorder;
    private final float borderWidth;
    private final Matrix matrix = new Matrix();

    public CircleDrawable(Context context, Bitmap bitmap, boolean hasBorder, int borderColorRes) {
        this.bitmap = bitmap;
        this.hasBorder = hasBorder;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // Ring width in pixels is 2 dp times the screen density, so density 3 gives 6 px; it is 0
        // without a border, which lets draw use the full radius.
        borderWidth = hasBorder ? BORDER_DP * context.getResources().getDisplayMetrics().density : 0;
        if (hasBorder) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(context.getResources().getColor(borderColorRes));
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // scale the bitmap's shorter side to the circle's diameter and centre it
        float diameter = Math.min(bounds.width(), bounds.height());
        // The shorter bitmap side fills the diameter and the circle crops the longer side; for
        // example, 100x80 bounds and a 200x400 bitmap give diameter 80 and scale 0.4, so the
        // bitmap is drawn at 80x160 and centred on the bounds.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2, bounds.exactCenterY() - bitmap.getHeight() * scale / 2);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // The radius shrinks by half the ring width so the stroke, centred on the same circle,
        // stays inside the bounds: radius 40 and width 6 give 37, with the stroke spanning 34 to
        // 40.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - borderWidth / 2, paint);
        if (hasBorder)
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - borderWidth / 2, borderPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is set on the image paint only, so the ring keeps its colour.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
