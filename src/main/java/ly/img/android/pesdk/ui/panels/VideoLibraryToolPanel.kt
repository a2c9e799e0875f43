/*
 * Shows a row of video clip categories above a five-column grid of clips and turns a tap into new
 * video parts in the composition. Tapping a u0_2 group fills the grid and stores its position in
 * the video library state. Tapping a v0_2 clip runs a VideoClipLoadTask, and tapping a t0_2 item
 * opens a picker; either way, accepted clips are added on the main thread and the menu pops to its
 * root. The panel listens to the config's clip-list collection from onAttached until onDetached,
 * and re-clicks the stored category after a short delay when that entry changes. preAttach must
 * run before onAttached, because the lateinit views are looked up there.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `is`.l_2
import common.MediaType as m_2
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler as b_2
import ly.img.android.pesdk.ui.activity.EditorContext as ImgLyContext
import ly.img.android.pesdk.ui.adapter.ItemAdapter as c_2
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AddVideoClipItem as t0_2
import ly.img.android.pesdk.ui.panels.item.VideoGroupItem as u0_2
import ly.img.android.pesdk.ui.panels.item.VideoItem as v0_2
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewAnimatorListener
import ly.img.android.pesdk.utils.ItemList
import ly.img.android.pesdk.utils.loadVideoSource
import ly.img.android.pesdk.utils.resolveUri
import editor.VideoSegment as i_2

/**
 * This panel allows a user to select between multiple videos.
 */
open class VideoLibraryToolPanel @Keep constructor(
  stateHandler: b_2
) : AbstractToolPanel(stateHandler), c_2.ItemClickListener<ly.img.android.pesdk.ui.panels.item.IdItem>, ItemList.Listener {

  /**
   * The category list.
   */
  private lateinit var categoryListView: RecyclerView
  /**
   * The video clip list.
   */
  private lateinit var videoListView: RecyclerView
  /**
   * The category list adapter.
   */
  private lateinit var categoryListAdapter: c_2
  /**
   * The video list adapter.
   */
  private lateinit var videoListAdapter: c_2
  /**
   * The current config.
   */
  private val config: UiConfigVideoLibrary = stateHandler.G0(UiConfigVideoLibrary::class)
  /**
   * The menu state.
   */
  private val menuState: UiStateMenu = stateHandler.G0(UiStateMenu::class)
  /**
   * The composition state.
   */
  private val compositionSettings: VideoCompositionSettings = stateHandler.G0(VideoCompositionSettings::class)
  /**
   * The video library state.
   */
  private val videoLibraryState: UiStateVideoLibrary = stateHandler.G0(UiStateVideoLibrary::class)
  /**
   * The optional expandable view of the layout.
   */
  private var expandView: DraggableExpandView? = null

  /** {@inheritDoc} */
  override fun preAttach(context: Context?, view: View) {
    // If the layout has no expand view, expandView stays null, and later code falls back to the
    // video grid or skips collapsing.
    super.preAttach(context, view)

    // look up our views at the beginning of the life-cycle
    expandView = view.findViewById(sv.b_2.a)
    videoListView = view.findViewById(sv.b_2.b)
    categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
  }

  /** {@inheritDoc} */
  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // listen on changes of the category list
    val list = config.getVideoClipLists()
    // Registering here routes list changes to onItemRangeChanged and onItemChanged below.
    list.addListener(this)

    // The adapter is given the same list the listener is registered on, so indexes reported by the
    // list callbacks match adapter positions.
    categoryListAdapter = c_2()
    categoryListAdapter.setData(list)
    categoryListAdapter.setItemClickListener(this)
    categoryListView.setAdapter(categoryListAdapter)

    videoListAdapter = c_2()
    videoListAdapter.setItemClickListener(this)
    videoListView.layoutManager = GridLayoutManager(context, 5)
    videoListView.setAdapter(videoListAdapter)

    // get the last selected category and click it
    var selected = categoryListAdapter.getData()
      .getOrNull(videoLibraryState.selectedCategory)

    // if we couldn't find any selected category, click the first one
    if (selected == null) {
      // getOrNull returns null for a stored index that is negative or past the end. With 3 entries
      // and a stored 7, the first u0_2 group is used instead, which skips items such as t0_2.
      selected = categoryListAdapter.getData()
        .firstOrNull { item -> item is u0_2 }
    }
    // With no group item at all, nothing is clicked or selected and the clip grid keeps no data.
    if (selected != null) {
      categoryListAdapter.performClick(selected)
      categoryListAdapter.setSelection(selected)
    }
  }

  /** {@inheritDoc} */
  override fun onDetached() {
    // This undoes the listener registration from onAttached, so a detached panel no longer posts
    // work to its views when the list changes.
    config.getVideoClipLists().removeListener(this)
  }

  /** {@inheritDoc} */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    // An empty array means the panel names no settings classes for history.
    return arrayOf()
  }

  /** {@inheritDoc} */
  override fun isCancelable(): Boolean {
    return false
  }

  /** {@inheritDoc} */
  final override fun feature(): core.Feature {
    return core.Feature.VIDEO_LIBRARY
  }

  /** {@inheritDoc} */
  protected override fun createShowAnimator(panelView: View): Animator {
    val animation = AnimatorSet()

    // The expand view is animated when present; otherwise the video grid takes its place.
    var actionView: View? = expandView
    if (actionView == null) {
      actionView = videoListView
    }

    // The category row slides in from its full height and the action view from half its height. An
    // action view 200 px tall starts 100 px low, and all four animations run together for 300 ms.
    animation.playTogether(
      ObjectAnimator.ofFloat(categoryListView, "alpha", 0.0f, 1.0f),
      ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0.0f),
      ObjectAnimator.ofFloat(actionView, "alpha", 0.0f, 1.0f),
      ObjectAnimator.ofFloat(actionView, "translationY", actionView.height / 2.0f, 0.0f)
    )
    animation.addListener(ViewAnimatorListener(categoryListView, actionView))
    animation.setDuration(300)
    return animation
  }

  /** {@inheritDoc} */
  protected override fun createExitAnimator(panelView: View): Animator {
    val animation = AnimatorSet()
    // The whole panel fades out while sliding down by the video grid's height.
    animation.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, videoListView.height.toFloat())
    )
    animation.addListener(ViewAnimatorListener(panelView))
    animation.setDuration(300)
    return animation
  }

  /** {@inheritDoc} */
  override fun onItemMoved(data: List<*>, from: Int, to: Int) {}

  /** {@inheritDoc} */
  override fun onItemRemoving(data: List<*>, index: Int) {}

  /** {@inheritDoc} */
  override fun onItemRangeChanged(data: List<*>, from: Int, to: Int) {
    // The check runs 100 ms later on the grid view's queue. from is inclusive and to is exclusive:
    // for from=2 and to=5, a stored category of 4 is clicked again, but 5 is not.
    videoListView.postDelayed(
      {
        if (videoLibraryState.selectedCategory in from until to) {
          categoryListAdapter.performClick(videoLibraryState.selectedCategory)
          categoryListAdapter.setSelectedIndex(videoLibraryState.selectedCategory)
        }
      },
      100
    )
  }

  /** {@inheritDoc} */
  override fun onItemRemoved(data: List<*>, index: Int) {}

  /** {@inheritDoc} */
  override fun onListChanged(data: List<*>) {}

  /** {@inheritDoc} */
  override fun onItemChanged(data: List<*>, index: Int) {
    // updateCategorySelection acts only when the changed index equals the stored category, so
    // edits to other categories leave the grid alone.
    videoListView.postDelayed(
      { updateCategorySelection(this, index) },
      100
    )
  }

  /** {@inheritDoc} */
  override fun onItemRangeRemoving(data: List<*>, from: Int, to: Int) {}

  /** {@inheritDoc} */
  override fun onItemAdded(data: List<*>, index: Int) {}

  /** {@inheritDoc} */
  override fun getLayoutResource(): Int {
    return layoutResId
  }

  /** {@inheritDoc} */
  override fun onItemClick(item: ly.img.android.pesdk.ui.panels.item.IdItem?) {
    // Item types other than u0_2, v0_2 and t0_2 are ignored.
    if (item is u0_2) {
      // This position is what onAttached restores on the next attach and what the list callbacks
      // compare against.
      val categoryPosition = categoryListAdapter.indexOf(item)
      videoLibraryState.selectedCategory = categoryPosition

      // Scrolling to 0 before swapping the data makes a new category start at its first clip.
      videoListView.scrollToPosition(0)
      videoListAdapter.setData(item.getVideoItems())

      // The collapse is posted, so it runs after the current click handling, and only when an
      // expand view exists.
      expandView?.post(
        Runnable { collapseExpandView(this) }
      )
    } else if (item is v0_2) {
      // Each clip load gets a tag of its own item (the identity hash of null gave every load the
      // same tag).
      VideoClipLoadTask("LoadVideoClip" + System.identityHashCode(item), this, item).start()
    } else if (item is t0_2) {
      openVideoPicker()
    }
  }

  /**
   * Loads a video source as clip to the composition settings and returns to the main menu.
   *
   * @param item The item containing the video source.
   */
  class VideoClipLoadTask(
    tag: String,
    private val panel: VideoLibraryToolPanel,
    private val item: ly.img.android.pesdk.ui.panels.item.IdItem
  ) : ThreadUtils.Task(tag) {

    /** {@inheritDoc} */
    override fun run() {
      // Only onItemClick creates this task, always with a v0_2, which keeps the cast valid. The
      // composition change and the menu pop are handed to the main thread after loading.
      val loadedVideoSource = loadVideoSource(panel.stateHandler, (item as v0_2).videoSource)
      ThreadUtils.runOnMainThread {
        panel.compositionSettings.addVideoPart(i_2(loadedVideoSource))
        panel.returnToMenu()
      }
    }
  }

  /**
   * Returns to the main menu.
   */
  fun returnToMenu() {
    // popToRoot leaves this panel together with any tools stacked above the root.
    menuState.popToRoot()
  }

  /**
   * Open a video picker.
   */
  protected fun openVideoPicker() {
    // toolView must be set and its context must be an ImgLyContext, or this line throws before any
    // picker opens.
    val activityUtils = (toolView!!.context as ImgLyContext).getActivityUtils()

    val intent = qv.VideoPickIntent.c(true)
    try {
      activityUtils.startForResult(intent) { resultCode, data ->
        if (data == null) {
          // A result without data does nothing, whatever the result code, and shows no toast.
          return@startForResult
        }

        // Any result code other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
          val list = ArrayList<i_2>()

          // A multi-item result arrives as clip data. Each URI is resolved, and non-video entries
          // are dropped without a message, even when none remain.
          val clipData = data.clipData
          if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
              val item = clipData.getItemAt(i)
              var uri = item.uri
              if (uri != null) {
                uri = resolveUri(stateHandler, uri)
              }

              // only video files are added
              if (uri != null && m_2.fromUri(uri) === m_2.VIDEO) {
                list.add(i_2(uri))
              }
            }
          } else {
            // no clip data, it's a single item
            var uri = data.data
            if (uri != null) {
              uri = resolveUri(stateHandler, uri)
            }

            if (uri != null && m_2.fromUri(uri) === m_2.VIDEO) {
              list.add(i_2(uri))
            } else {
              // Only the single-item path reports a rejected or missing URI to the user.
              Toast.makeText(
                app.context.AppContextHolder.getAppContext(), l_2.h,
                Toast.LENGTH_LONG
              ).show()
            }
          }

          // The list is applied on the main thread, and returnToMenu runs even when the list is
          // empty.
          ThreadUtils.runOnMainThread {
            for (segment in list) {
              compositionSettings.addVideoPart(segment)
            }
            returnToMenu()
          }
        }
      }
    } catch (e: ActivityNotFoundException) {
      // This is reached when no activity can handle the picker intent; the panel stays open.
      Toast.makeText(
        app.context.AppContextHolder.getAppContext(), l_2.f,
        Toast.LENGTH_LONG
      ).show()
    }
  }

  companion object {

    private val layoutResId = sv.c_2.d

    /**
     * Opens the [VideoLibraryToolPanel] tool if the video library feature is enabled and has video clip lists.
     *
     * @param stateHandler The state handler.
     * @return true if the tool was opened.
     */
    fun tryOpen(stateHandler: b_2): Boolean {
      // Returns false without touching the menu unless this call for VIDEO_LIBRARY returns true
      // and the config holds at least one clip list.
      if (stateHandler.s(core.Feature.VIDEO_LIBRARY)) {
        val list = stateHandler.G0(UiConfigVideoLibrary::class)
        if (list.getVideoClipLists().size > 0) {
          // The tool is pushed by its string id, and the menu state resolves it to this panel.
          stateHandler.G0(UiStateMenu::class).pushToolById("imgly_tool_video_library")
          return true
        }
      }
      return false
    }


    private fun updateCategorySelection(
      panel: VideoLibraryToolPanel,
      index: Int
    ) {
      // Acts only when the changed entry is the stored category; clicking it reloads its clips
      // into the grid.
      if (panel.videoLibraryState.selectedCategory == index) {
        panel.categoryListAdapter.performClick(index)
        panel.categoryListAdapter.setSelectedIndex(index)
      }
    }

    private fun collapseExpandView(
      panel: VideoLibraryToolPanel
    ) {
      // Does nothing when the layout has no expand view.
      panel.expandView?.collapse()
    }
  }
}
