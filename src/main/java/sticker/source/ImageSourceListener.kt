/*
 * Callback that receives the new ImageSource when a sticker source changes.
 */
package sticker.source

import ly.img.android.pesdk.backend.decoder.ImageSource

interface ImageSourceListener {

    fun onStickerSourceChanged(imageSource: ImageSource)

}
