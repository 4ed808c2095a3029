/*
 * Shows a web page in a WebView with JavaScript turned on, and closes through finishActivity when
 * the back image is tapped. initViews runs after setContentView so that the findViewById lookups
 * can find the views.
 */
package com.brivovel.ambitious.ui.a.f.setting.a

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.brivovel.ambitious.ui.a.GuardActivity

class PrivacyPolicyActivity : GuardActivity() {
    private var backButton: ImageView? = null
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.brivovel.ambitious.R.layout.activity_privacy_policy)

        initViews()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        backButton = findViewById(com.brivovel.ambitious.R.id.iv_privacy_policy_back)
        webView = findViewById(com.brivovel.ambitious.R.id.wv_privacy_policy)
        webView?.settings?.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView?.webViewClient = WebViewClient()
        webView?.loadUrl("https://policy.example/privacyPolicy.html")
        backButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Any other view id falls through this when and does nothing.
        when (v?.id) {
            com.brivovel.ambitious.R.id.iv_privacy_policy_back -> {
                finishActivity()
            }
        }
    }
}
