/*
 * Base activity that adds itself to GApplication's activity list on create and removes itself on
 * destroy, so closeAdActivities can reach it, and applies the WindowStyleHelper style before
 * subclasses set their content.
 */
package com.brivovel.ambitious.ui.a

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.brivovel.ambitious.GApplication

import unnamed.DeviceIdProvider
import unnamed.WindowStyleHelper

open class GuardActivity : AppCompatActivity(), View.OnClickListener {
    
    private var visible = true
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GApplication.instance.addActivity(this)
        WindowStyleHelper.init(this)
        WindowStyleHelper.setStyle(this, true)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        GApplication.instance.removeActivity(this)
    }
    
    /**
     * Public so callbacks, such as GuardHotActivity's ad handler, can close the screen.
     */
    fun finishActivity() {
        finish()
    }
    
    override fun onClick(v: View?) {}
    
    override fun onResume() {
        super.onResume()
    }
    
    override fun onStop() {
        super.onStop()
        if (!DeviceIdProvider.isInnerJump()) {
            visible = false
        }
    }
}
