package resources;

/**
 * Drawable resource ids, each one an R field.
 */
public final class HandleBitmapIds {
    private HandleBitmapIds() {
    }

    public static final int radialHandle = R.drawable.imgly_focus_handle_radial;
    public static final int linearHandle = R.drawable.imgly_focus_handle_linear;
}
