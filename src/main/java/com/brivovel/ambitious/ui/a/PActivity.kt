/*
 * Shows scrollable text with a close button and a start button. Start stores the first-run flag,
 * requests the start interstitial, and opens the home screen only when the ad flow reports that it
 * has finished. It passes whether an ad was shown as the "show" extra.
 */
package com.brivovel.ambitious.ui.a

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brivovel.ambitious.R

import unnamed.AdPlacement
import unnamed.GuardPrefs
import unnamed.InsertAdManager
import unnamed.NoOpHandler

class PActivity : GuardActivity() {

    private var closeButton:ImageView?=null
    private var startButton:TextView?=null
    private var contentText: TextView?=null
    private fun initViews() {
        closeButton=findViewById(R.id.close_button)
        startButton=findViewById(R.id.start_button)
        contentText=findViewById(R.id.content_text)
        // Lets the TextView scroll long text by itself without a ScrollView around it.
        contentText?.movementMethod = ScrollingMovementMethod.getInstance()
        closeButton?.setOnClickListener(this)
        startButton?.setOnClickListener(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p)
        initViews()
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.close_button->{
                finishActivity()
            }
            R.id.start_button->{

                // Stored before the ad request, so it is saved even if the ad flow never finishes.
                GuardPrefs.setFirst(true,this)
                InsertAdManager.showInsert(false,this,AdPlacement.START_INSERT.getAdId(), object :
                    NoOpHandler() {
                    // Waiting for the ad does not navigate. The home screen opens only from
                    // onFinish.
                    override fun onWait() {

                    }

                    // Always false, so the handler never tells the ad manager that it was
                    // cancelled.
                    override val isCancelled: Boolean get() {
                        return false
                    }

                    override fun onFinish(show: Boolean) {
                        val intent = Intent(this@PActivity, HomeIndexActivity::class.java)
                        // This becomes showFlag in HomeIndexActivity and is passed on to the first
                        // HomeFragment.
                        intent.putExtra("show",show)
                        startActivity(intent)
                        finishActivity()
                    }

                })
            }
        }
    }

}
