/*
 * Shows privacy menu entries as titled rows in a RecyclerView and hands the tapped entry's url to
 * the listener. In light mode, each row's background is picked from its position, so the list
 * reads as one rounded group; other modes show plain rows. updateData swaps the list and redraws
 * every row. Rows are inflated with context, so it must be set before the first row is created.
 */
package com.cylario.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.R
import com.cylario.android.bean.ResultForPrivacyMenuData
import app.constant.AppConstants
import app.util.ProgressHelper

class PersonPrivacyAdapter() : RecyclerView.Adapter<PersonPrivacyAdapter.MyHolder>() {

    lateinit var context: Context
    /**
     * The list is read on every bind, so it has to match getItemCount until notifyDataSetChanged
     * has run.
     */
    var data: MutableList<ResultForPrivacyMenuData.Data> = ArrayList()
    var listener: OnUrlClickListener? = null

    constructor(context: Context) : this() {
        this.context = context
        this.data = ArrayList()
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        // Outside light mode, rows get no background and no divider, whatever their position.
        if(!AppConstants.isLightMode) {
            holder.container.background = null
            ProgressHelper.hideView(holder.bottomLine)
        } else if(data.size == 1) {
            holder.container.setBackgroundResource(
                R.drawable.ripple_menu_item_bg_light_single
            )
            ProgressHelper.hideView(holder.bottomLine)
        } else {
            ProgressHelper.showView(holder.bottomLine)
            // With three rows, row 0 gets the top background, row 1 the middle one, and row 2 the
            // bottom one with its divider hidden; rows 0 and 1 keep the divider.
            if(i == 0) {
                holder.container.setBackgroundResource(R.drawable.ripple_menu_item_bg_light_top)
            } else if(i == data.size - 1) {
                holder.container.setBackgroundResource(
                    R.drawable.ripple_menu_item_bg_light_bottom
                )
                ProgressHelper.hideView(holder.bottomLine)
            } else {
                holder.container.setBackgroundResource(R.drawable.ripple_menu_item_bg_light)
            }
        }
        holder.titleView.text = data[i].title
        // The listener is read when the row is tapped, so it can be set after binding; a null
        // listener makes taps do nothing.
        holder.container.setOnClickListener {
            listener?.onUrlClick(data[i].url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v: View = LayoutInflater.from(context)
            .inflate(R.layout.layout_common_set_menu_item, parent, false)
        return MyHolder(
            v
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class MyHolder : RecyclerView.ViewHolder {
        val container: ConstraintLayout
        val bottomLine: View
        val titleView: TextView

        constructor(itemView: View) : super(itemView) {
            container = itemView.findViewById(R.id.cons_menu_item)
            titleView = itemView.findViewById(R.id.item_title)
            bottomLine = itemView.findViewById(R.id.bottom_line)
        }
    }


    fun updateData(data: MutableList<ResultForPrivacyMenuData.Data>?) {
        // Null empties the current list in place. Any other list is stored itself, so later
        // changes made to it by the caller show up on the next bind.
        if(data == null) {
            this.data.clear()
        } else {
            this.data = data
        }
        notifyDataSetChanged()
    }


    interface OnUrlClickListener {
        fun onUrlClick(url: String)
    }

}
