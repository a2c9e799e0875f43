package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeFormatter {

    /**
     * [duration], given in [unit], as "m:ss", or "h:mm:ss" from one hour on, rounded to the nearest
     * second; a negative duration gets a leading "-". For example 65 seconds give "1:05".
     */
    @JvmStatic
    fun format(duration: Long, unit: TimeUnit): String {
        val millis = TimeUnit.MILLISECONDS.convert(duration, unit)
        val sign = if (millis < 0) "-" else ""
        val totalSeconds = (Math.abs(millis) + 500) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.ROOT, "%s%d:%02d:%02d", sign, hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%s%d:%02d", sign, minutes, seconds)
        }
    }
}
