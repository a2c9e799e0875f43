/*
 * Four singleton modes; sealed, so a when over Mode needs no else.
 */
package app.mode

sealed class Mode: ImageProgram() {

    object Fill: Mode()
    object Fit: Mode()
    object Crop: Mode()
    object Stretch: Mode()
}
