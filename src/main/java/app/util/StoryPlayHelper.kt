/*
 * Decides which voice item of a story album plays next and announces it by posting PlayPosition
 * events on EventBus instead of returning it. The position is held in currentPosition and saved
 * per album id under a "themeId2_" preference key. playWithDialog reloads it, then either asks in
 * a dialog whether to continue or start over, or passes straight to playOrNext. Negative positions
 * are signals: -1 means no voice list, -2 means every item was heard, and -3 means the logged-out
 * listen limit was reached. increaseListenNum counts listens in preferences, up to the
 * no_login_read_num setting.
 */
package app.util

import android.content.Context
import android.util.Log

import androidx.fragment.app.FragmentManager

import com.cylario.android.R
import com.cylario.android.bean.PlayPosition
import com.cylario.android.bean.ResetButton
import com.cylario.android.bean.ResultForStory
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog

import app.warm.CommonWarmView

import org.greenrobot.eventbus.EventBus

object StoryPlayHelper {
    /** 存放当前播放第几段  -1代表没有开始播放过，此时从头开始播放  */
    private var currentPosition = -1

    /**
     * Plays without forcing a restart, so a partly heard album shows the continue/start-over
     * dialog.
     */
    fun play(context: Context, bean: ResultForStory.DataBean.ItemsBean?,fragmentManager: FragmentManager) {
        playWithDialog(context, bean,fragmentManager, false)
    }

    /** 當前是否正在播放  */
    fun isPlaying(): Boolean{
        // Returns true only for positions above zero. Both -1 and 0 count as not playing, so an
        // album saved at its first item skips the dialog.
        return if(currentPosition==-1){
            false
        }else currentPosition != 0
    }

    fun playWithDialog(context: Context, bean: ResultForStory.DataBean.ItemsBean?,fragmentManager: FragmentManager,
                       shouldRestart: Boolean) {
        // A null bean, a null voice list or an empty one posts -1.
        if (bean?.getAlbum_voice()?.isEmpty() != false) {
            EventBus.getDefault().post(PlayPosition(-1))
            return
        }
        //达到收听次数
        Log.e("jslkdjflksjfkdl", "watch_" + !UserManager.isLoggedIn(context) + " ," + getListenNum(context))
        // The limit is stored as a string with a default of "3" and parsed, so a non-numeric value
        // makes parseInt throw.
        val noLoginReadNum = SpUtil.initAndGet(context)?.get("no_login_read_num", "3") as String
        // An equality test is enough here, because increaseListenNum never raises the count past
        // this limit.
        if (!UserManager.isLoggedIn(context) && getListenNum(context) == Integer.parseInt(noLoginReadNum)) {
            EventBus.getDefault().post(PlayPosition(-3))
            return
        }
        // A null id reads the key for 0. The saved value, not the one in memory, decides whether
        // the dialog is shown.
        currentPosition = getSavedPosition(context, bean?.getId()?:0)

        /*
       1、第一次点播放，则播第一条；
       2、如果开始读过，但是没听完，继续听/从头听；
       3、如果开始读过，全部听完，并再次播放，应该从第一条播起而不是接着播放下一条。
            回到首页，完全返回层
            当前页再点播放，提供两个选择，继续听/从头听
        */
        //開始讀過，沒完成
        if (!shouldRestart&& isPlaying()) {
            Log.e("jslkdjflksjfkdl", "showdialog")
            // Example: five items with position 2 saved leaves 3 items, and that number is shown
            // on the "continue" button.
            var availablePlayListSize = countRemainingItems(bean!!)
            var chosen = false
            val dialog = CommonNoAnimDialog()
            val warmView = CommonWarmView(context)
            warmView!!.setNormalTipsText("是否继续收听？")
            warmView!!.showChoose("继续听", "从头听")
            if (availablePlayListSize > 0) {
                warmView!!.setChoose1Num("" + availablePlayListSize)
            }
            warmView!!.setOnChooseListener(object : CommonWarmView.OnChooseListener {
                override fun onFirstChoice() {
                    // The flag is set before the dismiss call, so the dismiss listener sees that a
                    // choice was made and does not post ResetButton.
                    chosen = true
                    dialog!!.dismissAllowingStateLoss()
                    EventBus.getDefault().post(PlayPosition(currentPosition))
                }

                override fun onSecondChoice() {
                    chosen = true
                    dialog!!.dismissAllowingStateLoss()
                    // Resetting here and clearing the stored key make playOrNext take its saved ==
                    // -1 path, which saves and posts index 0.
                    currentPosition = -1
                    clearSavedPosition(context, bean!!.getId())
                    playOrNext(context, bean!!, shouldRestart)
                }
            })
            dialog!!.setOnDialogDismissListener(object : CommonNoAnimDialog.OnDialogDismissListener {
                override fun onDialogDismiss() {
                    if (!chosen) {
                        // Closing the dialog without picking either option only resets the play
                        // button.
                        EventBus.getDefault().post(ResetButton())
                    }
                }
            })
            dialog!!.setContentView(warmView)
            dialog!!.setThemeResId(R.style.MyDialog_notFull)
            dialog.show(fragmentManager, "warmView")
        } else {
            Log.e("jslkdjflksjfkdl", "get next")
            playOrNext(context, bean!!, shouldRestart)
        }
    }

    private fun playOrNext(context: Context, bean: ResultForStory.DataBean.ItemsBean, shouldRestart: Boolean) {
        if (shouldRestart) {
            // With shouldRestart, playback steps on from the current position. getNextIndex
            // returns that position unchanged only at the last item.
            val i = getNextIndex(context, bean)
            Log.e("jslkdjflksjfkdl", "next=$i currentPlayTag =$currentPosition")
            //还没播放完
            if (i != currentPosition) {
                currentPosition = i
                savePosition(context, bean.id, currentPosition)
                EventBus.getDefault().post(PlayPosition(currentPosition))
            } else {
                //播放完了，可以从头播放
                clearSavedPosition(context, bean.id)
                // Example: three items at position 2 gives a next index of 2, so the key is
                // cleared and -2 tells listeners the album is finished.
                EventBus.getDefault().post(PlayPosition(-2))
            }
        } else {
            val saved = getSavedPosition(context, bean.id)
            if (saved == -1) {
                currentPosition = -1
                // The reset on the line above makes getNextIndex return 0, so a cleared album
                // starts at its first item whatever was held in memory.
                currentPosition = getNextIndex(context, bean)
                savePosition(context, bean.id, currentPosition)
                EventBus.getDefault().post(PlayPosition(currentPosition))
            } else {
                currentPosition = saved
                EventBus.getDefault().post(PlayPosition(currentPosition))
            }
        }
    }

    private fun getNextIndex(context: Context, bean: ResultForStory.DataBean.ItemsBean): Int {
        // Never steps past the last index. From -1 it gives 0, and from size - 1 it gives size - 1
        // again.
        return if (currentPosition == bean.album_voice.size -1){
            currentPosition
        } else{
            currentPosition+1
        }
    }

    private fun getListenNum(context: Context): Int {
        return SpUtil.initAndGet(context)?.get("dayuListenNum", 0) as Int
    }

    fun clearSavedPosition(context: Context, themeId: Int?) {
        // -1 is the default that getSavedPosition returns for a missing key, so a cleared album
        // reads the same as one never started.
        SpUtil.initAndGet(context)?.put("themeId2_$themeId", -1)
    }

    private fun getSavedPosition(context: Context, themeId: Int): Int {
        return SpUtil.initAndGet(context)?.get("themeId2_$themeId", -1) as Int
    }

    private fun savePosition(context: Context, themeId: Int?, position: Int) {
        SpUtil.initAndGet(context)?.put("themeId2_$themeId", position)
    }

    /**
     * 当前播放的在主页播放时返回   -1代表没有开始播放过，此时从头开始播放
     */
    fun getPlayPosition(): Int {
        return currentPosition
    }
    
    /** 相当于初始化 */
    fun resetPosition(){
        currentPosition=-1
    }

    fun increaseListenNum(context: Context) {
        var listenNum = getListenNum(context)
        Log.e("jslkdjflksjfkdl", "already listen->$listenNum")
        // The count stops rising once it reaches the no_login_read_num limit.
        if (listenNum < Integer.parseInt(SpUtil.initAndGet(context)?.get("no_login_read_num", "3") as String)) {
            listenNum++
            Log.e("jslkdjflksjfkdl", "save listen->$listenNum")
            SpUtil.initAndGet(context)?.put("dayuListenNum", listenNum)
        }
    }

    /**
     * 计算剩余能听的数量
     *
     * @param bean
     * @return
     */
    private fun countRemainingItems(bean: ResultForStory.DataBean.ItemsBean): Int {
        val listSize = bean.album_voice.size
        val temp = ArrayList<Int>()
        // Counts the indices at or after currentPosition. That is the list size minus the position
        // when the position is in range, and the whole list when it is -1.
        for (i in 0 until listSize) {
            if (currentPosition > i) {
            } else {
                temp.add(i)
            }
        }
        return temp.size
    }
}
