/*
 * Gives six editor icon drawables names as static int fields.
 */
package res;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    /**
     * Private, so the holder is never created; only its static fields are used.
     */
    private DrawableIds() {
    }

    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_hardness = R.drawable.imgly_icon_hardness;
    public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static final int imgly_icon_redo = R.drawable.imgly_icon_redo;
    public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
    public static final int imgly_icon_undo = R.drawable.imgly_icon_undo;
}
