/*
 * Holds up to three picked pictures or videos, followed by an add tile of type 0 while there is
 * still room. Each entry's type is its view type, so 0 creates an add holder and any other value
 * creates a picture holder. addPictures removes the trailing tile, adds only as many entries as
 * there are free slots and appends the tile again if room is left. The delete button on a picture
 * removes that entry and restores the tile. listener receives taps on the add tile and on
 * pictures.
 */
package com.cylario.android.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.BR
import com.cylario.android.R
import com.cylario.android.bean.VideoPicData
import com.cylario.android.databinding.LayoutSelectPicAddBinding
import com.cylario.android.databinding.LayoutSelectPicVideoBinding

class FeedBackSelectAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var context: Context
    var dataList :ArrayList<VideoPicData> = ArrayList()
    /**
     * The limit on picked entries; the add tile does not count toward it.
     */
    private val maxCount=3

    var listener: OnPicActionListener? =null


    /**
     * Starts with only the add tile.
     */
    init {
        this.context = context
        dataList.add(VideoPicData(0,false,""))
        this.notifyDataSetChanged();
    }

    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * 剩余数量
     */
    fun getRemainingCount(): Int {
        // The trailing add tile is not counted. Example: [pic, pic, add] gives 3-3+1=1, [pic, pic,
        // pic] gives 0, and an empty list gives 3.
        var remainCount=0
        remainCount = if (dataList.size==0){
            maxCount
        }else{
            val hasAdd = dataList[dataList.size-1].type ==0
            maxCount - dataList.size + if (hasAdd) 1 else 0
        }
        return remainCount
    }

    /**
     * 添加数据
     */
    fun addPictures(data:ArrayList<VideoPicData>){
        val size = dataList.size
        // Three entries ending in a picture means the list is full and has no tile, so nothing
        // changes.
        if (size == maxCount&&dataList[size-1].type==1){
            return
        }
        if (size!=0){
            // Drops the trailing add tile so that new entries go at the end and the tile can be
            // put back after them.
            dataList.removeAt(size-1)
        }
        val remainingCount = getRemainingCount()
        if (remainingCount==0){
            return
        }
        val startPos = dataList.size
        // Example: with two free slots and four entries passed in, only the first two are added.
        if (data.size > remainingCount){
            dataList.addAll(startPos,data.subList(0,remainingCount))
        }else{
            dataList.addAll(startPos,data)
        }

        // The tile comes back only while room remains; [pic] plus two entries gives [pic, pic,
        // pic] with no tile.
        if (getRemainingCount()!=0){
            dataList.add(VideoPicData(0,false,""))
        }
        this.notifyDataSetChanged()
    }

    /**
     * 重置选择
     */
    fun resetSelection() {
        // A list with one entry holds only the add tile, so there is nothing to reset.
        if (dataList.size>1){
            dataList.clear()
            dataList.add(VideoPicData(0,false,""))
            this.notifyDataSetChanged()
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The add tile holder has nothing to bind.
        if (holder is MyPicHolder){
            // Stored so that this holder's click handler knows which entry it acts on.
            holder.bindPosition = position
            holder.binding.setVariable(BR.data,dataList[position])
            holder.binding.executePendingBindings()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder:RecyclerView.ViewHolder
        when(viewType){
            0 ->{
                val bindingAdd = LayoutSelectPicAddBinding.inflate(LayoutInflater.from(context),parent,false);
                holder = MyAddHolder(bindingAdd)
            }
            else ->{
                val binding = LayoutSelectPicVideoBinding.inflate(LayoutInflater.from(context),parent,false)
                holder = MyPicHolder(binding)
            }
        }
        return holder
    }

    inner class MyPicHolder(binding: LayoutSelectPicVideoBinding) : RecyclerView.ViewHolder(binding.root){
        var binding: LayoutSelectPicVideoBinding= binding
        var bindPosition = 0

        init {
            // Applied once when the holder is created, not on each bind.
            binding.imgIcon.setColorFilter(Color.parseColor("#62A09B"), PorterDuff.Mode.SRC_IN);
            binding.setClickListener {
                when(it.id){
                    R.id.img_select ->{
                        listener?.onPicSelect(bindPosition)
                    }
                    R.id.btn_del ->{
                        // After removal, the range change rebinds the later rows so that their
                        // bindPosition moves down by one.
                        dataList.removeAt(bindPosition)
                        this@FeedBackSelectAdapter.notifyItemRemoved(bindPosition)
                        if (bindPosition != dataList.size){
                            this@FeedBackSelectAdapter.notifyItemRangeChanged(bindPosition,dataList.size-bindPosition)
                        }
                        // Deleting from a full list leaves it with no tile. Example: deleting the
                        // middle entry of [pic, pic, pic] leaves [pic, pic], and the add tile is
                        // then appended.
                        if (dataList[dataList.size-1].type!=0){
                            dataList.add(VideoPicData(0,false,""))
                            this@FeedBackSelectAdapter.notifyItemInserted(dataList.size-1)
                        }
                    }
                }
            }
        }




    }


    inner class MyAddHolder(binding: LayoutSelectPicAddBinding) : RecyclerView.ViewHolder(binding.root){

        init {
            binding.setClickListener {
                when(it?.id){
                    R.id.card_add ->{
                        listener?.onAddClick()
                    }
                }
            }
        }

    }


    interface OnPicActionListener{
        fun onAddClick()
        /**
         * Receives the bound position of the tapped picture.
         */
        fun onPicSelect(position: Int)
    }

}
