/*
 * Vertical hue slider built on SliderView: it paints a full-spectrum gradient in the thumb column
 * and turns touch fractions into a hue in degrees. The hue runs from 360 at the top down to 0 at
 * the bottom. Every change redraws the view, but only touch-driven changes reach the listener.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.ThreadUtils;

public class HueView extends SliderView {

    public interface HueListener {
        void onHueChanged(float h);
    }

    final int hueMax = 360;
    private float hueSelection = 0;
    @NonNull
    private final Paint paint2 = new Paint();

    private Shader hueShader;
    private HueListener listener;

    public HueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    private void createHueShader() {
        // One stop per whole degree gives 361 stops with pos[i] = i/360, so stop 90 sits a quarter
        // of the way down and has hue 270.
        int size = hueMax + 1;
        float[] pos = new float[size];
        int[] color = new int[size];
        // Hue runs from 360 at the start of the gradient down to 0 at its end.
        for (int i = 0; i <= hueMax; i++) {
            pos[i] = i / (float) hueMax;
            color[i] = Color.HSVToColor(new float[]{360 - i, 1, 1});
        }
        hueShader = new LinearGradient(thumbRect.left, thumbRect.top, thumbRect.left,
                thumbRect.bottom, color, pos, Shader.TileMode.CLAMP);
    }

    private void updateHue(float newHueSelection, boolean dispatch) {
        hueSelection = newHueSelection;
        // invalidate may only be called on the UI thread; postInvalidate lets callers set the hue
        // from other threads.
        if(ThreadUtils.thisIsUiThread()) invalidate();
        else postInvalidate();
        if(listener != null && dispatch) listener.onHueChanged(hueSelection);

    }

    @Override
    protected void onPositionChanged(float fraction) {
        // Inverts the fraction: a touch at fraction 0.25 gives 360 - 90 = 270 degrees.
        updateHue(hueMax - fraction * hueMax, true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        trackRect.set(0, 0, getWidth(), getHeight());
        paint2.setShader(hueShader);
        canvas.drawRoundRect(thumbRect, density * 2, density * 2, paint2);
        // Maps the hue back to a fraction, the inverse of onPositionChanged: hue 270 puts the
        // thumb at 0.25.
        drawThumb(canvas, ((360 - hueSelection) / (float) hueMax));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after super, so the gradient is built from the thumb column that SliderView has
        // just laid out.
        createHueShader();
    }

    public void setHueSelection(float hueSelection) {
        // Programmatic set: the view redraws, but the listener is not notified.
        updateHue(hueSelection,false);
    }

    public void setListener(HueListener listener) {
        this.listener = listener;
    }
}
