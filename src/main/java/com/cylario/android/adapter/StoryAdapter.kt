package com.cylario.android.adapter

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cylario.android.fragment.FragmentExtra
import com.cylario.android.bean.FragmentStroyNeedInfo
import com.cylario.android.fragment.FragmentStory

class StoryAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    private var items: MutableList<FragmentStroyNeedInfo>


    /**
     * Ids of listed items whose fragment has been created; containsItem answers from this set only.
     */
    val itemIds: HashSet<Long> = HashSet<Long>()

    init{
        items = ArrayList()
    }

    fun getItems(): List<FragmentStroyNeedInfo> {
        return items
    }

    fun setItems(data: MutableList<FragmentStroyNeedInfo>?) {
        Log.e("createTime",(if (data == null) 0 else data.size).toString()+" +++++++++++++setListenData+++++++++++")
        if(data == null) {
            items!!.clear()
        } else {
            items = data
        }
        // Ids no longer listed are dropped, so their fragments and saved state are removed.
        itemIds.retainAll(items.map { it.id.toLong() } + -1L)
        notifyDataSetChanged()
    }

    /**
     * FragmentStateAdapter uses this with getItemId to decide whether a fragment still belongs to
     * the adapter. An id counts only once createFragment has recorded it.
     */
    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        Log.e("hskldjflkmxlkvms","createFragment ->"+position)
        // The page after the stories tells how many are still to come.
        if (position == items.size) {
            itemIds.add(-1L)
            return FragmentExtra()
        }
        // Records the id before returning the fragment, so containsItem is true for it from then
        // on.
        itemIds.add(items[position].id.toLong())
        val fragment = FragmentStory()
        fragment.setStoryInfo(items[position])
        return fragment
    }

    override fun getItemCount(): Int {
        return items!!.size + 1
    }

    /**
     * The id comes from the item, not from its position, so a page keeps its id when the list is
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        return if (position == items.size) -1L else items!![position].id.toLong()
    }
}
