/*
 * Gathers four drawable ids as constants: three alignment icons and one static icon.
 */
package textassets;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class AlignResources {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private AlignResources() {
    }

    public static final int alignCenterIcon = R.drawable.align_center_icon;
    public static final int alignLeftIcon = R.drawable.align_left_icon;
    public static final int alignRightIcon = R.drawable.align_right_icon;
    public static final int staticIconType2 = R.drawable.static_icon_type2;
}
