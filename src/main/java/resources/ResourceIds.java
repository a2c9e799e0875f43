/*
 * Integer constants for drawable resources: three literal numbers and three copies of R.drawable
 * fields.
 */
package resources;

/**
 * Resource ids.
 */
public final class ResourceIds {
    /**
     * These three are fixed literals rather than references to R.
     */
    public static final int iconSmallId = 2131231140;
    public static final int iconLargeId = 2131231145;
    public static final int iconAltId = 2131231148;

    /**
     * Option icons for OptionItem types 10, 11 and 12.
     */
    public static final int option_icon_10 = R.drawable.option_icon_10;
    public static final int option_icon_11 = R.drawable.option_icon_11;
    public static final int option_icon_12 = R.drawable.option_icon_12;
}
