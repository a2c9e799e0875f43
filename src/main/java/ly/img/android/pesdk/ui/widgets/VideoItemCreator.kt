/*
 * Wraps a composition part in a VideoItem for the composer list.
 */
package ly.img.android.pesdk.ui.widgets

import editor.MediaSource

internal object VideoItemCreator : (MediaSource) -> VideoComposerView.VideoItem {
  override fun invoke(p1: MediaSource): VideoComposerView.VideoItem {
    return VideoComposerView.VideoItem(p1)
  }
}
