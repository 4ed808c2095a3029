/*
 * Opens one page, taken from the "url" extra, in a WebView with JavaScript turned on. The
 * activity's window title follows each page title, and the back button leaves the screen.
 */
package com.brivovel.ambitious.ui.a.f.bor

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity

class BorActivity : GuardActivity() {
    private  var webView:WebView?=null
    private  var backButton:ImageView?=null
    /**
     * onCreate always overwrites this before setupWebView reads it.
     */
    private  var url = "https://www.google.com"
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = findViewById(R.id.webview)
        backButton = findViewById(R.id.back_button)
        backButton?.setOnClickListener { onBackClick(this, it) }
        webView?.settings?.javaScriptEnabled = true
        // Without a window-creation handler, links that ask for a new window open in this one.
        webView?.settings?.setSupportMultipleWindows(false)

        webView?.webChromeClient = object : android.webkit.WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                this@BorActivity.window.setTitle(title)
            }
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView?.webViewClient = android.webkit.WebViewClient()
        webView?.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bor)
        // Must run before setupWebView, because loadUrl reads this field.
        url= intent.getStringExtra("url").toString()
        setupWebView()

    }

    private fun onBackClick(activity: BorActivity, view: View) {
        activity.finishActivity()
    }


}
