package res;

/**
 * Layout resource ids, each one an R field.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int videoItem = R.layout.imgly_list_item_video;
    public static final int videoGroupItem = R.layout.imgly_list_item_video_group;
    public static final int videoGroupThumbnailItem = R.layout.imgly_list_item_video_group_thumbnail;
}
