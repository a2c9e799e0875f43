/*
 * Makes a fresh VideoAddItem and ignores the integer it is given.
 */
package ly.img.android.pesdk.ui.widgets

internal object VideoAddItemCreator : (Int) -> VideoComposerView.VideoAddItem {
  override fun invoke(p1: Int): VideoComposerView.VideoAddItem {
    return VideoComposerView.VideoAddItem()
  }
}
