/*
 * Combines three child views into one ARGB color picker: a hue slider, a saturation/value square
 * and an alpha control, all inflated from one layout with this view as their listener. Hue changes
 * flow into the square, square changes flow into the alpha control, and each square or alpha
 * change is reported to the outside listener. setSelectedColor pushes a color the other way, into
 * all three children.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import resources.LayoutIds;
import resources.ViewIds;

public class ColorPickerView extends LinearLayout implements HueView.HueListener, AlphaView.AlphaListener, SelectView.SelectListener {
    public interface ColorPickerListener {
        void onColorPickerSelection(int color);
    }

    private ColorPickerListener listener;
    @NonNull
    private final HueView hueView;
    @NonNull
    private final AlphaView alphaView;
    @NonNull
    private final SelectView selectView;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, LayoutIds.colorPicker, this);

        hueView = findViewById(ViewIds.hueView);
        alphaView = findViewById(ViewIds.alphaView);
        selectView = findViewById(ViewIds.selectView);

        hueView.setListener(this);
        alphaView.setListener(this);
        selectView.setListener(this);
    }

    /**
     * Takes RGB from the square's HSV-based selection and alpha from the alpha control, so the
     * square never decides transparency; nothing happens while no listener is set.
     */
    private void dispatchColorSelection() {
        if (listener != null) {
            int hsvColor = selectView.getColorSelection();
            int alphaSelection = alphaView.getAlphaSelection();
            int rgbColor = Color.argb(alphaSelection, Color.red(hsvColor), Color.green(hsvColor),
                    Color.blue(hsvColor));
            listener.onColorPickerSelection(rgbColor);
        }
    }

    @Override
    public void onAlphaChanged(int a) {
        dispatchColorSelection();
    }

    @Override
    public void onHueChanged(float h) {
        // Passing true makes the square call onColorChanged back, which then updates the alpha
        // control and notifies the listener.
        selectView.setHue(h,true);
    }

    @Override
    public void onColorChanged(int c) {
        alphaView.setColor(c);
        dispatchColorSelection();
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // The hue slider and the square are updated with dispatch off, so they don't call back
        // into this view while the state is being set.
        hueView.setHueSelection(hsv[0]);
        selectView.setColor(color);
        alphaView.setColor(color);
        alphaView.setAlphaSelection(Color.alpha(color),false);
    }
}
