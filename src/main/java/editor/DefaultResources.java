package editor;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DefaultResources {
    private DefaultResources() {
    }

    public static final int fallback = R.drawable.imgly_sticker_fallback;
}
