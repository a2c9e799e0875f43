package resources;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ImageProgram {
    private ImageProgram() {
    }

    public static final int DEFAULT = R.drawable.imgly_overlay_none;
}
