/*
 * Names the string ids of nine overlay blend mode titles as static int fields.
 */
package resources;

/**
 * String resource ids, each one an R field.
 */
public final class OverlayToolIds {
    /**
     * The class cannot be created; only its static fields are read.
     */
    private OverlayToolIds() {
    }

    /**
     * Each blend mode has its own distinct id, so adding a mode needs both its string resource and
     * a field here.
     */
    public static final int blendModeNormal = R.string.pesdk_overlay_blendMode_normal;
    public static final int blendModeDarken = R.string.pesdk_overlay_blendMode_darken;
    public static final int blendModeLighten = R.string.pesdk_overlay_blendMode_lighten;
    public static final int blendModeMultiply = R.string.pesdk_overlay_blendMode_multiply;
    public static final int blendModeOverlay = R.string.pesdk_overlay_blendMode_overlay;
    public static final int blendModeScreen = R.string.pesdk_overlay_blendMode_screen;
    public static final int blendModeSoftLight = R.string.pesdk_overlay_blendMode_softLight;
    public static final int blendModeHardLight = R.string.pesdk_overlay_blendMode_hardLight;
    public static final int blendModeColorBurn = R.string.pesdk_overlay_blendMode_colorBurn;
}
