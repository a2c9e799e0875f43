/*
 * Shows paged GIPHY sticker results in a RecyclerView and reports the sticker the user picks.
 * Pages are diffed by DIFF_CALLBACK, each cell's image is sized to the adapter's aspect ratio, and
 * Glide loads the preview GIF. A tap hides the keyboard and passes the original GIF's URI to the
 * listener as an ImageSource.
 */
package giphy.sticker

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil

import com.bumptech.glide.Glide

import androidx.paging.PagingDataAdapter

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data

import resources.R
import sticker.source.ImageSourceListener
import app.datasource.ViewUtils

class StickerAdapter(
    val stickerSelectedListener: ImageSourceListener,
    val aspectRatio: Float
) : PagingDataAdapter<Data, StickerAdapter.StickerViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.sticker_item, parent, false)
        return StickerViewHolder(view)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        // getItem returns null for a placeholder that is not yet loaded, and bindPreview accepts
        // it.
        holder.bindPreview(getItem(position))
    }

    inner class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val imageView: ImageView = view.findViewById(R.id.image)

        init {
            itemView.setOnClickListener(this)
            // The cast requires the image's parent to be a ConstraintLayout; an aspectRatio of 1.5
            // gives "1.5:1", so the width is 1.5 times the height.
            val lp = imageView.layoutParams as ConstraintLayout.LayoutParams
            // Sizes the image by the adapter's aspect ratio
            lp.dimensionRatio = "$aspectRatio:1"
        }

        fun bindPreview(item: Data?) {
            // Int.MIN_VALUE is Glide's original-size value, so the preview decodes at its own size
            // rather than the view's.
            Glide.with(itemView)
                .load(item?.images?.previewGif?.url)
                .override(Int.MIN_VALUE)
                .into(imageView)
        }

        override fun onClick(view: View) {
            // The position is NO_POSITION while an item is being removed or a layout is pending,
            // so the tap is dropped instead of reading a bad index.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            // Selection uses the original rendition, not the preview; a placeholder or a missing
            // URL ends the tap silently.
            val url = getItem(position)?.images?.original?.url ?: return
            ViewUtils.hideKeyboard(itemView)
            stickerSelectedListener.onStickerSourceChanged(ImageSource.create(Uri.parse(url)))
        }
    }

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Data>() {
            override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
                return oldItem == newItem
            }

            // Items with the same id are treated as one item, which areContentsTheSame then checks
            // for changes.
            override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
