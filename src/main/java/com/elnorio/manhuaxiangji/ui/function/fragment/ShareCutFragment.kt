/*
 * Shows a nine-grid cut of an image for sharing, with share buttons and a notice text whose parts
 * can be clicked. The preview bitmap arrives as a sticky SendCutEvent: registering in initView
 * delivers any event posted earlier, and finishModule unregisters to end delivery.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.event.SendCutEvent
import com.elnorio.manhuaxiangji.utils.MyUtils

import kotlinx.android.synthetic.main.fragment_share_cut.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShareCutFragment : BaseFragment(),View.OnClickListener {
    override fun initView() {
        // register() hands over a pending sticky event at once, so cut_preview must already be
        // inflated when initView runs.
        EventBus.getDefault().register(this)
        setSpan()
    }

    override fun initToolbar() {
        toolbar_title.text = "九宫格切图"
        statusBar(true)
        paddingTop(this,toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener { activity?.finish() }
    }

    override fun initData() {

        wechat.setOnClickListener(this)
        qq.setOnClickListener(this)
        weibo.setOnClickListener(this)
    }

    override fun bindLayoutId(): Int {
        return R.layout.fragment_share_cut
    }

    override fun finishModule() {
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.wechat->{

            }
            R.id.qq->{

            }
            R.id.weibo->{

            }
        }
    }

    /**
     * With no threadMode, EventBus calls this on the posting thread, so SendCutEvent has to be
     * posted from the main thread for setImageBitmap.
     */
    @Subscribe(sticky = true)
    fun getEvent(event:SendCutEvent){
        // 显示切图预览
        cut_preview.setImageBitmap(event.getmBitmap())
    }

    private fun setSpan() {
        val sbi = SpannableString(getString(R.string.user_deal_3))
        // The ranges 0–6 and 7–13 are end-exclusive, so the character at index 6 stays plain.
        // user_deal_3 must be at least 13 characters long.
        sbi.setSpan(MyUtils.getClickSpan(activity, 0),0,6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sbi.setSpan(MyUtils.getClickSpan(activity, 1),7,13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mzsm.text = sbi
        // LinkMovementMethod lets the ClickableSpan parts react to taps; without it the text only
        // renders.
        mzsm.movementMethod = LinkMovementMethod.getInstance()
    }
}
