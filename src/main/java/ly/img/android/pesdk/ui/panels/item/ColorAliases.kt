package ly.img.android.pesdk.ui.panels.item

// Other names the colour items are used under (Kotlin callers only).

/** A palette colour entry of the brush: a [ColorItem2]. */
typealias ColorPaletteItem = ColorItem2

/** The pipette entry of the brush palette: a [ColorItem3]. */
typealias ColorPipetteItem = ColorItem3

/** Obfuscated name of [ColorItem]. */
typealias h_2 = ColorItem

/** Obfuscated name of [SmallColorItem]. */
typealias h0_2 = SmallColorItem

/** Obfuscated name of [ColorItem2]. */
typealias j_2 = ColorItem2

/** Obfuscated name of [ColorItem3]. */
typealias k_2 = ColorItem3
