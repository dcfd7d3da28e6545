/*
 * Plays a spinning image, then after a fixed delay hands a success result back to the screen that
 * started it and closes.
 */
package com.tw.alterel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity

/**
 * Clean animation: spins for ANIMATION_TIME ms, then returns isCleanFinish=true to the caller
 * (started with request code 3) and finishes.
 */
class AnimationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.animation_activity)
        val animation = AnimationUtils.loadAnimation(this, R.anim.tip)
        // A linear interpolator keeps the spin at an even speed with no easing where the animation
        // starts and ends.
        animation.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.animation_img).startAnimation(animation)
        // The result is set right before finish() so the caller's onActivityResult receives
        // RESULT_OK along with the isCleanFinish extra.
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent()
            intent.putExtra("isCleanFinish", true)
            setResult(RESULT_OK, intent)
            finish()
        }, ANIMATION_TIME)
    }

    companion object {
        /**
         * Delay in milliseconds before the result is returned.
         */
        const val ANIMATION_TIME = 2000L
    }
}
