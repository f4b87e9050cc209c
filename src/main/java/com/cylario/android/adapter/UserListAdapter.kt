/*
 * Lists logged-in user entries through data binding. Each holder remembers the position it last
 * bound, and its single click listener reports the user at that position to UserSelectListener.
 * addItems appends entries and redraws the whole list. Rows are inflated with context, so it must
 * be set before the first row is created.
 */
package com.cylario.android.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.BR
import com.cylario.android.R
import com.cylario.android.bean.ResultForLogin
import com.cylario.android.databinding.LayoutUserListItemBinding

class UserListAdapter(): RecyclerView.Adapter<UserListAdapter.MyHolder>(){

    lateinit var context: Context
    var items: MutableList<ResultForLogin.DataBean> = ArrayList()
    var listener: UserSelectListener? = null

    constructor(context: Context) : this() {
        this.context = context
        this.items = ArrayList();
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        val binding = holder.binding
        binding.setVariable(BR.userBean, items[i])
        // Holders are reused across rows, so the position is refreshed on every bind. The click
        // listener reads it only when tapped.
        holder.itemPosition = i
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding: LayoutUserListItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.layout_user_list_item, parent, false
        )
        return MyHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    inner class MyHolder(binding: LayoutUserListItemBinding): RecyclerView.ViewHolder(binding.root) {
        var binding: LayoutUserListItemBinding
        var itemPosition = 0

        init {
            this.binding = binding
            // The tint and the click listener are set once per holder, not on each bind.
            this.binding.tagImage.setColorFilter(Color.parseColor("#333333"))
            this.binding.setClickListener(View.OnClickListener {
                    listener?.onUserSelected(items[itemPosition])
            })
        }
    }


    fun addItems(data: List<ResultForLogin.DataBean>) {
        // Entries are only ever appended here and never replaced; there is no way to clear them.
        items.addAll(data)
        notifyDataSetChanged()
    }


    interface UserSelectListener {
        fun onUserSelected(user: ResultForLogin.DataBean)
    }
}
