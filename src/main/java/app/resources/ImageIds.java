/*
 * Gives short Java names to drawable resource ids from the library's R class, so other code can
 * use them as plain int constants. The ids fall into two groups: border pieces for four border
 * styles, and three scatter sets of ten particle drawables each. Each constant copies its R field
 * once, when the class is initialized, and the class holds nothing else.
 */
package app.resources;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ImageIds {
    /**
     * Private and empty, so the class cannot be instantiated and only serves as a namespace for
     * its static ids.
     */
    private ImageIds() {
    }

    /**
     * Borders one and four have left, top-right and bottom pieces, but border two has no left
     * field and border three has no top-right field, so looking up a piece by style must allow for
     * those gaps.
     */
    public static final int borderOneLeft = R.drawable.border_one_left;
    public static final int borderOneTopRight = R.drawable.border_one_top_right;
    public static final int borderOneBottom = R.drawable.border_one_bottom;
    public static final int borderTwoTopRight = R.drawable.border_two_top_right;
    public static final int borderTwoBottom = R.drawable.border_two_bottom;
    public static final int borderThreeLeft = R.drawable.border_three_left;
    public static final int borderThreeBottom = R.drawable.border_three_bottom;
    public static final int borderFourLeft = R.drawable.border_four_left;
    public static final int borderFourTopRight = R.drawable.border_four_top_right;
    public static final int borderFourBottom = R.drawable.border_four_bottom;
    /**
     * Particles are numbered 1 to 10 within a set and kept as separate fields rather than an
     * array, so choosing the n-th particle needs an explicit mapping from n to a field.
     */
    public static final int scatterOneParticle1 = R.drawable.scatter_one_particle1;
    public static final int scatterOneParticle2 = R.drawable.scatter_one_particle2;
    public static final int scatterOneParticle3 = R.drawable.scatter_one_particle3;
    public static final int scatterOneParticle4 = R.drawable.scatter_one_particle4;
    public static final int scatterOneParticle5 = R.drawable.scatter_one_particle5;
    public static final int scatterOneParticle6 = R.drawable.scatter_one_particle6;
    public static final int scatterOneParticle7 = R.drawable.scatter_one_particle7;
    public static final int scatterOneParticle8 = R.drawable.scatter_one_particle8;
    public static final int scatterOneParticle9 = R.drawable.scatter_one_particle9;
    public static final int scatterOneParticle10 = R.drawable.scatter_one_particle10;
    /**
     * The second scatter set is named and numbered the same way as the first.
     */
    public static final int scatterTwoParticle1 = R.drawable.scatter_two_particle1;
    public static final int scatterTwoParticle2 = R.drawable.scatter_two_particle2;
    public static final int scatterTwoParticle3 = R.drawable.scatter_two_particle3;
    public static final int scatterTwoParticle4 = R.drawable.scatter_two_particle4;
    public static final int scatterTwoParticle5 = R.drawable.scatter_two_particle5;
    public static final int scatterTwoParticle6 = R.drawable.scatter_two_particle6;
    public static final int scatterTwoParticle7 = R.drawable.scatter_two_particle7;
    public static final int scatterTwoParticle8 = R.drawable.scatter_two_particle8;
    public static final int scatterTwoParticle9 = R.drawable.scatter_two_particle9;
    public static final int scatterTwoParticle10 = R.drawable.scatter_two_particle10;
    /**
     * The third scatter set also has ten particles, numbered 1 to 10.
     */
    public static final int scatterThreeParticle1 = R.drawable.scatter_three_particle1;
    public static final int scatterThreeParticle2 = R.drawable.scatter_three_particle2;
    public static final int scatterThreeParticle3 = R.drawable.scatter_three_particle3;
    public static final int scatterThreeParticle4 = R.drawable.scatter_three_particle4;
    public static final int scatterThreeParticle5 = R.drawable.scatter_three_particle5;
    public static final int scatterThreeParticle6 = R.drawable.scatter_three_particle6;
    public static final int scatterThreeParticle7 = R.drawable.scatter_three_particle7;
    public static final int scatterThreeParticle8 = R.drawable.scatter_three_particle8;
    public static final int scatterThreeParticle9 = R.drawable.scatter_three_particle9;
    /**
     * This is the last of the 40 constants: 10 border pieces and 30 particles.
     */
    public static final int scatterThreeParticle10 = R.drawable.scatter_three_particle10;
}
