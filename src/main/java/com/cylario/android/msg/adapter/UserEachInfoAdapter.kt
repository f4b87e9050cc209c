package com.cylario.android.msg.adapter

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cylario.android.base.fragment.ViewpagerBaseFragment

class UserEachInfoAdapter(
    var context: Context,
    fm: FragmentManager,
    private val fragmentList: List<ViewpagerBaseFragment>,
    private val titles: ArrayList<String>
) :
    FragmentPagerAdapter(fm) {
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    /**
     * Only a NullPointerException is caught and logged. Other exceptions still propagate.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (nullPointerException: NullPointerException) {
            Log.d("system error", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * Positions outside titles fall back to the base title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return if (position in 0..<titles.size)
            titles[position]
        else
            super.getPageTitle(position)
    }

    /**
     * The pages stay as they are on notifyDataSetChanged: the TabLayout set up with the ViewPager
     * reads a title change from setTitleAt itself. (POSITION_NONE rebuilt both pages on every
     * count, and each rebuilt page loaded its list again and posted the counts again.)
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_UNCHANGED
    }

    /**
     * A null result from the base passes through unchanged.
     */
    override fun saveState(): Parcelable? {
        val state: Bundle? = super.saveState() as Bundle?
        if (state != null) {
            // Never maintain any states from the base class, just null it out
            state.putParcelableArray("states", null)
        }
        return state
    }

    /**
     * An out-of-range index is ignored. A null title is stored as an empty string.
     */
    fun setTitleAt(index : Int, title : String?){
        if (index in 0 ..< titles.size) {
            titles[index] = title ?: ""
            notifyDataSetChanged()
        }
    }
}
