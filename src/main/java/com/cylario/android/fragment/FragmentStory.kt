/*
 * Shows a story's title in a centered DynamicTextSizeView and its description in tv_extra. After
 * layout, it checks whether the description's first line was ellipsized. If it was, the text is
 * rebuilt as a cut form ending in "..." on a new line, limited to two lines, and tv_extra gets a
 * click listener whose tv_extra case in handleClick opens a dialog with the full description.
 * Otherwise tv_extra's click listener is cleared. storyInfo must be supplied through either setter
 * before the view is built.
 */
package com.cylario.android.fragment

import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import app.warm.HereTextDialog
import com.cylario.android.R
import com.cylario.android.base.fragment.BaseFragment
import com.cylario.android.bean.FragmentStroyNeedInfo
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.view.DynamicTextSizeView

class FragmentStory : BaseFragment() {
    private var storyInfo: FragmentStroyNeedInfo? = null

    fun getStoryInfo(): FragmentStroyNeedInfo? {
        return storyInfo
    }

    fun setStoryInfo(_storyInfo: FragmentStroyNeedInfo?) {
        storyInfo = _storyInfo
    }

    /**
     * Has the same effect as setStoryInfo.
     */
    fun setStoryInfoDirect(_storyInfo: FragmentStroyNeedInfo?) {
        storyInfo = _storyInfo
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_story
    }

    override fun initView() {
        (findCachedView(R.id.tv_title)!! as DynamicTextSizeView).enableCentering()
        (findCachedView(R.id.tv_title)!! as DynamicTextSizeView).setText(
            storyInfo?.title,
            TextView.BufferType.NORMAL
        )
        val desc = storyInfo?.desc ?: ""
        (findCachedView(R.id.tv_extra) as TextView).text = desc
        Log.e("jslkdjlskdjfklds", "123_" + storyInfo?.title + "_" + storyInfo?.desc)
        // Posting defers the check until tv_extra has been laid out. Before that its layout is
        // null, and checkEllipsis would count 0 ellipsized characters.
        findCachedView(R.id.tv_extra)!!.post(Runnable {
            checkEllipsis(this@FragmentStory, desc)
        })
    }


    override fun initData() {

    }

    override fun onPageShow() {
    }

    override fun handleClick(v: View?) {
        when (v?.id) {
            R.id.tv_extra -> {
                // Shows the whole description, not the cut text, in a HereTextDialog hosted by the
                // child fragment manager under the tag "watchMoreView".
                val commonDialog = CommonNoAnimDialog()
                val contentView = HereTextDialog(requireContext())
                contentView.setHereTxt(storyInfo?.desc ?: "")
                commonDialog.setContentView(contentView)
                commonDialog.setThemeResId(R.style.MyDialog_notFull)
                commonDialog.show(childFragmentManager, "watchMoreView")
            }
        }
    }


    companion object {
        fun checkEllipsis(_fragment: FragmentStory, desc: String) {
            val tv_extra = _fragment.findCachedView(R.id.tv_extra) as TextView?
            val layout = tv_extra?.layout
            // Only the first line's ellipsis count is read. A missing view or layout yields 0,
            // which takes the branch that removes the click listener.
            val retNum =
                if (tv_extra == null || layout == null) 0 else layout.getEllipsisCount(0)
            // 第一行的省略字符是否大于0
            // 如果大于0表示有省略，但是还是要减去那个字符串的长度
            // 如果等于0进行其他操作
            Log.e("jksljdlkfskdlf", retNum.toString() + "")
            if (retNum != 0) {
                // From API 23 the cut drops the ellipsized characters from the end. For example, a
                // 50-character description with 20 ellipsized keeps characters 0 to 29, then a
                // newline and "...". Below API 23 the cut falls at the end of the first laid-out
                // line.
                if (Build.VERSION.SDK_INT >= 23) {
                    (_fragment.findCachedView(R.id.tv_extra) as TextView).maxLines = 2
                    (_fragment.findCachedView(R.id.tv_extra) as TextView?)
                        ?.setText(desc.substring(0, desc.length - retNum) + "\n" + "...")
                } else {
                    (_fragment.findCachedView(R.id.tv_extra) as TextView).maxLines = 2
                    var end1 = (_fragment.findCachedView(R.id.tv_extra) as TextView).layout.getLineEnd(0)
                    Log.e("jksljdlkfskdlf", "end1 ," + end1.toString())
                    (_fragment.findCachedView(R.id.tv_extra) as TextView?)
                        ?.setText(desc.substring(0, end1) + "\n" + "...")
                }
                // Only an ellipsized description gets a click listener, so the full-text dialog
                // can be reached only when the text was cut.
                _fragment.findCachedView(R.id.tv_extra)!!.setOnClickListener(_fragment)
            } else {
                _fragment.findCachedView(R.id.tv_extra)!!.setOnClickListener(null)
            }
        }
    }
}
