/*
 * Shows the about layout and closes through finishActivity when its back image is tapped; it keeps
 * no other state.
 */
package com.brivovel.ambitious.ui.a.f.setting.a

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.brivovel.ambitious.ui.a.GuardActivity

class AboutActivity : GuardActivity() {
    private var backButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.brivovel.ambitious.R.layout.activity_about)

        initViews()
    }

    private fun initViews() {
        backButton = findViewById(com.brivovel.ambitious.R.id.iv_about_back)
        // The activity itself is the click listener, so taps reach the onClick override below.
        backButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.brivovel.ambitious.R.id.iv_about_back -> {
                finishActivity()
            }
        }
    }
}
