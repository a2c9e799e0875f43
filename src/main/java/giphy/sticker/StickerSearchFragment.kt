package giphy.sticker

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import giphy.repository.Repository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ActivityUtils as ImgLyActivity
import sticker.source.BaseStickerFragment

/**
 * Search fragment that handles the search input and displays data from the [StickerAdapter]
 */
class StickerSearchFragment : BaseStickerFragment() {

  /** Adapter for search data **/
  lateinit var adapter: StickerAdapter

  private var trendingJob: Job? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.a, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val list = view.findViewById<View>(R.id.e) as RecyclerView
    val retry = view.findViewById<LinearLayout>(R.id.c)
    val retryButton = view.findViewById<Button>(R.id.f)
    val loading = view.findViewById<LinearLayout>(R.id.b)
    val searchResult = view.findViewById<TextView>(R.id.a)
    // If the state handler lookup throws, every setting below falls back to its default: empty
    // key, quality 1f and 5 grid columns.
    val stateHandler = try {
      StateHandler.findInViewContext(activity)
    } catch (e: StateHandler.StateManagerException) {
      null
    }

    //get the configuration stored in the state handler
    val key = stateHandler?.E0(GiphySettings::class.java)?.D0() ?: ""
    val rating = stateHandler?.E0(GiphySettings::class.java)?.W0()
    val locale = stateHandler?.E0(GiphySettings::class.java)?.V0()
    val quality = stateHandler?.E0(GiphySettings::class.java)?.K0() ?: 1f
    val columns = stateHandler?.E0(GiphySettings::class.java)?.N0() ?: 5

    //initiate data adapter
    adapter = StickerAdapter(listener, quality)

    //Initiate the data view
    list.layoutManager = GridLayoutManager(context,columns)

    //assigning data adapter
    list.adapter = adapter

    // Without a key no search or trending request can be built, so the user is told and the text
    // listener is never attached; the key is also empty when no state handler was found.
    if(key.isEmpty()){
      Toast.makeText(context, resources.getString(R.string.b), Toast.LENGTH_LONG).show()
      return;
    }

    val inputEditText = view.findViewById<EditText>(R.id.g)

    //adding text listener
    var searchJob: Job? = null
    inputEditText.addTextChangedListener(object: TextWatcher{
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun afterTextChanged(editable: Editable?) {
        // Whitespace-only input counts as empty and shows the trending feed; the pending search is
        // cancelled so a late search cannot replace it.
        if(editable.toString().trim().isEmpty()){
          loadTrendingFeed(key,rating,locale)
          setSearchQuery("")
          searchJob?.cancel()
        } else {
          searchJob?.cancel()
          trendingJob?.cancel()
          // The emptiness check trims, but the stored and searched query keeps its surrounding
          // spaces.
          val query = editable.toString()
          setSearchQuery(query)
          searchJob = lifecycleScope.launch {
            // Every keystroke cancels the previous job, so a query is only fetched after 500 ms
            // without further edits.
            delay(500)
            Pager(PagingConfig(pageSize = 20, enablePlaceholders = false)) {
              SearchPagingSource(
                Repository.getInstance(),
                query,
                key,
                rating,
                locale
              )
            }.flow.collectLatest {
              // collectLatest drops a page stream as soon as a newer one arrives.
              adapter.submitData(it)
            }
          }
        }
      }
    })

    //adding view state change listener
    lifecycleScope.launch {
      adapter.loadStateFlow.collectLatest{ state ->
        loading.visibility =
          if(state.append is LoadState.NotLoading && state.append.endOfPaginationReached
            && adapter.itemCount < 1)
            View.VISIBLE
          else View.GONE

        // Runs on every load state change, so the label always shows the current input text.
        searchResult.text = resources.getString(R.string.a, inputEditText.text.toString())

        retry.visibility = if(state.refresh is LoadState.Error) View.VISIBLE else View.GONE
      }
    }

    //on error retry
    retryButton.setOnClickListener{
      onClearClicked(it)
    }

    //populate initial search query
    inputEditText.setText(getInitialQuery())
  }

  /**
   * Clears the stored search query
   */
  override fun onReset() {
    setSearchQuery("")
  }

  /**
   * Handles a click on the retry button
   */
  private fun onClearClicked(view: View) {
    adapter.retry()
  }

  /**
   * Loads the trending data into adapter
   *
   * @param key Giphy API key
   * @param rating Content rating.
   * @param locale Search the content in specific language for right language content.
   */
  private fun loadTrendingFeed(key: String, rating: String?, locale: String?) {
    trendingJob?.cancel()
    trendingJob = lifecycleScope.launch {
      Pager(PagingConfig(pageSize = 20, enablePlaceholders = false)){
        TrendingPagingSource(Repository.getInstance(), key, rating,locale)
      }.flow.collectLatest {
        adapter.submitData(it)
      }
    }
  }

  /**
   * Sets the search query in [GiphySettings] class
   *
   * @param query search query
   */
  private fun setSearchQuery(query: String){
    (activity as ImgLyActivity).stateHandler.G0(GiphySettings::class).b1(query)
  }

  /**
   * Gets the current search query from the [GiphySettings] class
   *
   * @return search query
   */
  private fun getInitialQuery(): String {
    // Throws ClassCastException if the host activity is not an ImgLyActivity.
    val handler = (activity as ImgLyActivity).stateHandler
    val stickerSettings = handler.G0(GiphySettings::class)
    return  stickerSettings.X0()
  }

  companion object {}
}
