package overlayres;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class OverlayLayouts {
    private OverlayLayouts() {
    }

    public static final int toolPanel = R.layout.imgly_panel_overlay;
}
