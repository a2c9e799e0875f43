package ly.img.android.pesdk.ui.widgets

/**
 * The view holding the pages that a title bar's tabs switch between: the [TabPagerView].
 */
typealias TabContentHolder = TabPagerView
