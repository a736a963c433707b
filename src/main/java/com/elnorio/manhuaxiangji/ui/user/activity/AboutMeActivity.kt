/*
 * Shows the about screen: a toolbar with back navigation and title, a text with two clickable
 * character ranges built from a string resource, and the app version name.
 */
package com.elnorio.manhuaxiangji.ui.user.activity

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.utils.MyUtils
import kotlinx.android.synthetic.main.activity_about_me.*

class AboutMeActivity : BaseActivity() {
    override fun bindLayoutId(): Int {
        return R.layout.activity_about_me
    }

    override fun initData() {
        val ss = SpannableString(getString(R.string.user_deal_3))
        // Span ends are exclusive, so ranges 0–6 and 7–13 leave character 6 unlinked between them;
        // setSpan throws if the resource text is shorter than 13 characters.
        ss.setSpan(MyUtils.getClickSpan(this, 0), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(MyUtils.getClickSpan(this, 1), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        one_text.text = ss
        // Without LinkMovementMethod, taps on the text are not passed to clickable spans.
        one_text.movementMethod = LinkMovementMethod.getInstance()
        t2.text = MyUtils.getAppVersionName(this)
    }

    override fun initView() {

    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this,toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar_title.text = "关于我们"
    }

    override fun finishModule() {

    }
}
