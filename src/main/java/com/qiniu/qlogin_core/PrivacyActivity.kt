/*
 * Shows a privacy agreement page in a WebView, opened through start with a URL and a title passed
 * as intent extras. Before super.onCreate it sets orientation and status bar from
 * qUIConfig.privacyPage, or uses portrait when there is none. It then picks the default or a
 * custom layout and wires the back button, title, progress bar and the two WebView clients. The
 * clients show and hide the bar as pages load. Back key and back button step through the WebView
 * history before closing.
 */
package com.qiniu.qlogin_core

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.qiniu.qlogin.R
import listener.BackClickListener
import listener.WebActivity
import util.StatusBarUtil

class PrivacyActivity : WebActivity() {

    private var url = ""
    private var pageTitle = ""

    private lateinit var progressBar: ProgressBar

    companion object {
        /**
         * The extra keys "uri" and "title" must match the ones onCreate reads.
         */
        fun start(context: Context, uri: String, title: String) {
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("uri", uri)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set only when both qUIConfig and its privacyPage are non-null, which is what the !!
        // reads below rely on.
        var isNewStyle = false
        qUIConfig?.let { config ->
            config.privacyPage?.let {
                isNewStyle = true
            }
        }
        // With a privacyPage, isVerticalActivity false gives landscape and true gives portrait.
        // Orientation is only assigned when it differs from the current one.
        if (isNewStyle) {
            if (qUIConfig!!.privacyPage!!.isVerticalActivity) {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        } else {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        if (isNewStyle) {
            // Status bar styling only applies when a statusBarConfig is given. isLightColor is
            // passed negated.
            val statusBarConfig = qUIConfig!!.privacyPage!!.statusBarConfig
            statusBarConfig?.let {
                StatusBarUtil.setStatusBarColor(this, it.statusBarColor)
                StatusBarUtil.setStatusBarLightMode(this, !it.isLightColor)
            }
        }
        super.onCreate(savedInstanceState)


        // -1 means no custom layout, so a privacyPage whose customLayoutID is -1 also gets the
        // default layout.
        var customLayoutID = -1
        qUIConfig?.let { config ->
            config.privacyPage?.let { privacyPage ->
                customLayoutID = privacyPage.customLayoutID
            }
        }
        if (customLayoutID == -1) {
            setContentView(R.layout.qlogin_activity_privacy)
        } else {
            setContentView(qUIConfig!!.privacyPage!!.customLayoutID)
        }

        // Missing extras become empty strings, and an empty url is still passed to loadUrl.
        url = intent.getStringExtra("uri") ?: ""
        pageTitle = intent.getStringExtra("title") ?: ""

        // Back steps back in the WebView while it has history, else closes the page.
        findViewById<View>(R.id.qn_iv_navigationbar_back)!!.setOnClickListener(BackClickListener(this))

        findViewById<TextView>(R.id.qn_tv_tittle)!!.text = pageTitle

        // webView is not declared here, so it comes from WebActivity. Any custom layout needs the
        // back, title, webView and progressBar ids, or these !! calls throw.
        webView = findViewById<WebView>(R.id.webView)!!
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!

        // Both clients are property initializers, set during construction, so they are non-null by
        // onCreate.
        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient

        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.i("PrivacyWeb", "是否有上一个页面:" + webView.canGoBack())
        //点击返回按钮的时候判断有没有上一页
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack() // goBack()表示返回webView的上一页面
            return true
        }
        // Other keys, and back with no history left, go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        // The progress bar is shown when each page starts loading and hidden when it finishes.
        override fun onPageFinished(view: WebView, url: String) {
            //页面加载完成
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            //页面开始加载
            progressBar.visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.i("PrivacyWeb", "拦截url:$url")
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Returning false leaves the alert to the WebView's own handling.
            return false
        }


        override fun onReceivedTitle(view: WebView, title: String) {
            //这里获取webview页面标题
            super.onReceivedTitle(view, title)
            Log.i("PrivacyWeb", "网页标题:" + title)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // newProgress runs from 0 to 100.
            progressBar.progress = newProgress
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after super.onDestroy.
        webView.destroy()
    }
}
