package editor;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int keyboard_spacer = R.id.keyboard_spacer;
    public static final int text_design_list = R.id.text_design_list;
}
