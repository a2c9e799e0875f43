package trim;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class TrimLayoutIds {
    private TrimLayoutIds() {
    }

    public static final int trimPanel = R.layout.imgly_panel_trim;
}
