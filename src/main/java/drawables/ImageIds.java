/*
 * Gathers the drawable ids of six particle holder images as int constants that other code reads
 * statically; nothing here changes at run time.
 */
package drawables;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ImageIds {
    /**
     * Private and empty, so no instance can be made.
     */
    private ImageIds() {
    }

    public static final int PARTICLE_HOLDER_01 = R.drawable.particle_holder_01;
    public static final int PARTICLE_HOLDER_02 = R.drawable.particle_holder_02;
    public static final int PARTICLE_HOLDER_03 = R.drawable.particle_holder_03;
    public static final int PARTICLE_HOLDER_04 = R.drawable.particle_holder_04;
    public static final int PARTICLE_HOLDER_05 = R.drawable.particle_holder_05;
    public static final int PARTICLE_HOLDER_06 = R.drawable.particle_holder_06;
}
