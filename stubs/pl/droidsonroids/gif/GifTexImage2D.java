// Stands in for pl.droidsonroids.gif.GifTexImage2D (android-gif-drawable AAR, whose decoder is
// native code): a GIF whose current frame is uploaded to a GL texture. The frame table (count,
// size, per-frame durations) is read from the GIF's own block structure; the pixels of a frame
// come from Android's own GIF decoding (android.graphics.Movie) at that frame's start time.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.opengl.GLUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifTexImage2D {

    /** Frames that ask for 10 ms or less are shown for 100 ms, as GIF viewers do. */
    static final int MIN_FRAME_DURATION_MS = 10;
    static final int DEFAULT_FRAME_DURATION_MS = 100;

    private final byte[] data;
    private final GifOptions options;
    private final int width;
    private final int height;
    private final int[] frameDurations;
    private final int[] frameStartTimes;

    private int currentFrameIndex = 0;
    private float speed = 1f;
    private boolean recycled = false;
    @Nullable
    private Movie movie;
    @Nullable
    private Bitmap frameBitmap;

    /**
     * @throws IOException if the source cannot be read or is not a GIF
     */
    public GifTexImage2D(@NonNull InputSource inputSource, @Nullable GifOptions options) throws IOException {
        this.data = inputSource.readBytes();
        this.options = options != null ? options : new GifOptions();
        List<Integer> durations = new ArrayList<>();
        int[] size = parse(data, durations);
        this.width = Math.max(1, size[0] / this.options.inSampleSize);
        this.height = Math.max(1, size[1] / this.options.inSampleSize);
        this.frameDurations = new int[durations.size()];
        this.frameStartTimes = new int[durations.size()];
        int time = 0;
        for (int i = 0; i < frameDurations.length; i++) {
            frameDurations[i] = durations.get(i);
            frameStartTimes[i] = time;
            time += frameDurations[i];
        }
    }

    /**
     * Reads the logical screen size and one duration per image block. Returns {width, height}.
     */
    static int[] parse(byte[] gif, List<Integer> durations) throws IOException {
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        int width = u16(gif, 6);
        int height = u16(gif, 8);
        int packed = gif[10] & 0xFF;
        int pos = 13;
        if ((packed & 0x80) != 0) {
            pos += 3 * (1 << ((packed & 0x07) + 1));
        }
        int pendingDelay = 0;
        while (pos < gif.length) {
            int block = gif[pos++] & 0xFF;
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                int label = gif[pos++] & 0xFF;
                if (label == 0xF9 && pos + 4 < gif.length) {
                    // graphics control extension: size byte, packed, delay (1/100 s), transparent index
                    pendingDelay = u16(gif, pos + 2) * 10;
                }
                pos = skipSubBlocks(gif, pos);
            } else if (block == 0x2C) {
                int imagePacked = gif[pos + 8] & 0xFF;
                pos += 9;
                if ((imagePacked & 0x80) != 0) {
                    pos += 3 * (1 << ((imagePacked & 0x07) + 1));
                }
                pos++; // LZW minimum code size
                pos = skipSubBlocks(gif, pos);
                durations.add(pendingDelay <= MIN_FRAME_DURATION_MS ? DEFAULT_FRAME_DURATION_MS : pendingDelay);
                pendingDelay = 0;
            } else {
                throw new IOException("Broken GIF: block 0x" + Integer.toHexString(block) + " at " + (pos - 1));
            }
        }
        if (durations.isEmpty()) {
            throw new IOException("GIF without frames");
        }
        return new int[]{width, height};
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (pos < gif.length) {
            int size = gif[pos++] & 0xFF;
            if (size == 0) {
                break;
            }
            pos += size;
        }
        return pos;
    }

    private static int u16(byte[] b, int pos) {
        return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumberOfFrames() {
        return frameDurations.length;
    }

    /** Duration of the frame in milliseconds. */
    public int getFrameDuration(int index) {
        return frameDurations[index];
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    public void seekToFrame(int index) {
        if (index < 0 || index >= frameDurations.length) {
            throw new IndexOutOfBoundsException("Frame index " + index + " of " + frameDurations.length);
        }
        currentFrameIndex = index;
    }

    /** Speed of the library's own decoder thread; frames here change only through seekToFrame. */
    public void setSpeed(float factor) {
        if (factor <= 0f || Float.isNaN(factor)) {
            throw new IllegalArgumentException("Speed factor is not positive");
        }
        speed = factor;
    }

    /** Uploads the current frame to the texture bound to the target. */
    public void glTexImage2D(int target, int level) {
        if (recycled) {
            return;
        }
        Bitmap bitmap = renderCurrentFrame();
        GLUtils.texImage2D(target, level, bitmap, 0);
    }

    /** The current frame as a bitmap of getWidth() x getHeight(), reused between calls. */
    @NonNull
    Bitmap renderCurrentFrame() {
        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (movie == null) {
            movie = Movie.decodeByteArray(data, 0, data.length);
        }
        Canvas canvas = new Canvas(frameBitmap);
        canvas.drawColor(options.inIsOpaque ? Color.BLACK : Color.TRANSPARENT, android.graphics.PorterDuff.Mode.SRC);
        if (movie != null) {
            movie.setTime(frameStartTimes[currentFrameIndex]);
            float scale = 1f / options.inSampleSize;
            canvas.scale(scale, scale);
            movie.draw(canvas, 0f, 0f);
        }
        return frameBitmap;
    }

    /** Frees the frame bitmap; the texture image is no longer uploaded. */
    public void recycle() {
        recycled = true;
        movie = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }
}
