package common;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DefaultImages {
    private DefaultImages() {
    }

    public static final int PLACEHOLDER = R.drawable.imgly_placeholder;
}
