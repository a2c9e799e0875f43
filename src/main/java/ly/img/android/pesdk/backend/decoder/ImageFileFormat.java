package ly.img.android.pesdk.backend.decoder;

import androidx.annotation.NonNull;

/**
 * The container format of an image, told by the magic bytes at the start of its data.
 */
public enum ImageFileFormat {
    PNG,
    JPEG,
    GIF,
    WEBP,
    HEIF,
    /** Not an image, or a format no decoder here reads. */
    UNSUPPORTED;

    /** The number of leading bytes {@link #fromHeader(byte[], int)} needs to tell every format. */
    public static final int HEADER_SIZE = 12;

    /**
     * Tells the format from the first bytes of a file.
     *
     * @param header the first bytes of the file.
     * @param length how many bytes of header are valid.
     * @return the format, or {@link #UNSUPPORTED} if no known signature matches.
     */
    @NonNull
    public static ImageFileFormat fromHeader(@NonNull byte[] header, int length) {
        if (length >= 8 && matches(header, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
            return PNG;
        }
        if (length >= 3 && matches(header, 0, 0xFF, 0xD8, 0xFF)) {
            return JPEG;
        }
        if (length >= 6 && (matches(header, 0, 'G', 'I', 'F', '8', '7', 'a') || matches(header, 0, 'G', 'I', 'F', '8', '9', 'a'))) {
            return GIF;
        }
        if (length >= 12 && matches(header, 0, 'R', 'I', 'F', 'F') && matches(header, 8, 'W', 'E', 'B', 'P')) {
            return WEBP;
        }
        if (length >= 12 && matches(header, 4, 'f', 't', 'y', 'p')
                && (matches(header, 8, 'h', 'e', 'i', 'c') || matches(header, 8, 'h', 'e', 'i', 'x')
                || matches(header, 8, 'm', 'i', 'f', '1') || matches(header, 8, 'h', 'e', 'v', 'c'))) {
            return HEIF;
        }
        return UNSUPPORTED;
    }

    private static boolean matches(byte[] data, int offset, int... signature) {
        if (data.length < offset + signature.length) return false;
        for (int i = 0; i < signature.length; i++) {
            if ((data[offset + i] & 0xFF) != signature[i]) return false;
        }
        return true;
    }
}
