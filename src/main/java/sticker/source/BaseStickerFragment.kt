/*
 * Base fragment that reports image source changes through a replaceable listener; until one is
 * assigned, a private no-op listener ignores every event.
 */
package sticker.source

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.decoder.ImageSource

abstract class BaseStickerFragment : Fragment() {

    var listener = NoOpImageSourceListener() as ImageSourceListener

    open fun onReset() {}

    private class NoOpImageSourceListener : ImageSourceListener {
        override fun onStickerSourceChanged(stickerSource: ImageSource) {
        }
    }

}
