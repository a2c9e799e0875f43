/*
 * Picks and configures Android video encoders, and looks up decoders by capability.
 * findBestSession calls createSession, which asks createCodec for a codec. createCodec scans the
 * codec list through findCodecName and otherwise falls back to the default AVC encoder.
 * createSession fits the requested size to the codec's alignment and size limits and configures
 * the codec. When an attempt fails it retries with that codec excluded, until none remain. The
 * result is an EncoderSession holding the configured codec with its chosen size and rotation.
 */
package app.codec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import kotlin.math.abs
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat
import ly.img.android.pesdk.utils.ValueHolder

object VideoEncoderFactory {


	/**
	 * Holds a configured encoder with the width and height actually chosen, which may differ from
	 * the request, and the rotation (0 or 90) used for it.
	 */
	class EncoderSession(
		val codec: MediaCodec,
		private val format: MediaFormat,
	    val rotation: Int
	) {
		/**
		 * The width of the output.
		 */
		val width = format.getInteger(MediaFormat.KEY_WIDTH)
		/**
		 * The height of the output.
		 */
		val height = format.getInteger(MediaFormat.KEY_HEIGHT)
	    /**
	     * The area of the output in pixels.
	     */
	    val area = width * height

		/**
		 * TRUE if the output is rotated, i.e. [rotation] is not 0.
		 */
		private val rotated = rotation != 0
	}


	/**
	 * Returns the first encoder that supports the exact size. Otherwise it returns the encoder
	 * whose size, scaled down to fit its maximum, has the largest area, or null when no encoder
	 * handles mimeType.
	 */
	private fun findCodecName(mimeType: String, width: Int, height: Int, excludeCodecNames: List<String>?): String? {

		var codecName: String? = null

		val codecCount = MediaCodecList.getCodecCount()
		for (i in 0 until codecCount) {
			val codecInfo = MediaCodecList.getCodecInfoAt(i)

			// compatibility checks
			if ((!codecInfo.isEncoder) || (excludeCodecNames != null && codecInfo.name in excludeCodecNames)) { continue }

			// get best compatible resolution for this codec
			val codecWidth = intArrayOf(0, 0)
			val recommendedSize = intArrayOf(0, 0)

			for (codecMimeType in codecInfo.supportedTypes) {
				if (!codecMimeType.equals(mimeType, ignoreCase = true)) { continue }

				val capabilities = codecInfo.getCapabilitiesForType(mimeType)
				val videoCapabilities = capabilities.videoCapabilities
				if (videoCapabilities.isSizeSupported(width, height)) { return codecInfo.name }

				// rescale down to codec max if needed
				recommendedSize[0] = width
				recommendedSize[1] = height

				val maxWidth = videoCapabilities.supportedWidths.upper
				val maxHeight = videoCapabilities.supportedHeights.upper

				if (recommendedSize[0] > maxWidth || recommendedSize[1] > maxHeight) {
					// For 3840x2160 on a 1920x1088 maximum, the ratios are 2.0 and about 1.99, so
					// width limits and the size becomes 1920x1080, keeping the aspect ratio.
					val widthRatio = recommendedSize[0] / maxWidth.toFloat().coerceAtLeast(1f)
					val heightRatio = recommendedSize[1] / maxHeight.toFloat().coerceAtLeast(1f)

					if (widthRatio <= heightRatio) {
						recommendedSize[0] = ((recommendedSize[0] * maxHeight).toDouble() / recommendedSize[1]).roundToInt()
						recommendedSize[1] = maxHeight
					} else {
						recommendedSize[1] = ((recommendedSize[1] * maxWidth).toDouble() / recommendedSize[0]).roundToInt()
						recommendedSize[0] = maxWidth
					}
				}

				// get the best fitting resolution
				if ((recommendedSize[0] * recommendedSize[1]) > (codecWidth[0] * codecWidth[1])) {
					codecWidth[0] = recommendedSize[0]
					codecWidth[1] = recommendedSize[1]
					codecName = codecInfo.name
				}
			}
		}

		return codecName
	}

	/**
	 * Returns null only when no listed encoder matches and the exclude list is null or already
	 * holds the fallback marker.
	 */
	private fun createCodec(mimeType: String, width: Int, height: Int,
	                        excludeCodecNames: List<String>?,
	                        failedCodecNameListener: ValueHolder<String>?): MediaCodec? {

		val codec = findCodecName(mimeType, width, height, excludeCodecNames)?.let {
			// The chosen name goes to the listener before the codec is created, so createSession
			// can exclude it if creating or configuring it throws.
			failedCodecNameListener?.b(it)
			// create codec
			MediaCodec.createByCodecName(it)
		// "[MIME_TYPE_ENCODER]" in the exclude list means the fallback encoder already failed
		} ?: if (excludeCodecNames != null && !excludeCodecNames.contains("[MIME_TYPE_ENCODER]")) {
			// all else failed, fall back to the default encoder for video/avc
			failedCodecNameListener?.b("[MIME_TYPE_ENCODER]")
			// create fallback codec
			MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
		} else null

		return codec
	}

	private fun createSession(width: Int, height: Int, bitRate: Int, frameRate: Int, iframeInterval: Int, mimeType: String, rotation: Int): EncoderSession {
		val excludeCodecList = ArrayList<String>()
		val failedCodecHolder = ValueHolder<String>(null)

		// Every failure, including the exception thrown for a null codec, is caught.
		// failedCodecHolder.a() is added to the exclude list before retrying; when that name is
		// already excluded (or none was tried) no encoder is left, and the error is thrown.
		while (true) {
			var createdCodec: MediaCodec? = null
			try {
				val codec = createCodec(mimeType, width, height, excludeCodecList, failedCodecHolder) ?: throw RuntimeException("This device does not support video encoding, this is against the AOSP CTS requirements.")
				createdCodec = codec
				val capabilities = codec.codecInfo.getCapabilitiesForType(mimeType)

				val minWidth = capabilities.videoCapabilities.supportedWidths.lower
				val maxWidth = capabilities.videoCapabilities.supportedWidths.upper

				val alignment = capabilities.videoCapabilities.widthAlignment
				val roundedWidth = width.toFloat()
				val alignmentOffset = width % alignment
				// Width is rounded to the width alignment, upward for any width of at least half
				// an alignment, then capped at maxWidth; for example 1000 with alignment 16 gives
				// offset 8 and 1008.
				val capWidth = maxWidth.coerceAtMost(if (roundedWidth / alignment.toFloat() < 0.5) width - alignmentOffset else width + (alignment - alignmentOffset) % alignment)

				var bestWidth = width
				var bestHeight = height
				if (minWidth <= capWidth) {
					val diffFactor = width.toFloat() / height.toFloat()
					var bestDiff = Float.MAX_VALUE
					// Walks widths from the cap down to the minimum and derives each height from
					// the requested aspect ratio. The height is aligned and clamped to the heights
					// supported for that width, and the pair closest in ratio is kept; the strict
					// comparison keeps the widest pair on ties.
					for (canvasWidth in capWidth downTo minWidth step alignment) {
						val sizeWidth = canvasWidth
						val sizeHeight = sizeWidth.toFloat().div(diffFactor).roundToInt().let {
							val rest = it % capabilities.videoCapabilities.heightAlignment
							(if (it.toFloat() / capabilities.videoCapabilities.heightAlignment.toFloat() < 0.5) it - rest else it + (capabilities.videoCapabilities.heightAlignment - rest) % capabilities.videoCapabilities.heightAlignment).let { rounded ->
								capabilities.videoCapabilities.getSupportedHeightsFor(canvasWidth).clamp(rounded)
							}
						}
						val diff = abs((sizeWidth.toFloat() / sizeHeight.toFloat()) - diffFactor)
						if (bestDiff > diff) {
							bestDiff = diff
							bestWidth = sizeWidth
							bestHeight = sizeHeight
						}
					}
				}

				// configure bitrate
				val bitRate = capabilities.videoCapabilities.bitrateRange.clamp(bitRate)
				// create mediaFormat for codec configure
				val format = MediaFormat.createVideoFormat(mimeType, bestWidth, bestHeight)
				// prepare codec
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
				format.setInteger(MediaFormat.KEY_BIT_RATE , bitRate)
				format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval)

				// configure
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

				return EncoderSession(codec, format, rotation)
			} catch (e: Exception) {
				e.printStackTrace()
				createdCodec?.release()
				val failedCodec = failedCodecHolder.a()
				if (failedCodec == null || failedCodec in excludeCodecList) throw e
				excludeCodecList.add(failedCodec)
			}
		}
	}

	/**
	 * Without rotation, returns the direct session. Otherwise it also builds one with width and
	 * height swapped and rotation 90, keeps the one with the larger output area (the unrotated one
	 * on a tie) and releases the other's codec.
	 */
	fun findBestSession(width: Int, height: Int, bitRate: Int, frameRate: Int, iframeInterval: Int, mimeType: String, allowRotation: Boolean): EncoderSession {
		val session = createSession(width, height, bitRate, frameRate, iframeInterval, mimeType, 0)
		if (!allowRotation) { return session }

		val sessionRot = createSession(height, width, bitRate, frameRate, iframeInterval, mimeType, 90)
		return if (session.area >= sessionRot.area) { sessionRot.codec.release(); session } else { session.codec.release(); sessionRot }
	}


	/**
	 * Returns the first decoder that supports the size and frame rate in either orientation.
	 * Otherwise it returns the first one whose maximum width and height cover the size, or null.
	 */
	fun findDecoderName(mimeType: String, width: Int, height: Int, fps: Double, excludeCodecNames: List<String>?): String? {
		// try to find suitable decoder for specified video properties
		val codecCount = MediaCodecListCompat.codecCount
		var fallbackDecoder: String? = null
		var decoder: MediaCodecInfo? = null
		loop@ for (i in 0 until codecCount) {
			decoder = MediaCodecListCompat.get(i)
			if (decoder.isEncoder || (excludeCodecNames != null && decoder.name in excludeCodecNames)) { decoder = null; continue }

			for (type in decoder.supportedTypes) {
				if (type.equals(mimeType, ignoreCase = true)) {
					val capabilities = decoder.getCapabilitiesForType(mimeType)
					val videoCapabilities = capabilities.videoCapabilities

					if (videoCapabilities.areSizeAndRateSupported(width, height, fps) || videoCapabilities.areSizeAndRateSupported(height, width, fps)) {
						break@loop

					} else if (fallbackDecoder == null) {
						if (videoCapabilities.supportedWidths.upper >= width &&
							videoCapabilities.supportedHeights.upper >= height) {
							fallbackDecoder = decoder.name
						}
					}
				}
			}

			// decoder is reset on every skipped or unmatched entry, so after the loop it is
			// non-null only when break@loop stopped on a match.
			decoder = null
		}

		return decoder?.name ?: fallbackDecoder
	}


}
