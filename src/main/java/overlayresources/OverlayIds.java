package overlayresources;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class OverlayIds {
    private OverlayIds() {
    }

    public static final int confirmOverlay = R.id.confirmOverlay;
    public static final int messageOverlay = R.id.messageOverlay;
}
