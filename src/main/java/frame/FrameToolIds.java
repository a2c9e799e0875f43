package frame;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FrameToolIds {
    private FrameToolIds() {
    }

    public static final int pesdk_frame_title_name = R.string.pesdk_frame_title_name;
}
