package com.dorromex.jzfw.base

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.dorromex.jzfw.R

/**
 * Shows the web page given by the "url" extra; the title bar shows the page's title.
 */
class WebViewActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_webview
    }

    override fun initAll() {
        val webView = findViewById<WebView>(R.id.webview)
        // Pages need scripts and localStorage, and WebView has both off by default.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Called again after each navigation inside the view, so the title follows the
                // current page.
                findViewById<TextView>(R.id.tv_title).text = title
            }
        }
    }

    override fun setListener() {
        findViewById<View>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
    }

    override fun processLogic() {
        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onDestroy() {
        // Called before super.onDestroy while the view is still in the layout; no field holds it,
        // so it is looked up again.
        findViewById<WebView>(R.id.webview).destroy()
        super.onDestroy()
    }
}
