/*
 * Alpha picker built on SliderView, which supplies thumbRect, density and drawThumb and reports
 * drags as a fraction through onPositionChanged. The fraction becomes an alpha of 0 to 255, which
 * is stored and passed to the listener. Drawing layers a checkerboard shader and then a vertical
 * gradient of the chosen colour over the rectangle thumbRect. Both shaders are tied to that
 * rectangle, so the gradient is rebuilt when the size or the colour changes.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Vertical alpha slider over a checkerboard: the top of the track is opaque (alpha 255) and the
 * bottom fully transparent (alpha 0), drawn in the colour given by {@link #setColor(int)}.
 */
public class AlphaView extends SliderView {

    /**
     * Hears the clamped alpha after a change made with dispatch true, as every drag is.
     */
    public interface AlphaListener {
        void onAlphaChanged(int a);
    }

    final int alphaMax = 255;
    /**
     * Starts fully opaque.
     */
    private int alphaSelection = alphaMax;
    private int color = Color.WHITE;

    @NonNull
    private final Paint alphaPaint = new Paint();
    @NonNull
    private final Paint checkerPaint = new Paint();

    private AlphaListener listener;

    public AlphaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // Cell size is 4dp rounded and at least 1 px, so the tile bitmap is never empty. For
        // example, density 2.625 gives round(10.5) = 11 px cells in a 22 px tile.
        checkerPaint.setShader(createCheckerShader(Math.max(1, Math.round(4 * density))));
    }

    /**
     * Draws a 2 by 2 cell tile: a white ground with light grey top-left and bottom-right cells,
     * repeated in both directions.
     */
    private static Shader createCheckerShader(int cell) {
        Bitmap checker = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        checker.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(checker);
        Paint grey = new Paint();
        grey.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, cell, cell, grey);
        canvas.drawRect(cell, cell, cell * 2, cell * 2, grey);
        return new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    private void updateShader() {
        int opaque = Color.argb(alphaMax, Color.red(color), Color.green(color), Color.blue(color));
        int transparent = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        // The gradient runs down the left edge from top to bottom, and CLAMP keeps the end colours
        // beyond it. It uses the rectangle's bounds at build time, so it goes stale if those
        // change without a rebuild.
        alphaPaint.setShader(new LinearGradient(thumbRect.left, thumbRect.top, thumbRect.left,
                thumbRect.bottom, opaque, transparent, Shader.TileMode.CLAMP));
    }

    private void redraw() {
        // invalidate may only be called on the UI thread, and postInvalidate works from others.
        // This lets setColor and setAlphaSelection be called from any thread.
        if (ThreadUtils.thisIsUiThread()) invalidate();
        else postInvalidate();
    }

    /**
     * Comes from a drag, so the listener is told. Example: fraction 0.5 gives round(127.5) = 128.
     */
    @Override
    protected void onPositionChanged(float fraction) {
        // 0 at the top gives 255, 1 at the bottom gives 0.
        setAlphaSelection(Math.round(alphaMax - fraction * alphaMax), true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The checkerboard goes first so the gradient's transparent end lets it show through.
        canvas.drawRoundRect(thumbRect, density * 2, density * 2, checkerPaint);
        canvas.drawRoundRect(thumbRect, density * 2, density * 2, alphaPaint);
        // Inverts the mapping in onPositionChanged. Example: alpha 128 gives (255 - 128) / 255 ≈
        // 0.498.
        drawThumb(canvas, (alphaMax - alphaSelection) / (float) alphaMax);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the superclass has handled the new size, so the gradient spans the rectangle
        // at that size.
        updateShader();
    }

    /**
     * The colour the track shows; its alpha is not taken (see {@link #setAlphaSelection}).
     */
    public void setColor(int color) {
        this.color = color;
        updateShader();
        redraw();
    }

    public int getAlphaSelection() {
        return alphaSelection;
    }

    /**
     * @param alpha    0 (transparent) to 255 (opaque), clamped.
     * @param dispatch whether the listener hears of it (false for a colour set by code).
     */
    public void setAlphaSelection(int alpha, boolean dispatch) {
        // Example: 300 becomes 255 and -5 becomes 0. Redraw and dispatch happen even when the
        // value is unchanged.
        alphaSelection = Math.max(0, Math.min(alphaMax, alpha));
        redraw();
        if (listener != null && dispatch) listener.onAlphaChanged(alphaSelection);
    }

    public void setListener(AlphaListener listener) {
        this.listener = listener;
    }
}
