package ot

/** Obfuscated name of the colour value (text design colour list). */
typealias d_2 = app.audio.Color2
