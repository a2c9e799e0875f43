package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import androidx.annotation.StringRes
import app.context.AppContextHolder
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A list entry with a name and a thumbnail: the Kotlin face of [BaseItem] (named arguments).
 * Subclasses give the layout, the view-holder class and equality.
 */
abstract class ThumbnailItem : BaseItem {

    constructor(name: String? = null, imageSource: ImageSource? = null) : super(name, imageSource)

    constructor(@StringRes titleRes: Int, imageSource: ImageSource?) :
        super(if (titleRes == 0) null else AppContextHolder.context.getString(titleRes), imageSource)

    protected constructor(parcel: Parcel) : super(parcel)
}
