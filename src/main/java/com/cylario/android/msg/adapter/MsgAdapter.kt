/*
 * Shows message cards that start collapsed to one line and expand when tapped. The adapter owns
 * the items list, which updateItems replaces or extends by a page, and each holder reads and
 * writes the item at its bound position. The first tap on an unread item marks it read and reports
 * its id through readListener, while markAllRead flips every unread item at once. Holders are
 * reused, so bind resets the margins, the read styling and the line count from the item each time.
 */
package com.cylario.android.msg.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.ProgressHelper
import app.util.ViewUtils
import com.cylario.android.BR
import com.cylario.android.R
import com.cylario.android.bean.ResultForMsg
import com.cylario.android.databinding.LayoutFragmentMsgItemBinding

class MsgAdapter(
    var context: Context,
    var type: Int
) : RecyclerView.Adapter<MsgAdapter.MyHolder>() {
    inner class MyHolder(var binding: LayoutFragmentMsgItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set by bind and used by the click handler to find its item; it holds the position at the
         * last bind, not a live adapter position.
         */
        private var position : Int = 0
        init {
            binding.clickListener = View.OnClickListener { onBgClick(it) }
        }

        private fun onBgClick(view: View?) {
            if (view?.id == R.id.cons_bg) {
                items[position].is_open = true
                ProgressHelper.hideView(binding.readPoint)
                val layout = binding.contentText.layout
                // The ellipsis count on the last shown line tells whether the one-line text is cut
                // off; if the text has no layout yet the count is null, which is not 0, so the
                // text is expanded.
                val ellipsisCount = layout?.getEllipsisCount(binding.contentText.lineCount - 1)
                if (ellipsisCount != 0){
                    binding.contentText.maxLines = 999
                }else{
                    // Below Android M the text is expanded even when no ellipsis is reported.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        binding.contentText.maxLines = 999
                    }
                }
                binding.contentText.alpha = 0.6f
                binding.image.alpha = 0.6f
                // Only the first tap on an unread item calls the listener, because later taps see
                // is_read as 1.
                if (items[position].is_read == 0){
                    items[position].is_read = 1
                    readListener?.onMsgRead(items[position].id)
                }
            }
        }

        fun bind(position: Int) {
            this.position = position
            binding.contentText.textSize = 14f
            binding.contentText.letterSpacing = 0.10f

            val layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMarginStart(ViewUtils.dp2px(context, 15))
            layoutParams.setMarginEnd(ViewUtils.dp2px(context, 15))
            // Every card gets a 12dp bottom margin and only the first gets a 12dp top margin, so
            // cards are 12dp apart with no doubled gap between them.
            if (position == 0) {
                layoutParams.topMargin = ViewUtils.dp2px(context, 12)
                layoutParams.bottomMargin = ViewUtils.dp2px(context, 12)
            } else {
                layoutParams.topMargin = 0
                layoutParams.bottomMargin = ViewUtils.dp2px(context, 12)
            }
            binding.cardView.layoutParams = layoutParams
            // 这个message是否已阅读 0未读 1已读
            if (items[position].is_read == 0){
                ProgressHelper.showView(binding.readPoint)
                binding.contentText.alpha = 1.0f
                binding.image.alpha = 1.0f
            }else{
                ProgressHelper.hideView(binding.readPoint)
                binding.contentText.alpha = 0.6f
                binding.image.alpha = 0.6f
            }
            //2. 设置高度
            val textLayoutParams = binding.contentText.layoutParams
            textLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding.contentText.layoutParams = textLayoutParams
            // is_open, set by a tap, keeps a card expanded when it is scrolled away and bound
            // again.
            val open = items[position].is_open
            if (open)
                binding.contentText.maxLines = 999
            else
                binding.contentText.maxLines = 1
        }
    }

    val items: MutableList<ResultForMsg.DataBean.ItemsBean> = ArrayList()
    var readListener : MsgReadListener? = null

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(position)
        // binding variable id of the item
        holder.binding.setVariable(BR.msg, items[position])
        // Applies the msg binding right away, inside this bind call.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflate = LayoutFragmentMsgItemBinding.inflate(
            LayoutInflater.from(context), parent, false
        )
        return MyHolder(inflate)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each changed row gets its own notifyItemChanged, so only the rows that were unread are
     * redrawn.
     */
    fun markAllRead() {
        for (i in items.indices) {
            if (items[i].is_read == 0) {
                items[i].is_read = 1
                notifyItemChanged(i)
            }
        }
    }

    /**
     * With refresh true the whole list is replaced, and a null list leaves it empty; with refresh
     * false the list is appended to, and a null list changes nothing. With 20 items, appending 10
     * inserts rows 20 to 29.
     */
    fun updateItems(refresh : Boolean, list: List<ResultForMsg.DataBean.ItemsBean>?) {
        if (refresh){
            items.clear()
            if (list != null) {
                items.addAll(list)
            }
            notifyDataSetChanged()
        }else{
            list?.let {
                val start = items.size
                items.addAll(it)
                notifyItemRangeInserted(start, it.size)
            }
        }
    }

    /**
     * Receives the item id when a tap first marks an unread message read.
     */
    interface MsgReadListener {
        fun onMsgRead(id: Int)
    }
}
