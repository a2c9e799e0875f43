package ly.img.android.sdk.config

/**
 * A filter category: a known one by identifier, or a new one with its own filters.
 */
class FilterCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<FilterCategoryItem>? = null
}
