/*
 * Holds four audio tool string ids as static int fields.
 */
package resources;

/**
 * String resource ids, each one an R field.
 */
public final class AudioToolIds {
    private AudioToolIds() {
    }

    public static final int audio_title_artist_format = R.string.audio_title_artist_format;
    /**
     * The three volume labels are separate ids; choosing one of them is left to the caller.
     */
    public static final int audio_volume_label_negative = R.string.audio_volume_label_negative;
    public static final int audio_volume_label_neutral = R.string.audio_volume_label_neutral;
    public static final int audio_volume_label_positive = R.string.audio_volume_label_positive;
}
