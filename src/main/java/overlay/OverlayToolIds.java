/*
 * Holds the string ids the overlay tool needs, its title and a label for each blend mode, as
 * static fields of a class that can't be instantiated.
 */
package overlay;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class OverlayToolIds {
    private OverlayToolIds() {
    }

    public static final int pesdk_overlay_title_name = R.string.pesdk_overlay_title_name;
    /**
     * One label per PlaybackMode constant, nine in all, and each field name drops the
     * pesdk_overlay_blendMode_ prefix of its resource.
     */
    public static final int normal = R.string.pesdk_overlay_blendMode_normal;
    public static final int multiply = R.string.pesdk_overlay_blendMode_multiply;
    public static final int overlay = R.string.pesdk_overlay_blendMode_overlay;
    public static final int screen = R.string.pesdk_overlay_blendMode_screen;
    public static final int lighten = R.string.pesdk_overlay_blendMode_lighten;
    public static final int softLight = R.string.pesdk_overlay_blendMode_softLight;
    public static final int hardLight = R.string.pesdk_overlay_blendMode_hardLight;
    public static final int darken = R.string.pesdk_overlay_blendMode_darken;
    public static final int colorBurn = R.string.pesdk_overlay_blendMode_colorBurn;
}
