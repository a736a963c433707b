/*
 * Shows a chosen image file and, on request, sends it as Base64 to a remote selfie-to-anime
 * endpoint, then hands the converted bitmap on to the result screen. initData decodes the file
 * into the preview and wires the start button to changeImg, which shows a blocking dialog, sends
 * the form request on the IO scheduler and handles the reply on the main thread. A reply without a
 * decodable image is treated as a stale access token: the hosting BaseActivity fetches a new one
 * and changeImg runs again with retried set, so a second empty reply ends in a toast.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment

import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.function.activity.TokenListener
import com.elnorio.manhuaxiangji.utils.PublicFuc
import com.elnorio.manhuaxiangji.utils.RetrofitUtils2
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.kongzue.dialog.v2.CustomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_preview.*

import org.greenrobot.eventbus.EventBus

/**
 * path is both shown as the preview and sent to the conversion request; flag is only passed on
 * unchanged in ResultEvent. The defaults only serve the system's re-creation of the fragment, which
 * ContainerActivity then replaces with one built from its extras.
 */
class PreviewFragment(val path:String = "",val flag:Boolean = false) : BaseFragment() {
    /** The conversion request under way; disposed when the fragment is destroyed. */
    private var request: Disposable? = null

    override fun initView() {

    }

    override fun initToolbar() {
        statusBar(true)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener {
            activity!!.finish()
        }
        paddingTop(this,toolbar)
    }

    override fun initData() {
        preview.setImageBitmap(BitmapFactory.decodeFile(path))
        start_anime.setOnClickListener {
            changeImg()
        }
    }

    /**
     * retried is true only on the call made from onToken, so each click allows at most one token
     * refresh.
     */
    private fun changeImg(retried: Boolean = false) {
        /**
         * 调用api 成功，切换页面，失败toast，fail 弹窗
         */
        val dialog_building = CustomDialog.show(context,R.layout.dialog_building).setCanCancel(false)

        val param = HashMap<String,String>()
        param["image"] = PublicFuc.imageToBase64(path)
        param["type"] = "anime"

        // The token is read from preferences on every call, so the retry after getBaiduToken uses
        // the freshly stored value.
        val url = "https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime?access_token=${SPUtil.getString(context, "baidu_token","")}"

        request = RetrofitUtils2.getInstance().netCreate(ApiService.user::class.java)
            .CHANGE_IMG(url,"application/x-www-form-urlencoded",param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer{
                val mbitmap = PublicFuc.stringToBitmap(it.image)
                if (mbitmap!=null){
                    // The event is posted sticky before the launch so that the result screen still
                    // receives it when it registers after starting.
                    EventBus.getDefault().postSticky(ResultEvent(mbitmap,path,flag))
                    ContainerActivity.launch(context!!,ContainerActivity.RESULT)
                    dialog_building.doDismiss()
                }else if (retried){
                    // Still no image with a fresh token, so the token was not the cause.
                    dialog_building.doDismiss()
                    showToast("服务器异常，请稍后重试～")
                }else{
                    // 处理token逻辑
                    (activity as BaseActivity).getBaiduToken(object: TokenListener {
                        // isAdded guards both callbacks because the token can arrive after the
                        // user has left this fragment, when showToast or changeImg would run
                        // without a context.
                        override fun failed() {
                            if (isAdded) showToast("服务器异常，请稍后重试～")
                        }

                        override fun onToken() {
                            if (isAdded) changeImg(true)
                        }
                    })
                    // The dialog closes right away; the retry opens its own.
                    dialog_building.doDismiss()
                }
            }, Consumer{
                // Network or parsing errors skip the token refresh and show a failure dialog that
                // only its button can close, plus a toast.
                dialog_building.doDismiss()
                CustomDialog.show(context,
                    R.layout.dialog_building_feail,object : CustomDialog.BindView{
                        override fun onBind(dialog: CustomDialog?, v: View?) {
                            val iknow = v!!.findViewById<TextView>(R.id.i_konw)
                            iknow.setOnClickListener {
                                dialog!!.doDismiss()
                            }
                        }
                    }).setCanCancel(false)
                showToast("服务器开小差了，请稍后重试～")
            })
    }

    override fun bindLayoutId(): Int {
        return R.layout.fragment_preview
    }

    override fun finishModule() {
        // Disposing drops any reply still pending, so no callback touches the views after
        // destruction.
        request?.dispose()
    }
}
