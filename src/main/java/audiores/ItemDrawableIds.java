package audiores;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ItemDrawableIds {
    private ItemDrawableIds() {
    }

    public static final int c = R.drawable.imgly_icon_audio_group;
}
