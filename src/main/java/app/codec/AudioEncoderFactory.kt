/*
 * Builds a configured AAC encoder by trying format variants until one configures. Each of the five
 * rules lists, for one key, fallback values that can replace the caller's value. Each combination
 * number from 0 upward picks, for every rule, either the caller's value or one fallback, like the
 * digits of a mixed-radix number. Combination 0 uses only the caller's values. The first format
 * that configures wins, and if all 72 combinations fail an IllegalStateException is thrown.
 */
package app.codec

import android.media.MediaCodec
import android.media.MediaFormat
import kotlin.reflect.KClass

object AudioEncoderFactory {


	private class AutoFallbackRule(val type: KClass<*>, vararg val fallbacks: Any?)


	private val fallbackRules: Array<Pair<String, AutoFallbackRule>> = arrayOf(
		"mime" to AutoFallbackRule(String::class, MediaFormat.MIMETYPE_AUDIO_AAC),
		MediaFormat.KEY_SAMPLE_RATE to AutoFallbackRule(Int::class, 48_000, 44_100),
		MediaFormat.KEY_CHANNEL_COUNT to AutoFallbackRule(Int::class, 2, 1),
		MediaFormat.KEY_CHANNEL_MASK to AutoFallbackRule(Int::class, null),
		MediaFormat.KEY_BIT_RATE to AutoFallbackRule(Int::class, 128_000)
	)

	private fun fallbackCount(rule: Int): Int = fallbackRules[rule].second.fallbacks.size
	private fun fallbackIndex(combination: Int, rule: Int): Int {
		val cycle = fallbackCount(rule) + 1
		var divider = 1
		for (i in 0 until rule) {
			divider *= (1 + fallbackCount(i))
		}
		// For rule 1 (sample rate) in combination 5, divider is 2 and cycle is 3, so (5/2)%3 = 2
		// gives index 1, which is 44_100; -1 means the caller's value is used.
		return ((combination / divider) % cycle) - 1
	}

	fun createEncoder(bestAudioFormat: MediaFormat): MediaCodec {
		// count value combinations
		var combinations = 1
		for (i in fallbackRules.indices) {
			combinations *= (1 + fallbackCount(i))
		}
		// try combinations
		for (combination in 0 until combinations) {
			try {
				val format = MediaFormat()

				// apply values or choose fallback
				for (i in fallbackRules.indices) {
					val (key, rule) = fallbackRules[i]

					val fallback = fallbackIndex(combination, i)
					when (rule.type) {
						String::class -> {
							val value = when (fallback) {
								-1 -> bestAudioFormat.getString(key)
								else -> rule.fallbacks[fallback]
							}
							// A null value, such as the channel mask fallback or a missing string,
							// leaves the key unset.
							if (value != null) {
								format.setString(key, value as String)
							}
						}
						Int::class -> {
							val value = when (fallback) {
								-1 -> bestAudioFormat.getInteger(key)
								else -> rule.fallbacks[fallback]
							}
							if (value != null) {
								format.setInteger(key, value as Int)
							}
						}

						else -> throw NotImplementedError("AutoFallbackRule type is not implemented.")
					}
				}
				// Whatever the mime rule chose, the encoder format is fixed to AAC here.
				format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32_768)

				// create encoder
				val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)

				try {
					codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
				} catch (e: Exception) {
					codec.release()
					throw e
				}

				return codec
			} catch (e: Exception) { /* try next combination */ }
		}
		throw IllegalStateException("AudioEncoder not supported")
	}


}
