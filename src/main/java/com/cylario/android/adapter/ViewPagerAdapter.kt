/*
 * Serves a caller-supplied list of BaseFragment pages to a ViewPager through
 * FragmentStatePagerAdapter. getItem returns the stored instances themselves. setFragments swaps
 * the list, and because every position reports POSITION_NONE, all pages are rebuilt. saveState
 * keeps the base bundle but removes the saved fragment states, so restored pages start fresh.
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

class ViewPagerAdapter(fm: FragmentManager, fragmentList: ArrayList<BaseFragment>) :
    FragmentStatePagerAdapter(fm) {

    private var fragments: ArrayList<BaseFragment>

    init{
        this.fragments = fragmentList
    }

    fun getFragment(position: Int): BaseFragment {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return fragments.get(position);
    }
    fun hasFragments(): Boolean {
        return !fragments.isEmpty();
    }
    fun setFragments(fragmentList: ArrayList<BaseFragment>) {
        // The caller's list is stored itself, so later changes to it show up in getCount and
        // getItem.
        fragments = fragmentList
        notifyDataSetChanged();
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    override fun finishUpdate(container: ViewGroup) {
        // A NullPointerException from the base commit is logged and swallowed, so the pager keeps
        // running.
        try {
            super.finishUpdate(container)
        } catch (nullPointerException: NullPointerException) {
            Log.d("system error", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun saveState(): Parcelable? {
        // The base may return null when there is nothing to save; that null is passed on
        // unchanged.
        val bundle: Bundle? = super.saveState() as Bundle?;
        if(bundle != null) {
            // drop the saved fragment states
            bundle.putParcelableArray("states", null)
        }
        return bundle
    }

    // every page is recreated on notifyDataSetChanged
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
