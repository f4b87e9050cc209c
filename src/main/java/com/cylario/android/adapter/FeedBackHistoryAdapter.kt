/*
 * Shows a list of feedback entries, each with its text, time, a support reply line and attachment
 * rows that appear only when the entry has files. Entries start empty and grow through addItems,
 * which appends and redraws every row. The secondary constructor must be used, because inflating
 * rows and copying text both read context. A long press on the entry text copies it to the
 * clipboard, and a tap on an attachment row hands that row and its file list to the listener.
 */
package com.cylario.android.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ProgressHelper
import app.util.ToastHelper
import com.cylario.android.R
import com.cylario.android.bean.ResultForGetFeedBackList

class FeedBackHistoryAdapter() : RecyclerView.Adapter<FeedBackHistoryAdapter.MyHolder>() {

    var items: MutableList<ResultForGetFeedBackList.DataBean.ItemsBean> = ArrayList()
    /**
     * Set only by the secondary constructor; an adapter built with the no-arg constructor throws
     * UninitializedPropertyAccessException on its first onCreateViewHolder.
     */
    lateinit var context: Context
    /**
     * Fetched on the first long press and reused after that.
     */
    var clipboardManager: ClipboardManager? =null
    /**
     * Optional; while it is null, taps on attachment rows do nothing.
     */
    var listener:OnFileClickListener? =null

    constructor(context: Context) : this() {
        this.context = context
        this.items = ArrayList()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.layout_feedback_history_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onViewRecycled(holder: MyHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows those entries twice.
     */
    fun addItems(data: List<ResultForGetFeedBackList.DataBean.ItemsBean>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        holder.contentView.text = items[position].content
        holder.timeView.text = items[position].created_at
        // A null reply becomes an empty string so that one isEmpty check below covers both cases.
        var reply = items[position].reply
        if (reply == null) {
            reply = ""
        }
        // Example: reply "ok" gives "客服：ok", while a null or empty reply gives the waiting text.
        val replyText: String = if (TextUtils.isEmpty(reply)) {
            "请等待回复"
        } else {
            "客服：$reply"
        }
        holder.replyView.text = replyText

        // Set again on every bind, replacing the listener from the holder's previous entry;
        // returning true consumes the long press.
        holder.contentView.setOnLongClickListener {
            if (clipboardManager==null){
                clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }
            val cd = ClipData.newPlainText("copy", holder.contentView.text.toString())
            clipboardManager?.setPrimaryClip(cd)
            ToastHelper.showToast(context,"已复制")
            true
        }
        // Both branches are needed because holders are reused, and a row that showed files could
        // otherwise keep a visible attachment layout.
        if (items[position].files==null||(items[position].files!=null&&items[position].files!!.size==0)){
            ProgressHelper.hideView(holder.filesLayout)
        }else
        {
            ProgressHelper.showView(holder.filesLayout)
        }
        // Reads the file list from items at the position bound here, at the moment of the tap.
        holder.filesLayout.setOnClickListener {
            if (listener!=null){
                listener!!.onFilesClick(holder.filesLayout,items[position].files)
            }
        }

        if (items[position].reply_files==null||(items[position].reply_files!=null&&items[position].reply_files!!.size==0)){
            ProgressHelper.hideView(holder.replyFilesLayout)
        }else
        {
            ProgressHelper.showView(holder.replyFilesLayout)
        }

        holder.replyFilesLayout.setOnClickListener {
            if (listener!=null){
                listener!!.onFilesClick(holder.replyFilesLayout,items[position].reply_files)
            }
        }

    }

    /**
     * Returns the live backing list rather than a copy, so edits made through it appear only after
     * a notify call.
     */
    fun getItemList(): MutableList<ResultForGetFeedBackList.DataBean.ItemsBean>? {
        return items
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView:TextView = itemView.findViewById(R.id.tv_feedback_content);
        val replyView:TextView = itemView.findViewById(R.id.tv_feedback_reply);
        val timeView:TextView = itemView.findViewById(R.id.tv_feedback_time);

        val filesLayout:LinearLayout = itemView.findViewById(R.id.lin_watch_extra) //附件
        val eachLayout:LinearLayout = itemView.findViewById(R.id.lin_each);
        val replyFilesLayout:LinearLayout = itemView.findViewById(R.id.lin_watch_reply_extra);
    }


    /**
     * Receives the tapped row and the attachment strings of either the entry itself or its reply.
     */
    interface OnFileClickListener{
        fun onFilesClick(v:View,data: List<String>)
    }

}
