/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the int extra "i" that launch puts
 * on the intent. initData depends on initView having already copied that extra into mShowFlag. Any
 * value other than 0 or 1, including a missing extra, shows a toast and closes the screen. The
 * toolbar's back button steps back through WebView history before finishing. finishModule blanks
 * and destroys the WebView.
 */
package com.elnorio.manhuaxiangji.ui.user.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    // 0 selects the user agreement and 1 the privacy policy; set from the intent in initView.
    var mShowFlag = 0
    override fun bindLayoutId(): Int = R.layout.activity_web

    override fun initData() {
        load_network.settings.javaScriptEnabled = true
        load_network.webChromeClient = WebChromeClient()
        load_network.webViewClient = object : WebViewClient() {
            // Calls setCompanyName in the user agreement once it has loaded, which needs the
            // JavaScript setting enabled above.
            override fun onPageFinished(view: WebView, url: String) {
                if (url == "file:///android_asset/network.html") view.loadUrl("javascript:setCompanyName()")
            }
        }
        load_network.settings.javaScriptCanOpenWindowsAutomatically = true
        // For example, launch(context, 1) sets the privacy policy title and loads elnorio.html.
        when (mShowFlag) {
            0 -> {
                toolbar_title.text = "用户协议"
                load_network.loadUrl("file:///android_asset/network.html")
            }
            1 -> {
                toolbar_title.text = "隐私政策"
                load_network.loadUrl("file:///android_asset/elnorio.html")
            }
            else -> {
                showToast("网络异常，请稍后重试")
                finish()
            }
        }
    }

    override fun initView() {
        // A missing extra gives -1, which falls into the else branch and closes the screen.
        mShowFlag = intent.getIntExtra("i", -1)
    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener {
            // Walks back through pages opened inside the WebView first, and finishes only when
            // there is no history left.
            if (load_network.canGoBack()) {
                load_network.goBack()
            } else {
                finish()
            }
        }
    }

    override fun finishModule() {
        if (load_network != null) {
            // Loads an empty page and clears history before destroy, so the WebView drops its
            // current content first.
            load_network.loadDataWithBaseURL(null, "", "text/html", "uft-8", null)
            load_network.clearHistory()
            load_network.destroy()
        }
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, i: Int) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("i", i)
            context.startActivity(intent)
        }
    }
}
