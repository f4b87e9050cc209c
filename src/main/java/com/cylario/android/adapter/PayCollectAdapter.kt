/*
 * Pages a caller-supplied list of BaseFragment, storing that list itself rather than a copy.
 * setFragments swaps the list and notifies the pager, and because getItemPosition always returns
 * POSITION_NONE, every page is then rebuilt.
 */
package com.cylario.android.adapter

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cylario.android.base.fragment.BaseFragment

class PayCollectAdapter(fm: FragmentManager, fragmentList: ArrayList<BaseFragment>) : FragmentStatePagerAdapter(fm) {
    private var fragments: ArrayList<BaseFragment> = ArrayList()

    init {
        fragments = fragmentList
    }

    fun hasFragments(): Boolean {
        return fragments.isNotEmpty()
    }

    /**
     * Throws for an index outside the list.
     */
    fun getFragment(pos: Int): BaseFragment {
        return fragments[pos]
    }

    fun setFragments(fragmentList: ArrayList<BaseFragment>) {
        fragments = fragmentList
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    /**
     * A NullPointerException from the base class is logged and swallowed.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (nullPointException: NullPointerException) {
            Log.d("system error", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Reports every page as gone so the pager recreates all of them on each notify.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * Nulls the saved fragment states the base class keeps under "states", so pages are not
     * restored from them.
     */
    override fun saveState(): Parcelable? {
        val bundle = super.saveState() as Bundle?
        bundle?.putParcelableArray("states", null)
        return bundle
    }
}
