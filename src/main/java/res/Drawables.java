package res;

/**
 * Drawable resource ids, each one an R field.
 */
public final class Drawables {
    private Drawables() {
    }

    public static final int defaultVideoGroupThumbnail = R.drawable.default_video_group_thumbnail;
}
