/*
 * Holds four constants that copy the frame buttons' string resource ids from the library's R
 * class, for callers to look up text by id.
 */
package frameresources;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FrameToolIds {
    /**
     * Private and empty, so the class is never instantiated and only its constants are used.
     */
    private FrameToolIds() {
    }

    public static final int rotate = R.string.pesdk_frame_button_replace;
    public static final int flip = R.string.pesdk_frame_button_width;
    public static final int crop = R.string.pesdk_frame_button_opacity;
    public static final int to_front = R.string.pesdk_frame_button_reset;
}
