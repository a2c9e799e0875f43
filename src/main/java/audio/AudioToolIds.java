package audio;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class AudioToolIds {
    private AudioToolIds() {
    }

    public static final int pesdk_audio_title_name = R.string.pesdk_audio_title_name;
}
