/*
 * Saturation/value square for one hue: it draws two stacked gradients, tracks a point as fractions
 * of the drawing area and turns that point into a color. The horizontal fraction is saturation and
 * the vertical fraction is one minus value, so the top-right corner is the pure hue and the bottom
 * edge is black. The hue arrives through setHue and a full color through setColor. Touches and
 * user-flagged hue changes report the resulting color through SelectListener. onSizeChanged sets
 * the drawing area, the thumb bitmap and the gradients, so nothing shows until it has run.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.BitmapPool;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.geometry.MultiRect;

public class SelectView extends View {
    private SelectListener listener;
    private float hue = 0;
    /**
     * Fractions in [0,1] across and down the square; X is saturation and Y is one minus value.
     */
    private float selectionX = 0;
    private float selectionY = 0;

    @NonNull
    private final RectF contentRect = new RectF();
    @NonNull
    private final Paint paint = new Paint();
    @NonNull
    private final RectF drawRect = new RectF();

    private Shader saturationShader;
    private Shader valueShader;

    private final float density;
    protected Bitmap thumbBitmap;

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }


    private void updateGradients() {
        // Vertical overlay from a fully transparent hue at the top to opaque black at the bottom;
        // laid over the saturation layer, it darkens the square toward value 0.
        int[] valueGradient = new int[]{
                Color.HSVToColor(0, new float[]{hue, 1, 1}),
                Color.HSVToColor(255, new float[]{hue, 1, 0})
        };

        // Opaque horizontal base layer from white at saturation 0 to the pure hue at saturation 1.
        int[] saturationGradient = new int[]{
                Color.HSVToColor(255, new float[]{hue, 0, 1}),
                Color.HSVToColor(255, new float[]{hue, 1, 1})
        };

        saturationShader = new LinearGradient(0, 0, contentRect.width(), 0, saturationGradient, new float[]{0, 1}, Shader.TileMode.CLAMP);
        valueShader = new LinearGradient(0, 0, 0, contentRect.height(), valueGradient, new float[]{0, 1}, Shader.TileMode.CLAMP);
    }

    private void notifyListener(boolean fromUser) {
        if(listener != null && fromUser) listener.onColorChanged(getColorSelection());
    }

    private void createThumbBitmap() {
        // A ring of radius 9 dp, with room for the blur on each side and extra height for the
        // downward shadow. At density 2 the bitmap is 48 by 56 px and the oval spans 36 px each
        // way.
        float blurRadius = 3 * density;
        float shadowOffset = 2 * density;

        float size = 9 * density;
        float totalSize = (size + blurRadius) * 2;
        float fullSize = totalSize + shadowOffset * 2;

        final Paint _paint = new Paint();
        _paint.setAntiAlias(true);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.WHITE);
        _paint.setStrokeWidth(density * 2);
        _paint.setShadowLayer(blurRadius, 0, shadowOffset, 0x7f000000);

        MultiRect oval = MultiRect.obtainWithBounds(
                blurRadius,
                (fullSize / 2f) - size,
                totalSize - blurRadius,
                (fullSize / 2f) + size
        );

        // The bitmap size depends only on density, so one pooled bitmap is reused across resizes
        // and cleared before each redraw.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapPool.getInstance().acquireBitmap((int) Math.ceil(totalSize), (int) Math.ceil(fullSize), Bitmap.Config.ARGB_8888);
        }
        thumbBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(thumbBitmap);
        canvas.drawOval(oval, _paint);
        oval.releaseToPool();
    }

    protected void drawThumb(@NonNull Canvas canvas, final float fractionX, final float fractionY) {
        if (thumbBitmap != null) {
            // Centers the bitmap on the selected point, so the middle of the ring marks the color.
            final float x = drawRect.left + drawRect.width() * fractionX - thumbBitmap.getWidth() / 2f;
            final float y = drawRect.top + drawRect.height() * fractionY - thumbBitmap.getHeight() / 2f;
            canvas.drawBitmap(thumbBitmap, x, y, paint);
        }
    }

    protected void setSelectionPosition(float saturation, float alpha) {
        this.selectionX = saturation;
        this.selectionY = alpha;
        // Touch positions are passed as user input, so they are always reported.
        notifyListener(true);
        if(ThreadUtils.thisIsUiThread()) invalidate();
        else postInvalidate();
    }

    public void setHue(float hue, boolean fromUser) {
        this.hue = hue;
        updateGradients();
        notifyListener(fromUser);
        if(ThreadUtils.thisIsUiThread()) invalidate();
        else postInvalidate();
    }

    protected int getColorSelection() {
        // Example: selection (0.5, 0.25) with hue 120 gives HSV(120, 0.5, 0.75).
        return Color.HSVToColor(new float[]{hue, selectionX, 1 - selectionY});
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The opaque saturation layer goes first and the value overlay on top; in the other order
        // the saturation layer would cover the overlay completely.
        paint.setShader(saturationShader);
        canvas.drawRoundRect(drawRect, density * 2, density * 2, paint);
        paint.setShader(valueShader);
        canvas.drawRoundRect(drawRect, density * 2, density * 2, paint);
        drawThumb(canvas, selectionX, selectionY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentRect.set(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), h - getPaddingBottom());
        drawRect.set(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        // The thumb and the gradients depend on density and the new content size, so they are
        // rebuilt here.
        createThumbBitmap();
        updateGradients();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Touches outside the square are clamped to its edges, so dragging past a side pins the
        // selection there; returning true for every event keeps the drag coming to this view.
        float fractionX = (x - drawRect.left) / drawRect.width();
        float fractionY = (y - drawRect.top) / drawRect.height();
        if (fractionX < 0) fractionX = 0;
        else if (fractionX > 1) fractionX = 1;
        if (fractionY < 0) fractionY = 0;
        else if (fractionY > 1) fractionY = 1;
        setSelectionPosition(fractionX, fractionY);
        return true;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The selection is set before setHue so that the redraw it triggers already shows the new
        // point; fromUser is false, so no callback. Pure red, HSV (0,1,1), lands at (1,0), the
        // top-right corner.
        this.selectionX = hsv[1];
        this.selectionY = 1f - hsv[2];
        setHue(hsv[0],false);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void onColorChanged(int c);
    }
}
