package frame;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int imgly_panel_frames = R.layout.imgly_panel_frames;
    public static final int imgly_panel_frame_options = R.layout.imgly_panel_frame_options;
}
