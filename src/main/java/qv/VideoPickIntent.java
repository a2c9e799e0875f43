package qv;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Intents that let the user pick videos from the device's gallery.
 */
public final class VideoPickIntent {
    private VideoPickIntent() {
    }

    /**
     * A pick of videos; with {@code multiple} the user may choose several (they come back as the
     * result's clip data).
     */
    public static Intent c(boolean multiple) {
        Intent intent = new Intent(multiple ? Intent.ACTION_GET_CONTENT : Intent.ACTION_PICK);
        if (multiple) {
            intent.setType("video/*");
        } else {
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }
}
