package cropres;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class CropLayoutResources {
    private CropLayoutResources() {
    }

    public static final int c = R.layout.cropres_c;
}
