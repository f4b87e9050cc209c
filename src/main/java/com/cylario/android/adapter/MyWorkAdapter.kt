/*
 * Shows a flat list where entries with type 1 render as date headers and all others as playable
 * work rows. updateItems loads data. Tapping a row flips its play flag, rebinds it and reports to
 * the listener, which can later call stopPlaying to clear the flag. A long press asks the listener
 * to delete, and removeItem drops the row together with its header when that header would be left
 * with no rows. Holders read their index from a positions field set on each bind, so rows must be
 * rebound whenever indices shift.
 */
package com.cylario.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.constant.AppConstants
import app.util.ProgressHelper
import app.util.ToastHelper
import com.cylario.android.BR
import com.cylario.android.R
import com.cylario.android.bean.ResultForMyWork
import com.cylario.android.databinding.LayoutMyWorkItemBinding
import com.cylario.android.databinding.LayoutMyWorkItemDateBinding

class MyWorkAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<ResultForMyWork.DataBean.ItemsBean> = mutableListOf()
    private var dateViewType = 0
    private val itemViewType = 1
    var listener: WorkActionListener? = null

    interface WorkActionListener {
        fun onPlayToggled(isPlaying: Boolean, url: String, position: Int)
        fun onDeleteRequested(id: Int, position: Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 maps to view type 0 (date header); any other type, including 0, maps to 1 (work
        // row).
        return if (items[position].type == 1) dateViewType else itemViewType
    }


    /**
     * With refresh the list is replaced, and a null list just empties it. Otherwise items are
     * appended. Both paths redraw everything.
     */
    fun updateItems(refresh: Boolean, itemList: MutableList<ResultForMyWork.DataBean.ItemsBean>?) {
        if (refresh) {
            items.clear()
            if (itemList != null) {
                items.addAll(itemList)
            }
            notifyDataSetChanged()
        } else {
            if (itemList != null) {
                items.addAll(itemList)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * -1 means nothing is playing, and indices past the end are ignored. Only the flag and the row
     * change; the listener is not called.
     */
    fun stopPlaying(runningIndex: Int) {
        if (runningIndex != -1 && runningIndex < items.size) {
            items[runningIndex].play = false
            notifyItemChanged(runningIndex)
        }
    }

    /**
     * Position must be at least 1 because the entry before it is always read. The header is
     * dropped only if the previous entry is a date and the next entry is a date or the end of the
     * list.
     */
    fun removeItem(position: Int) {
        val preIndex = position - 1
        val preItem = items[preIndex]
        var isEmptyPreDate = false
        if (preItem != null && preItem.type == 1) {
            isEmptyPreDate = true
        }
        val nextIndex = position + 1
        // Starts true so that a row at the end of the list counts as having no following rows.
        var isEmptyNextDate = true
        if (nextIndex != items.size) {
            val nextItem = items[nextIndex]
            if (nextItem != null && nextItem.type == 1) {
                isEmptyNextDate = true
            } else {
                isEmptyNextDate = false
            }
        }
        // Example: [date A, work, date B], removing 1 gives [date B], a range removal of (0, 2)
        // and a rebind of index 0, count 1.
        if (isEmptyPreDate && isEmptyNextDate) {
            // The row goes first; removing preIndex first would shift the row down to preIndex.
            items.removeAt(position)
            items.removeAt(preIndex)
            notifyItemRangeRemoved(preIndex, 2)
            if (preIndex != items.size) { //如果操作的位置不是最后一个 需要更新位置
                notifyItemRangeChanged(preIndex, items.size - preIndex)
            }
        } else {
            items.removeAt(position)
            notifyItemRemoved(position)
            if (position != items.size) { //如果操作的位置不是最后一个 需要更新位置
                notifyItemRangeChanged(position, items.size - position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyDateHolder) {
            // Stored so the click listeners set once in the holder's init act on the current row.
            holder.positions = position
            holder.binding.setVariable(BR.date, items[position])
            holder.binding.executePendingBindings()
        } else if (holder is MyHolder) {
            holder.positions = position
            holder.binding.setVariable(BR.info, items[position])
            holder.binding.executePendingBindings()
            // A playing row shows the animated loading indicator in place of the play icon.
            if (items[position].play) {
                holder.binding.loadingIndicator?.smoothToShow()
                ProgressHelper.showView(holder.binding.loadingIndicator)
                ProgressHelper.hideView(holder.binding.playIcon)
            } else {
                holder.binding.loadingIndicator?.stopAnimation()
                ProgressHelper.hideView(holder.binding.loadingIndicator)
                ProgressHelper.showView(holder.binding.playIcon)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == dateViewType) {
            val binding: LayoutMyWorkItemDateBinding = LayoutMyWorkItemDateBinding.inflate(LayoutInflater.from(context), parent, false)
            MyDateHolder(binding)
        } else {
            val binding = LayoutMyWorkItemBinding.inflate(LayoutInflater.from(context), parent, false)
            MyHolder(binding)
        }
    }

    inner class MyHolder(var binding: LayoutMyWorkItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var positions = 0

        init {
            if (!AppConstants.isLightMode) {
                binding.timeTagImage.setImageResource(R.mipmap.my_work_time_dark)
            }
            binding.clickListener = View.OnClickListener { view ->
                when (view.id) {
                    R.id.cons_work_item -> {
                        // Flips the flag and rebinds before notifying, so the listener receives
                        // the new state, the URL and the index.
                        this@MyWorkAdapter.items[this@MyHolder.positions].play = !this@MyWorkAdapter.items[this@MyHolder.positions].play
                        this@MyWorkAdapter.notifyItemChanged(this@MyHolder.positions)
                        if (listener != null) {
                            listener!!.onPlayToggled(items[this@MyHolder.positions].play, items[this@MyHolder.positions].url, this@MyHolder.positions)
                        }
                    }
                }
            }
            binding.rootLayout.setOnLongClickListener { view ->
                if (items[positions].status == 1) {
                    ToastHelper.showToast(this@MyWorkAdapter.context, "已通过语音不能删除")
                } else {
                    // A missing id is passed as 0.
                    listener?.onDeleteRequested(items[positions]?.id ?: 0, positions)
                }
                true
            }
        }
    }

    inner class MyDateHolder(var binding: LayoutMyWorkItemDateBinding) : RecyclerView.ViewHolder(binding.root) {
        var positions = 0
    }
}
