package resources;

/**
 * Drawable ids of the images assets fall back to.
 */
public final class ImageProgram {
    private ImageProgram() {
    }

    /** The image of the "no overlay" asset: a transparent pixel. */
    public static final int DEFAULT = R.drawable.imgly_transparent_identity;
}
