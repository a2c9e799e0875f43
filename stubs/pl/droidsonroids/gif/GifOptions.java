// Stands in for pl.droidsonroids.gif.GifOptions (android-gif-drawable AAR): decoding options.
package pl.droidsonroids.gif;

public class GifOptions {
    int inSampleSize = 1;
    boolean inIsOpaque = false;

    /** Decodes every n-th pixel in each direction (1 to 65535); the frame is n times smaller. */
    public void setInSampleSize(int inSampleSize) {
        if (inSampleSize < 1 || inSampleSize > 0xFFFF) {
            this.inSampleSize = 1;
        } else {
            this.inSampleSize = inSampleSize;
        }
    }

    /** Whether the frames are drawn without alpha. */
    public void setInIsOpaque(boolean inIsOpaque) {
        this.inIsOpaque = inIsOpaque;
    }
}
