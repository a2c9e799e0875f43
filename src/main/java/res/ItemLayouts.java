package res;

/**
 * Layout resource ids, each one an R field.
 */
public final class ItemLayouts {
    private ItemLayouts() {
    }

    public static final int addVideoItem = R.layout.imgly_list_item_add_video;
    public static final int videoItem = R.layout.imgly_list_item_video_clip;
}
