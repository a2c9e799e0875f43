/*
 * Abstract vertical slider: it lays out a narrow column centered in the padded area, draws a
 * shadowed horizontal bar as the thumb and turns touches into a fraction from 0 at the top of that
 * column to 1 at its bottom. Subclasses receive the fraction through onPositionChanged and draw
 * the thumb themselves through drawThumb during onDraw. All layout state is computed in
 * onSizeChanged, so subclasses that override it must call super first.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.BitmapPool;

import app.geometry.MultiRect;

public abstract class SliderView extends View {
    @NonNull
    private final Paint paint = new Paint();
    /**
     * The padded content area of the view.
     */
    @NonNull
    protected final RectF trackRect;
    /**
     * A column 20 dp wide, centered horizontally in trackRect and as tall as it; touch fractions
     * and the thumb position are measured against it.
     */
    @NonNull
    protected final RectF thumbRect;
    protected final float density;
    protected Bitmap thumbBitmap;

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setFilterBitmap(true);
        trackRect = new RectF();
        thumbRect = new RectF();
        density = getResources().getDisplayMetrics().density;
    }

    private void createThumbBitmap() {
        float blurRadius = 3 * density;
        float shadowOffset = 2 * density;
        // The bar spans the whole track width and is 4 dp tall, with blur margin on each side and
        // the shadow offset added top and bottom. At density 2 on a 100 px track the bitmap is 112
        // by 28 px.
        float thumbWidth = this.trackRect.width();
        float thumbHeight = 4 * density;
        float width = thumbWidth + blurRadius * 2;
        float height = thumbHeight + (blurRadius + shadowOffset) * 2;

        final Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(Color.WHITE);
        paint1.setShadowLayer(blurRadius, 0, shadowOffset, 0x7f000000);

        final MultiRect rect = MultiRect.obtainWithBounds(
                blurRadius,
                ((height - thumbHeight) / 2f),
                thumbWidth + blurRadius,
                ((thumbHeight + height) / 2f)
        );

        // The width follows the track, so each resize needs a new bitmap, and the old one goes
        // back to the pool first.
        if (thumbBitmap != null) {
            BitmapPool.getInstance().releaseBitmap(thumbBitmap);
        }
        thumbBitmap = BitmapPool.getInstance().acquireBitmap((int) Math.ceil(width), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
        thumbBitmap.eraseColor(Color.TRANSPARENT);
        final Canvas canvas = new Canvas(thumbBitmap);
        canvas.drawRect(rect, paint1);
        rect.releaseToPool();
    }

    protected void drawThumb(@NonNull Canvas canvas, float fraction) {
        if (thumbBitmap != null) {

            final float y = thumbRect.top + thumbRect.height() * fraction - thumbBitmap.getHeight() / 2f;
            // The bar is centered on the column while spanning the full track; getWidth()/2 is
            // integer division, so an odd width rounds down.
            final float x = thumbRect.centerX() - thumbBitmap.getWidth()/ 2;
            canvas.drawBitmap(thumbBitmap, x, y, paint);
        }
    }

    protected abstract void onPositionChanged(float fraction);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackRect.set(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), h - getPaddingBottom());
        float sidePadding = 20 * density;
        // Example: a 100 px track at density 2 gives sidePadding 40, so 30 px are cut from each
        // side, leaving a 40 px column.
        thumbRect.set(
                trackRect.left + (trackRect.width() - sidePadding) / 2f,
                trackRect.top,
                trackRect.right - (trackRect.width() - sidePadding) / 2f,
                trackRect.bottom);
        createThumbBitmap();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float y = event.getY();
        // Only the vertical position matters. The fraction is clamped to [0,1] and every event is
        // consumed, so dragging past either end pins the value there.
        float fractionY = (y - thumbRect.top) / thumbRect.height();
        if (fractionY < 0) fractionY = 0;
        else if (fractionY > 1) fractionY = 1;
        onPositionChanged(fractionY);
        return true;
    }
}
