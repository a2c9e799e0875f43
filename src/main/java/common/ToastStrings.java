package common;

/**
 * String resource ids, each one an R field.
 */
public final class ToastStrings {
    private ToastStrings() {
    }

    public static final int imageOnly = R.string.imageOnly;
    public static final int noImageApp = R.string.noImageApp;
    public static final int notAVideo = R.string.notAVideo;
    public static final int pickerNotFound = R.string.pickerNotFound;
}
