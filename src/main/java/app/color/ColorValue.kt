package app.color

/** The colour value of the brush palette: the same type as the text and sticker colour values. */
typealias ColorValue = app.audio.Color2
