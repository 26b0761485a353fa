/*
 * View that draws the drawable named "unity_static_splash_1" stretched to a fixed 1920x1080 bitmap
 * at the top-left corner. The drawable id is looked up when the view is built. Decoding and
 * scaling happen once, in the first onLayout, and onDraw draws that bitmap. Both bitmaps are
 * recycled when the view is detached.
 */
package com.drararix.x3dgame.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class SplashView extends View {
    Bitmap bitmap;
    Bitmap display;
    private Paint mPaint;
    /**
     * Field initializers run after super(context), so getResources and getContext work here; the
     * id is 0 when no such drawable exists.
     */
    private int drawableId = this.getResources().getIdentifier("unity_static_splash_1", "drawable", this.getContext().getPackageName());

    public SplashView(Context context) {
        super(context);
        if (drawableId != 0) {
            // Asks for a fresh layout so that onLayout, which loads the bitmap, runs.
            forceLayout();
        }
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(8);
        mPaint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("gamebase", "onLayout()");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        }
        if (display == null) {
            Log.d("gamebase", "display is null -- w : " + bitmap.getWidth() + "  h : " + bitmap.getHeight());
            // The size is fixed whatever the view's size or aspect ratio.
            display = Bitmap.createScaledBitmap(bitmap, 1920, 1080, true);
            display.setDensity(getResources().getDisplayMetrics().densityDpi);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("gamebase", "onDraw()");
        canvas.drawBitmap(display, 0, 0, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null) {
            bitmap.recycle();
            // Nulling both fields lets a later onLayout decode them again if the view is attached
            // again.
            bitmap = null;
        }
        if (display != null) {
            display.recycle();
            display = null;
        }
        Log.d("gamebase", "onDetachedFromWindow()");
    }
}
