package transform;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class TransformViewIds {
    private TransformViewIds() {
    }

    public static final int firstButton = R.id.firstButton;
    public static final int secondButton = R.id.secondButton;
    public static final int slider = R.id.slider;
}
