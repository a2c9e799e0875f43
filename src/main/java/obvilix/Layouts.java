package obvilix;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int text_design_option_panel = R.layout.text_design_option_panel;
    public static final int text_design_panel = R.layout.text_design_panel;
}
