package blend;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class BlendLayoutIds {
    private BlendLayoutIds() {
    }

    public static final int imgly_list_item_blend_mode = R.layout.imgly_list_item_blend_mode;
}
