/*
 * Exposes thirteen text design drawables, grouped by kind, as static int fields for code to refer
 * to.
 */
package res;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ImageIds {
    private ImageIds() {
    }

    public static final int text_design_asset_black_background = R.drawable.text_design_asset_black_background;
    /**
     * Badges are numbered 1 to 4 without padding.
     */
    public static final int text_design_asset_badge1 = R.drawable.text_design_asset_badge1;
    public static final int text_design_asset_badge2 = R.drawable.text_design_asset_badge2;
    public static final int text_design_asset_badge3 = R.drawable.text_design_asset_badge3;
    public static final int text_design_asset_badge4 = R.drawable.text_design_asset_badge4;
    /**
     * Speech bubble names mix styles (small and small2, then 3, 4 and 5), so a new entry must copy
     * the exact resource name.
     */
    public static final int text_design_asset_speech_bubble_small = R.drawable.text_design_asset_speech_bubble_small;
    public static final int text_design_asset_speech_bubble_small2 = R.drawable.text_design_asset_speech_bubble_small2;
    public static final int text_design_asset_speech_bubble3 = R.drawable.text_design_asset_speech_bubble3;
    public static final int text_design_asset_speech_bubble4 = R.drawable.text_design_asset_speech_bubble4;
    public static final int text_design_asset_speech_bubble5 = R.drawable.text_design_asset_speech_bubble5;
    /**
     * Watercolor numbers are zero padded, unlike the badges.
     */
    public static final int text_design_asset_watercolor_01 = R.drawable.text_design_asset_watercolor_01;
    public static final int text_design_asset_watercolor_02 = R.drawable.text_design_asset_watercolor_02;
    public static final int text_design_asset_watercolor_03 = R.drawable.text_design_asset_watercolor_03;
}
