package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ly.img.android.pesdk.utils.ColorUtils

import kotlin.math.floor

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView

import app.audio.AudioItem

import audioui.AudioDefaults
import audioui.AudioToolIds
import audioui.AudioViewIds

/**
 * Holds the information and interaction of an audio track list item.
 *
 * @property imageView an ImageSourceView to show the cover of the audio track.
 * @property labelView TextView to show the title of the audio track.
 * @property artistView TextView to show the artist name of the audio track.
 * @property durationView TextView to show the duration of the audio track.
 * @property playPauseIconView View to show the current play state for this audio track.
 */
@Keep
class AudioTrackViewHolder @Keep constructor(view: View) :
  ItemAdapter.ItemViewHolder<AudioTrackItem, AudioTrackViewHolder.ArtistInfo>(view),
  View.OnClickListener {

  /**
   * Each view lookup is nullable, so layouts without a given view still bind. Every use below is
   * null-guarded.
   */
  private val imageView: ImageSourceView? = view.findViewById(AudioViewIds.IMAGE)
  private val labelView: TextView? = view.findViewById(AudioViewIds.LABEL)
  private val artistView: TextView? = view.findViewById(AudioViewIds.ARTIST)
  private val durationView: TextView? = view.findViewById(AudioViewIds.DURATION)
  private val playPauseIconView: View? = view.findViewById(AudioViewIds.PLAY_PAUSE_ICON)
  private val contentHolder: View? = view.findViewById<View>(AudioViewIds.CONTENT_HOLDER)
    ?.apply {
      setOnClickListener(this@AudioTrackViewHolder)
    }
  private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)

  // Fallback cover for tracks that bring no cover of their own.
  private val defaultCover: Bitmap? by lazy {
    ImageSource.create(AudioDefaults.DEFAULT_COVER).run {
      getBitmap(
        ColorUtils.roundToInt(
          64f * uiDensity
        ), ColorUtils.roundToInt(
          64f * uiDensity
        ), true
      )
    }
  }

  /**
   * Holding type to transport the asynchronously loaded track data to the ui.
   */
  data class ArtistInfo(
    val title: String,
    val artist: String,
    val durationInSeconds: Int,
    val cover: Bitmap?
  )

  /**
   * Binds the AudioTrackItem data to this holder.
   *
   * @param data the AudioTrackItem data to bind to this holder
   */
  override fun bindData(data: AudioTrackItem) {
    /**
     * Stored title and artist are shown right away, and empty text when no asset matches. The
     * async bind later replaces them.
     */
    val asset = data.getTrackAsset(assetConfig.getAssetMap(AudioItem::class.java))
    labelView?.text = asset?.title ?: ""
    artistView?.text = asset?.artist ?: ""

    /**
     * A track with its own thumbnail gets it here, and createAsyncData then returns no cover so
     * this image is not overwritten.
     */
    if (data.hasThumbnail()) {
      data.thumbnailSource?.let {
        imageView?.setImageSource(it)
      }
    } else {
      imageView?.setImageDrawable(null)
    }
  }

  /**
   * Binds the asynchronously loaded part of the AudioTrackItem to this holder.
   *
   * @param data the AudioTrackItem data to bind to this holder
   * @param artistInfo the asynchronously loaded data
   */
  override fun bindData(data: AudioTrackItem, artistInfo: ArtistInfo) {
    super.bindData(data, artistInfo)
    labelView?.text = artistInfo.title
    artistView?.text = artistInfo.artist

    durationView?.apply {
      val duration = artistInfo.durationInSeconds.toLong().toFloat()
      // Splits whole seconds into minutes and remainder. For example, 125 gives min 2 and sec 5,
      // and 59 gives min 0 and sec 59.
      val min = floor(duration / 60F).toLong()
      val sec = (duration - min * 60F).toLong()
      text = resources.getString(AudioToolIds.DURATION_FORMAT, min, sec)
    }

    // A null cover leaves the image set by the first bind in place.
    artistInfo.cover?.let { imageView?.setImageBitmap(it) }
  }

  /**
   * Collects the track data to show.
   *
   * @param data the AudioTrackItem data to bind to this holder
   * @return the loaded data or null if no asset was found.
   */
  override fun createAsyncData(data: AudioTrackItem): ArtistInfo? =
    data.getTrackAsset(assetConfig.getAssetMap(AudioItem::class.java))?.let { api ->
      val title = api.resolvedTitle
      val artist = api.resolvedArtist
      val duration = api.resolvedDurationInSeconds

      // A cover is loaded only when there is no thumbnail and an image view exists to show it. A
      // track without a cover of its own falls back to the shared default.
      val cover = when {
        data.hasThumbnail() -> null
        imageView != null -> api.cover ?: defaultCover
        else -> null
      }

      ArtistInfo(
        title = title,
        artist = artist,
        durationInSeconds = duration,
        cover = cover
      )
    }

  /**
   * Notify the Adapter to dispatch the onItemClick event.
   *
   * @param view the View that triggered the Click event
   */
  override fun onClick(view: View) {
    // The item click is dispatched before the selection change, the reverse of the crop and filter
    // holders.
    dispatchOnItemClick()
    dispatchSelection()
  }

  /**
   * To visually distinguish selected and not selected states
   *
   * @param isSelected the new selection state
   */
  override fun setSelectedState(isSelected: Boolean) {
    contentHolder?.isSelected = isSelected
    // Only the selected row shows an enabled play/pause icon.
    playPauseIconView?.isEnabled = isSelected
  }
}
