/*
 * Names six R view ids for the audio package's views; each constant copies its R field's value
 * when the class is loaded.
 */
package audioui;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class AudioViewIds {
    private AudioViewIds() {
    }

    public static final int IMAGE = R.id.image;
    public static final int LABEL = R.id.label;
    public static final int ARTIST = R.id.artist;
    public static final int DURATION = R.id.duration;
    public static final int PLAY_PAUSE_ICON = R.id.playPauseIcon;
    public static final int CONTENT_HOLDER = R.id.contentHolder;
}
