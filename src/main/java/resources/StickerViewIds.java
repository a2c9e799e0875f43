package resources;

/**
 * View resource ids, each one an R field.
 */
public final class StickerViewIds {
    private StickerViewIds() {
    }

    public static final int expandView = R.id.expandView;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int stickerList = R.id.stickerList;
}
