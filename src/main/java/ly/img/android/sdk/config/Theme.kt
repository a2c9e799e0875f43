package ly.img.android.sdk.config

/**
 * A custom theme of the configuration (read only; themes are not applied at runtime).
 */
class Theme {
    var tintColor: Color? = null
    var primaryColor: Color? = null
    var backgroundColor: Color? = null
    var menuBackgroundColor: Color? = null
    var toolbarBackgroundColor: Color? = null
}
