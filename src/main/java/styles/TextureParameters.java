package styles;

import ly.img.android.pesdk.R;

/**
 * Styleable resource ids, each one an R field.
 */
public final class TextureParameters {
    private TextureParameters() {
    }

    public static final int[] cropViewAttrs = R.styleable.CropView;
    public static final int cropViewStrokeColor = R.styleable.CropView_cropViewStrokeColor;
    public static final int cropViewFillColor = R.styleable.CropView_cropViewFillColor;
}
