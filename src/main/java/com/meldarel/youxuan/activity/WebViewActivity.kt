/*
 * initView sets the title first, attaches both clients and only then loads the URL, so the
 * progress and title callbacks are in place for the first page. Back walks the page history before
 * closing, and the WebView is destroyed before the activity.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.TITLE
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows the page at MSG (the agreements and rules are file:///android_asset/ pages) under the
 * title TITLE.
 */
class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener { finish() }
        // An empty title is used when none is passed, so onReceivedTitle below can tell that none
        // was given.
        tv_title.text = intent.getStringExtra(TITLE) ?: ""
        // Links open inside this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides once loading reaches 100 and reappears when a new page starts.
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The page title only fills in when the caller gave none.
                if (tv_title.text.isNullOrEmpty() && !title.isNullOrEmpty()) tv_title.text = title
            }
        }
        // Without an MSG extra nothing loads and the view stays blank.
        intent.getStringExtra(MSG)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
