package app.util

/**
 * Chooses how Canvas.drawImage places an image within its destination rect.
 */
enum class Alignment {
    /**
     * Fit the bitmap into the available [Rect]
     */
    FIT,
    /**
     * Center the bitmap inside the available [Rect]
     */
    CENTER
}
