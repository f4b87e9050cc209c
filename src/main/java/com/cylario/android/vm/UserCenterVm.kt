/*
 * Loads the user's profile into userInfoLiveData, posting the response on success and null on
 * error, and runs a looping float animation over five menu views. startMenuAnimation builds one
 * AnimatorSet and keeps it in animatorSet. While that set runs, a repeat call returns early, and
 * stopAnimation can cancel it. Until the set is cleared, it keeps references to the views.
 */
package com.cylario.android.vm

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Log
import android.view.View
import app.constant.AppConstants
import com.cylario.android.bean.ResultForUserInfo
import com.cylario.android.vm.model.BaseViewModel
import app.callback.ResultCallback
import java.util.Random

class UserCenterVm : BaseViewModel<Any>() {

    val userInfoLiveData by lazy {
        SingleLiveEvent<ResultForUserInfo>()
    }

    var animatorSet: AnimatorSet? = null

    fun stopAnimation() {
        // A set that has already ended is neither cancelled nor cleared here; the next start
        // replaces it.
        if (animatorSet?.isRunning == true) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }


    fun requestUserInfo() {
        AppConstants.apiClient?.getUserInfo(object : ResultCallback<ResultForUserInfo> {
            override fun onError(msg: String) {
                userInfoLiveData.value = null
            }

            override fun onSuccess(info: ResultForUserInfo) {
                userInfoLiveData.value = info
            }

            override fun onComplete() {
            }
        })
    }


    // Each menu floats up and down by a random offset, most of them after a random delay
    fun startMenuAnimation(
        menu1: View,
        menu2: View,
        menu3: View,
        menu4: View,
        menu5: View
    ) {
        if (animatorSet?.isRunning == true) {
            return
        }
        Log.e("sjdkljflksdjfklsdf", "1")
        // The peak is 20 plus 0..9, so menus 1 to 4 rise to between 20 and 29 pixels; for example,
        // nextInt returning 4 gives 24f.
        var animator1 = ObjectAnimator.ofFloat(menu1, "translationY", 0f, 20 + Random().nextInt(10)
            .toFloat())
        animator1.repeatMode = ObjectAnimator.REVERSE
        // REVERSE with 9999 repeats gives an up-and-down motion that is close to endless.
        animator1.repeatCount = 9999
        var animator2 = ObjectAnimator.ofFloat(menu2, "translationY", 0f, 20 + Random().nextInt(10)
            .toFloat())
        animator2.repeatMode = ObjectAnimator.REVERSE
        animator2.repeatCount = 9999
        // A 0..499 ms delay staggers menus 2 to 5, while menu1 starts at once.
        animator2.startDelay = Random().nextInt(500).toLong()
        var animator3 = ObjectAnimator.ofFloat(menu3, "translationY", 0f, 20 + Random().nextInt(10)
            .toFloat())
        animator3.repeatMode = ObjectAnimator.REVERSE
        animator3.repeatCount = 9999
        animator3.startDelay = Random().nextInt(500).toLong()
        var animator4 = ObjectAnimator.ofFloat(menu4, "translationY", 0f, 20 + Random().nextInt(10)
            .toFloat())
        animator4.repeatMode = ObjectAnimator.REVERSE
        animator4.repeatCount = 9999
        animator4.startDelay = Random().nextInt(500).toLong()
        // Menu5 peaks at 0..29 pixels, so a draw of 0 leaves it still.
        var animator5 = ObjectAnimator.ofFloat(
            menu5,
            "translationY",
            0f,
            Random().nextInt(30).toFloat()
        )
        animator5.repeatMode = ObjectAnimator.REVERSE
        animator5.repeatCount = 9999
        animator5.startDelay = Random().nextInt(500).toLong()

        animatorSet = AnimatorSet()
        animatorSet?.playTogether(animator1, animator2, animator3, animator4, animator5)
        // Because it is set on the AnimatorSet, this 1000 ms replaces each child's own duration,
        // so every swing takes one second.
        animatorSet?.duration = 1000
        animatorSet?.start()
        Log.e("sjdkljflksdjfklsdf", "2")
    }

}
