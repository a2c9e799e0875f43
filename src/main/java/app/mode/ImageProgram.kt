package app.mode

/** Base of the ways an image is fitted into a target. */
open class ImageProgram
