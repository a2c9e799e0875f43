package resources;

/**
 * Resource ids.
 */
public final class ResourceIds {
    /**
     * Compile-time constants, so callers inline these values and must be recompiled if they
     * change.
     */
    public static final int iconSmallId = 2131231140;
    public static final int iconLargeId = 2131231145;
    public static final int iconAltId = 2131231148;
}
