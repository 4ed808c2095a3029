/*
 * Shows a permission failure notice with two buttons handled in onClick: the close button calls
 * finishActivity without setting a result, and the confirm button sets RESULT_OK first. initViews
 * has to run after setContentView, as onCreate does, because it finds both buttons by id.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity

class PermissionFailActivity : GuardActivity() {
    private var confirmButton: TextView? = null

    private var closeButton: ImageView? = null

    fun initViews() {
        closeButton = findViewById(R.id.close_forever)
        confirmButton = findViewById(R.id.confirm_button)

        closeButton?.setOnClickListener(this)
        confirmButton?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.close_forever -> {
                // No setResult on this path, so the caller never gets RESULT_OK from it.
                finishActivity()
            }

            R.id.confirm_button -> {//确定
                setResult(RESULT_OK)
                finishActivity()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_failed)
        initViews()
    }
}
