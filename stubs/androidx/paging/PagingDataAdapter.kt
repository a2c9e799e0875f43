// Stands in for androidx.paging.PagingDataAdapter (paging-runtime AAR): a RecyclerView adapter over the pages of a PagingData, presented by paging-common's PagingDataPresenter.
package androidx.paging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlin.coroutines.CoroutineContext

/**
 * Shows the items of the last submitted [PagingData]. Reading an item through [getItem] tells the
 * pager how far the list has been read, so it loads the next pages. A refresh whose items keep
 * their identities (by [diffCallback]) re-binds only the changed ones.
 */
abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder> @JvmOverloads constructor(
    private val diffCallback: DiffUtil.ItemCallback<T>,
    mainDispatcher: CoroutineContext = Dispatchers.Main,
) : RecyclerView.Adapter<VH>() {

    private val presenter = object : PagingDataPresenter<T>(mainDispatcher) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            when (event) {
                is PagingDataEvent.Refresh -> presentRefresh(event.previousList, event.newList)
                is PagingDataEvent.Append ->
                    if (event.oldPlaceholdersAfter == 0 && event.newPlaceholdersAfter == 0) {
                        notifyItemRangeInserted(event.startIndex, event.inserted.size)
                    } else {
                        notifyDataSetChanged()
                    }
                is PagingDataEvent.Prepend ->
                    if (event.oldPlaceholdersBefore == 0 && event.newPlaceholdersBefore == 0) {
                        notifyItemRangeInserted(0, event.inserted.size)
                    } else {
                        notifyDataSetChanged()
                    }
                else -> notifyDataSetChanged()
            }
        }
    }

    private fun presentRefresh(old: PlaceholderPaddedList<T>, new: PlaceholderPaddedList<T>) {
        if (old.size != new.size || old.placeholdersBefore != new.placeholdersBefore) {
            notifyDataSetChanged()
            return
        }
        for (i in 0 until new.dataCount) {
            val before = old.getItem(i)
            val after = new.getItem(i)
            if (!diffCallback.areItemsTheSame(before, after)) {
                notifyDataSetChanged()
                return
            }
        }
        for (i in 0 until new.dataCount) {
            if (!diffCallback.areContentsTheSame(old.getItem(i), new.getItem(i))) {
                notifyItemChanged(new.placeholdersBefore + i, diffCallback.getChangePayload(old.getItem(i), new.getItem(i)))
            }
        }
    }

    /** Shows the pages of [pagingData] until another one is submitted; suspends while it is shown. */
    suspend fun submitData(pagingData: PagingData<T>) {
        presenter.collectFrom(pagingData)
    }

    /** Loads again after a failed load. */
    fun retry() {
        presenter.retry()
    }

    fun refresh() {
        presenter.refresh()
    }

    /** The item at [position] (null for a placeholder); reading it lets the pager load further pages. */
    protected fun getItem(position: Int): T? = presenter[position]

    fun peek(index: Int): T? = presenter.peek(index)

    override fun getItemCount(): Int = presenter.size

    /** The current load states, then every change. */
    val loadStateFlow: Flow<CombinedLoadStates> = presenter.loadStateFlow.filterNotNull()
}
