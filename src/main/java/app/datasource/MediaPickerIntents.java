package app.datasource;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Intents that let the user pick images from the device's gallery.
 */
public final class MediaPickerIntents {
    private MediaPickerIntents() {
    }

    /**
     * A pick of images; with {@code multiple} the user may choose several (they come back as the
     * result's clip data), else the one picked image is the result's data Uri.
     */
    public static Intent createImagePickIntent(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }
}
