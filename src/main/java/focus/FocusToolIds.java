package focus;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FocusToolIds {
    private FocusToolIds() {
    }

    public static final int pesdk_focus_title_name = R.string.pesdk_focus_title_name;
}
