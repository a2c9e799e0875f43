package audioui;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class AudioDefaults {
    private AudioDefaults() {
    }

    public static final int DEFAULT_COVER = R.drawable.imgly_audio_default_cover;
}
