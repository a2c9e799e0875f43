package audioui;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class AudioToolIds {
    private AudioToolIds() {
    }

    public static final int DURATION_FORMAT = R.string.imgly_audio_duration_format;
}
