/*
 * Shows the clips of the video composition as a horizontal list, with an optional add entry at the
 * end, and lets the user reorder, select and import clips. When a state handler is attached, a
 * posted callback builds the list adapter from the composition's video parts and attaches an
 * ItemTouchHelper driven by TouchCallback for drag reordering. Tapping a clip selects it and opens
 * the trim tool. Tapping the add entry opens the video library panel or, if that does not open, an
 * external picker. The picker's result is filtered to videos and appended to the composition.
 * State models are fetched lazily through the state handler, so they are only read once one is
 * attached.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.context.AppContextHolder
import common.MediaType
import common.ToastStrings
import editor.MediaSource
import editor.ReadOnlyWrapperList
import editor.VideoSegment
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorContext
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.resolveUri
import res.ItemLayouts

/**
 * Use this type of view to display a dynamic list of added video clips.
 */
open class VideoComposerView @Keep @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : HorizontalListView(context, attrs, defStyle) {

  /**
   * Each holder looks up its state model through the state handler on first read, then caches it
   * for the life of this view.
   */
  private val menuStateHolder = lazy(MenuStateProvider(this))
  private val videoStateHolder = lazy(VideoStateProvider(this))
  private val compositionSettingsHolder = lazy(VideoCompositionSettingsProvider(this))
  private val menuState: UiStateMenu
    get() = menuStateHolder.value as UiStateMenu

  private val videoCompositionSettings: VideoCompositionSettings
    get() = compositionSettingsHolder.value as VideoCompositionSettings
  private var adapter: ItemAdapter = ItemAdapter()

  private val videoState: VideoState
    get() = videoStateHolder.value as VideoState

  /**
   * Builds and installs a new ItemAdapter on every call, then routes its item clicks through
   * onItemSelected.
   */
  private fun setListAdapter(adapter: List<AdapterItem>) {
    this.adapter = ItemAdapter()
    this.adapter.setItems(adapter)
    this.setAdapter(this.adapter)
    this.adapter.setOnItemClickListener { onItemSelected(this, it) }
  }

  /**
   * The add-clips flag is read now, but the list is built in a posted callback, which runs on the
   * view's message queue after this call returns.
   */
  override fun onStateHandlerAttached(stateHandler: StateHandler) {
    super.onStateHandlerAttached(stateHandler)
    val allowAddVideoClips2 = stateHandler.get(UiConfigComposition::class).allowAddVideoClips

    post {
      populateAdapter(this, allowAddVideoClips2)
    }
  }

  /**
   * Undoes what populateAdapter set up: the touch helper is reset with TouchHelperDetacher and the
   * item click listener is removed.
   */
  override fun onStateHandlerDetached(stateHandler: StateHandler) {
    super.onStateHandlerDetached(stateHandler)
    this.touchHelperHolder.reset(TouchHelperDetacher)
    this.adapter.setOnItemClickListener(null)
  }

  /**
   * Prefers the in-editor video library and starts the external picker only when the library does
   * not open; the picker's result goes to handleImportResult. The context must be an
   * EditorContext, or the cast fails.
   */
  @SuppressLint("NotifyDataSetChanged")
  protected fun openVideoPicker() {
    if (!this.tryToOpenLibrary()) {
      val editorContext = context as EditorContext
      val activityUtils = editorContext.getActivityUtils()

      val intent = qv.VideoPickIntent.c(true)

      try {
        activityUtils.startForResult(intent) { resultCode, data ->
          handleImportResult(this, resultCode, data)
        }
      } catch (e: ActivityNotFoundException) {
        // No app can handle the pick intent, so a toast is shown instead of letting the exception
        // escape.
        Toast.makeText(AppContextHolder.getAppContext(), ToastStrings.pickerNotFound, Toast.LENGTH_LONG).show()
      }
    }
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }

  /**
   * Also returns false when the library panel class cannot be loaded at runtime, which sends
   * openVideoPicker to the external picker.
   */
  fun tryToOpenLibrary(): Boolean {
    return try {
      VideoLibraryToolPanel.tryOpen(this.stateHandler)
    } catch (e: NoClassDefFoundError) {
      false
    }
  }

  /**
   * Allows horizontal drags only and no swipes. onMove only moves rows on screen; the composition
   * itself changes once, in clearView, when the drag ends.
   */
  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
    /**
     * The last row the dragged item moved over. Null means no accepted move happened in this drag,
     * and clearView then skips the composition update.
     */
    private var latestTarget: RecyclerView.ViewHolder? = null
    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
      // The last position gets no drag directions: with 4 items, positions 0 to 2 can be dragged
      // and position 3 cannot.
      return if (viewHolder.adapterPosition <= this@VideoComposerView.adapter.itemCount - 2) {
        super.getDragDirs(recyclerView, viewHolder)
      } else {
        0
      }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      val from = viewHolder.adapterPosition
      val to = target.adapterPosition

      // Both ends must be in the draggable range and wrap a VideoItemViewHolder; otherwise the
      // long press is cancelled and the move is refused.
      if (from <= this@VideoComposerView.adapter.itemCount - 2 &&
        to <= this@VideoComposerView.adapter.itemCount - 2) {
        val left = this@VideoComposerView.unwrapViewHolder(viewHolder) as? VideoItemViewHolder
        val right = this@VideoComposerView.unwrapViewHolder(target) as? VideoItemViewHolder

        if (left != null && right != null) {
          latestTarget = target
          this@VideoComposerView.adapter.notifyItemMoved(from, to)
          return true
        }
      }

      cancelLongPress()
      return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      val latestTarget = this.latestTarget ?: return
      // After the drop, the dragged holder's current adapter position is used as the clip's new
      // index in the composition.
      val to = viewHolder.adapterPosition
      if (to <= this@VideoComposerView.adapter.itemCount - 2) {
        val left = this@VideoComposerView.unwrapViewHolder(viewHolder) as? VideoItemViewHolder
        val right = this@VideoComposerView.unwrapViewHolder(latestTarget) as? VideoItemViewHolder

        if (left != null && right != null) {
          // Apply the move to the composition once dragging has ended.
          with(this@VideoComposerView.videoCompositionSettings) {
            // The move runs while the part-list read lock is held, and the finally block releases
            // the lock even if the move throws.
            this.acquirePartListReadLock()
            try {
              val parts = this.videoParts

              // Nothing moves when the holder has no bound VideoItem, as with the add entry.
              left.data?.video?.let {
                this@VideoComposerView.videoCompositionSettings.moveVideoPart(it, to)
                this@VideoComposerView.adapter.notifyDataSetChanged()
              }

            } finally {
              this.releasePartListReadLock()
            }
          }
        }
      }

      // Cleared so that the next drag starts without a target.
      this.latestTarget = null
    }

    /**
     * Auto-scroll speed is a tenth of how far the view is out of bounds, using integer division:
     * 50 px out gives 5, and anything under 10 px gives 0.
     */
    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
      return viewSizeOutOfBounds / 10
    }

    /**
     * Only clears the remembered target; it does not start a drag.
     */
    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }
  }

  /**
   * The add entry at the end of the list. It is not selectable, and all instances compare equal,
   * which matches the constant hash code.
   */
  @Keep
  class VideoAddItem : ThumbnailItem(name = "Video1") {
    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoAddItem> {
        override fun createFromParcel(source: Parcel): VideoAddItem = VideoAddItem()
        override fun newArray(size: Int): Array<VideoAddItem?> = arrayOfNulls(size)
      }
    }

    override val viewHolderClass: Class<VideoItemViewHolder>
      get() = VideoItemViewHolder::class.java
    override val layout: Int
      get() = ItemLayouts.addVideoItem

    override fun equals(other: Any?): Boolean {
      return other?.javaClass == VideoAddItem::class.java
    }

    override fun hashCode(): Int {
      return 0
    }

    override val isSelectable: Boolean get() = false
  }

  /**
   * One list entry per composition part, with its thumbnail taken from the part's video source.
   */
  @Keep
  class VideoItem(val video: MediaSource) : ThumbnailItem(name = null, imageSource = video.videoSource.getThumbnailImageSource()) {
    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(source: Parcel): VideoItem = TODO()
        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
      }
    }

    override val viewHolderClass: Class<VideoItemViewHolder>
      get() = VideoItemViewHolder::class.java
    override val layout: Int
      get() = ItemLayouts.videoItem
    override fun toString(): String {
      return this.name ?: "unknown"
    }

    /**
     * Two items are equal when their video sources are equal.
     */
    override fun equals(other: Any?): Boolean {
      return this.video.videoSource == (other as? VideoItem)?.video?.videoSource
    }

    override fun hashCode(): Int {
      return video.hashCode()
    }

    override val isSelectable: Boolean get() = true
  }

  /**
   * data stays null when the bound item is not a VideoItem, and the drag callback relies on that
   * to skip the add entry.
   */
  @Keep
  class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
    var data: VideoItem? = null

    override fun bindData(item: ThumbnailItem?) {
      super.bindData(item)
      this.data = item as? VideoItem
    }
  }

  /**
   * Created on first read in populateAdapter, attached to this view, and reset when the state
   * handler is detached.
   */
  private val touchHelperHolder = ResettableLazy {
    return@ResettableLazy ItemTouchHelper(TouchCallback()).apply {
      this.attachToRecyclerView(this@VideoComposerView)
    }
  }

  companion object {
    /**
     * The adapter list is built over the live video parts, with VideoItemCreator wrapping each
     * part. When adding is allowed, VideoAddItemCreator and a count of 1 add the extra entry;
     * otherwise the creator is null and the count is 0.
     */
    private fun populateAdapter(composer: VideoComposerView, canAdd2: Boolean) {

      val settings = composer.videoCompositionSettings
      val videoParts = settings.videoParts
      val addCreator = if (canAdd2) VideoAddItemCreator else null
      composer.setListAdapter(ReadOnlyWrapperList(
        videoParts,
        addCreator,
        if (canAdd2) 1 else 0,
        VideoItemCreator
      ))

      composer.touchHelperHolder.value.attachToRecyclerView(composer)
      composer.itemAnimator = DefaultItemAnimator()
    }

    /**
     * The add entry opens the picker; a clip becomes the selected video, and the trim tool is then
     * opened by its id.
     */
    private fun onItemSelected(composer: VideoComposerView, item: AdapterItem) {
      if (item is VideoAddItem) {
        composer.openVideoPicker()
      } else if (item is VideoItem) {
        composer.videoState.selectVideo(item.video)
        composer.menuState.pushToolById("imgly_tool_composition_trim")
      }
    }


    /**
     * Cancelled or null results are ignored. For a multi-pick, each URI is resolved and only
     * videos are kept, while other items are dropped without notice; a single pick that is not a
     * video shows a toast. Example: three picked items where one is an image add two segments.
     */
    private fun handleImportResult(composer: VideoComposerView, resultCode: Int, result: Intent?) {
      if (result == null) return

      if (resultCode == Activity.RESULT_OK) {
        val images = ArrayList<VideoSegment>()

        val data = result.clipData
        if (data != null) {
          val size = data.itemCount
          if (size > 0) {
            var i = 0
            do {
              // The size > 0 check above ensures the do-while never reads index 0 of an empty
              // clip.
              val idx = i++
              val item = data.getItemAt(idx)
              item.uri
                  ?.let {
                    resolveUri(composer.stateHandler, it)
                  }?.takeIf {
                    MediaType.fromUri(it) == MediaType.VIDEO
                  }?.let(::VideoSegment)?.let {
                    images.add(it)
                  }
            } while (i < size)
          }
        } else {
          val uri = result.data?.let { resolveUri(composer.stateHandler, it) }
          if (uri != null && MediaType.fromUri(uri) == MediaType.VIDEO) {
            images.add(VideoSegment(uri))
          } else {
            Toast.makeText(AppContextHolder.getAppContext(), ToastStrings.notAVideo, Toast.LENGTH_LONG).show()
          }
        }

        // Parts are added in pick order on the main thread, then the adapter's items are rebuilt
        // and the whole list is redrawn.
        ThreadUtils.runOnMainThread {
          with(composer.videoCompositionSettings) {
            images.forEach(this::addVideoPart)
          }
          composer.adapter.invalidateItems()
          composer.adapter.notifyDataSetChanged()
        }
      }
    }
  }
}
