package sdk;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ImageProgram {
    private ImageProgram() {
    }

    public static final int defaultImage = R.drawable.imgly_default_image;
}
