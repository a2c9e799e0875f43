package icons

import ly.img.android.pesdk.R

/**
 * Drawable of the resize thumbs that ThumbFrame draws at the edges of a selected text design.
 */
const val ImageIds: Int = R.drawable.imgly_icon_resize_thumb
