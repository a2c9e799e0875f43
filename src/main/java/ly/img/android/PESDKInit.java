package ly.img.android;

import androidx.annotation.Keep;

import app.context.AppContextHolder;

import ly.img.android.pesdk.utils.ImageCacheManager;

import version.VersionInfo;

/**
 * Initializes the PESDK.
 */
@Keep
public class PESDKInit {

    /**
     * The version of the current PESDK.
     */
    @Keep
    public static String VERSION_NAME = VersionInfo.versionName;

    /**
     * This is an internal method to initialize the PESDK.
     */
    @Keep
    private static void init() {
        // init is private, so it can only be reached from this class or by reflection.
        ImageCacheManager.init(AppContextHolder.getAppContext());
    }
}
