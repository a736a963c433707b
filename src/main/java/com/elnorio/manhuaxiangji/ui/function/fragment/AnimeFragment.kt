/*
 * Runs a screen that previews five sample portraits in an auto-advancing pager and starts the
 * camera flow for users who qualify. In onResume, a Handler message chain starts; each tick moves
 * the pager one page and schedules the next tick 3 seconds later, until onStop removes the pending
 * message. Radio buttons jump the pager straight to a page. The main image button checks VIP
 * status, group type and remaining uses on the host BaseActivity, then opens CameraActivity or
 * shows an offer dialog. Stopping the fragment also finishes the host activity.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment

import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.function.activity.CameraActivity
import com.kongzue.dialog.v2.CustomDialog

class AnimeFragment : BaseFragment() {
    /**
     * The list order sets the page order: the radio buttons map to indexes 0 to 4, and the
     * handler's wrap check at 4 assumes exactly these five entries.
     */
    private val mImgs = arrayListOf(R.mipmap.preview1,R.mipmap.preview2,R.mipmap.preview3,R.mipmap.preview4,R.mipmap.preview5)
    // Advances the preview pager every 3 seconds, wrapping back to the first page
    private val handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what == 20){
                // Example: on page 4, the fifth image, the tick sets page 0; on page 2 it sets
                // page 3.
                if(view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem == 4){
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = 0
                }else{
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem + 1
                }

                // The handler re-posts to itself, so one message keeps the cycle alive until
                // onStop removes it.
                sendEmptyMessageDelayed(20,3000)
            }
        }
    }
    override fun initToolbar() {
        statusBar(true)
        view!!.findViewById<TextView>(R.id.toolbar_title).text = "动漫人像"
        paddingTop(this, view!!.findViewById(R.id.toolbar))

        view!!.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.mipmap.ic_back)
            setNavigationOnClickListener {
                // The back icon closes the whole host activity, not just this fragment.
                activity!!.finish()
            }
        }
    }

    override fun initView() {

    }

    override fun initData() {
        view!!.findViewById<ViewPager>(R.id.preview_vp).apply {
            // A limit of 5 pages on each side covers all five images, so every page stays attached
            // while the user swipes.
            offscreenPageLimit = 5
            adapter = object : PagerAdapter(){
                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    // Each page's key object is its own ImageView, which instantiateItem returns,
                    // so the match is a reference check.
                    return view == `object`
                }

                override fun getCount(): Int {
                    return mImgs.size
                }

                // A new ImageView is built for the given index and added to the pager before it is
                // returned as the page key.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    ImageView(context).run {
                        setImageResource(mImgs[position])
                        container.addView(this)
                        return  this
                    }
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // The key object is the ImageView itself, so the cast is what lets it be
                    // removed.
                    container.removeView(`object` as View)
                }
            }
        }

        // Each checked button id selects the page with the same position; any other id leaves the
        // pager unchanged.
        view!!.findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.radio_1 -> {
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = 0
                }
                R.id.radio_2 -> {
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = 1
                }
                R.id.radio_3 -> {
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = 2
                }
                R.id.radio_4 -> {
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = 3
                }
                R.id.radio_5 -> {
                    view!!.findViewById<ViewPager>(R.id.preview_vp).currentItem = 4
                }
            }
        }

        view!!.findViewById<ImageView>(R.id.gai_ya).setOnClickListener {
            val baseActivity = activity as BaseActivity
            // For TYPE_TWO users, VIP status alone does not open the camera; getTimes() must also
            // be above zero. For TYPE_ONE users, VIP status is enough. Every other case, including
            // non-VIP users, gets the offer dialog.
            if(isVip && baseActivity.groupType == "TYPE_TWO"  && baseActivity.getTimes() > 0){
                CameraActivity.startMe(activity!!,1)
            }else if(isVip && baseActivity.groupType == "TYPE_ONE"){
                CameraActivity.startMe(activity!!,1)
            }else{
                vipDialog()
            }
        }
    }

    fun vipDialog(){
        // The close button dismisses the dialog. The to_vip button opens the VIP screen through
        // ContainerActivity without dismissing the dialog.
        CustomDialog.show(context, R.layout.dialog_youhui, CustomDialog.BindView { dialog, v ->
            v.findViewById<ImageView>(R.id.close).setOnClickListener {
                dialog.doDismiss()
            }

            v.findViewById<TextView>(R.id.to_vip).setOnClickListener {
                ContainerActivity.launch(context!!,ContainerActivity.VIP)
            }
        }).setCanCancel(false)
    }


    override fun bindLayoutId(): Int = R.layout.fragment_amine

    override fun onResume() {
        super.onResume()
        // The first message runs at once, so each resume moves the pager one page before the
        // 3-second rhythm starts. A tick still pending from before a pause is dropped, so only one
        // chain runs.
        handler.removeMessages(20)
        handler.sendEmptyMessage(20)
    }

    override fun onStop() {
        super.onStop()
        // The pending tick is removed so the pager stops advancing once the fragment is no longer
        // visible.
        handler.removeMessages(20)
        // Stopping this fragment also ends its host activity, so the screen does not stay in the
        // back stack.
        activity!!.finish()
    }

    override fun finishModule() {
    }
}
