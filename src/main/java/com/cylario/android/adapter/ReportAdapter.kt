/*
 * Shows report items through data binding as a single-choice list. Each row's check mark follows
 * its item's is_check flag. A tap sets that flag, clears it on the previous selection, and redraws
 * both rows through setSelectedPosition. selectedItem then returns the chosen item. setItems
 * replaces the list and resets the selection to none.
 */
package com.cylario.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.BR
import com.cylario.android.R
import com.cylario.android.bean.ReportItem
import com.cylario.android.databinding.LayoutReportItemBinding
import playback.PlaybackReporter

class ReportAdapter(context: Context): RecyclerView.Adapter<ReportAdapter.MyHolder>() {

    var context: Context
    private var items: List<ReportItem>? = null
    /**
     * -1 means nothing is selected; any other value is an index into items.
     */
    private var selectedPosition = -1
    val selectedItem: ReportItem?
        get() = if(selectedPosition == -1) null else items?.get(selectedPosition)
    var listener: PlaybackReporter.ProgressListener? = null

    init {
        this.context = context
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        val binding = holder.binding
        binding?.setVariable(BR.reportData, if(items != null) items!![i] else null)
        holder.binding?.executePendingBindings()
        val checkView = holder.binding?.checkMark
        // The mark comes from the item's flag, not from selectedPosition, so flags that are
        // already set in the data also show.
        checkView?.visibility =
            if(items != null && items!![i].isIs_check()) View.VISIBLE else View.GONE
        val itemLayout = holder.binding?.itemLayout
        itemLayout?.setOnClickListener {
            val item = items?.get(i)
            // Example: row 2 is selected and row 5 is tapped. Item 5 is flagged, item 2 is
            // unflagged, and setSelectedPosition(5) redraws rows 5 and 2.
            item?.setIs_check(true)
            if(selectedPosition != -1) {
                val oldCheckedItem = items?.get(selectedPosition)
                oldCheckedItem?.setIs_check(false)
            }
            setSelectedPosition(i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding: LayoutReportItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.layout_report_item,
            parent,
            false
        )
        return MyHolder(binding)
    }


    override fun getItemCount(): Int {
        return if(items != null) items!!.size else 0
    }


    inner class MyHolder(binding: LayoutReportItemBinding): RecyclerView.ViewHolder(binding.root) {
        var binding: LayoutReportItemBinding? = null

        init {
            this.binding = binding
        }
    }


    fun setSelectedPosition(position: Int) {
        // Tapping the row that is already selected redraws nothing.
        if(position != selectedPosition) {
            notifyItemChanged(position)
            if(selectedPosition != -1) {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = position
        }
    }


    fun setItems(data: List<ReportItem>) {
        this.items = data
        // The old index may not exist in the new list, so the selection is cleared.
        selectedPosition = -1
        notifyDataSetChanged()
    }
}
