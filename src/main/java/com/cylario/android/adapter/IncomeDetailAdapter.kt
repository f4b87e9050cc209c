/*
 * Shows income entries by binding each item to the income variable of the row layout. updateItems
 * either replaces the list, when refresh is set, or appends to it, and both cases redraw every
 * row. Each holder records the position it was last bound to.
 */
package com.cylario.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.BR
import com.cylario.android.bean.ResultForBonus
import com.cylario.android.databinding.LayoutIncomeDetailItemBinding

/**
 * 收益明细
 */
class IncomeDetailAdapter(context: Context) : RecyclerView.Adapter<IncomeDetailAdapter.MyHolder>() {

    var context: Context
    /**
     * Set to an empty list in init and changed only through updateItems.
     */
    var items :MutableList<ResultForBonus.DataBean.ItemsBean>
    var listener :OnBonusActionListener? =null

    init {
        this.context = context
        this.items = ArrayList()
    }

    interface OnBonusActionListener{
        fun onItemClick(orderId:String)
        fun onItemLongClick(orderId:String)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindPosition = position
        holder.binding.setVariable(BR.income,items[position])
        // Applies the new values at once so that a reused row does not keep showing the previous
        // entry's data.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutIncomeDetailItemBinding.inflate(LayoutInflater.from(context),parent,false));
    }

    /**
     * 更新
     */
    fun updateItems(refresh: Boolean, itemsBean: MutableList<ResultForBonus.DataBean.ItemsBean>?) {
        // With refresh set, the list is cleared even when itemsBean is null, leaving it empty;
        // without refresh, a null itemsBean leaves it unchanged.
        if (refresh){
            items.clear()
            if (itemsBean!=null) items.addAll(itemsBean)
            this.notifyDataSetChanged()
        }else{
            if (itemsBean!=null) items.addAll(itemsBean)
            this.notifyDataSetChanged()
        }
    }

    inner class MyHolder(binding: LayoutIncomeDetailItemBinding) : RecyclerView.ViewHolder(binding.root){
        var binding:LayoutIncomeDetailItemBinding =binding
        var bindPosition = 0

    }


}
