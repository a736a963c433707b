/*
 * Shows the signed-in user's nickname and avatar, and lets the user change them. The nickname and
 * a masked phone number come from the app object and fill a two-row list. A new nickname arrives
 * as a String on the default EventBus. A new avatar is picked from the album, uploaded as a
 * multipart part, and the server's result becomes the new headImg. Both paths fill the shared
 * hashMap and call presenter.requestEditInfo. resultEditInfo then reads the sent nickname and head
 * back out of hashMap, so the map must keep those values until the reply arrives.
 */
package com.elnorio.manhuaxiangji.ui.user.activity

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.elnorio.manhuaxiangji.MyApplication
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.mvp.BaseMvpActivity
import com.elnorio.manhuaxiangji.entity.bean.user.EditInfoBean
import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.user.mvp.EditContract
import com.elnorio.manhuaxiangji.ui.user.mvp.EditModelImpl
import com.elnorio.manhuaxiangji.ui.user.mvp.EditPresenterImpl
import com.elnorio.manhuaxiangji.utils.GlideEngine
import com.elnorio.manhuaxiangji.utils.GlideUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserInfoActivity : BaseMvpActivity<EditModelImpl, EditPresenterImpl>(), EditContract.EditView {
    /**
     * Only the first path is used, which matches the setCount(1) limit set where the album is
     * opened.
     */
    private val callback: SelectCallback = object : SelectCallback {
        override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
            val file = File(paths[0])
            val requestFile =
                RequestBody.create(MediaType.parse("image/*"), file)
            // The image is sent under the form field "multipartFile", with the file's own name as
            // the filename.
            val body = MultipartBody.Part.createFormData("multipartFile", file.name, requestFile)
            requestHead(body)
        }
    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, toolbar)
        toolbar_title.text = "设置"
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(R.mipmap.ic_back)
    }

    override fun bindLayoutId(): Int = R.layout.activity_user_info

    override fun initView() {
        // The activity must be registered before a nickname event can reach resultName;
        // finishModule unregisters it.
        EventBus.getDefault().register(this)
        editInfo()
        // Only row 0, the nickname, reacts to a tap, and the current nName is passed to the edit
        // screen. Row 1, the phone number, is display only.
        edit_list.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                ContainerActivity.launch(this@UserInfoActivity, nName, ContainerActivity.EDIT)
            }
        }
        head_layout.setOnClickListener {
            // Opens the album for a single photo with cropping and compression; the chosen photo
            // comes back through callback.
            EasyPhotos.createAlbum(this@UserInfoActivity, false, GlideEngine.getInstance())
                .isCrop(true).isCompress(true).setCount(1).enableSingleCheckedBack(true)
                .start(callback)
        }
    }


    private fun editInfo() {
        // With no network this returns before the avatar and the adapter are set, so the list
        // stays empty.
        if (!isNetWork) {
            showToast("无网络连接！")
            return
        }
        GlideUtils.loadCornersImage(this, MyApplication.mApp.userHead, info_user_icon, 150)
        // Overwrites the field default with the app object's current nickname.
        nName = MyApplication.mApp.nickName
        // Only characters 4..8 are masked, for example "13812345678" gives "1381****5678"; a value
        // shorter than 8 characters is shown as it is.
        mobile = MyApplication.mApp.mobile
        // Hide the middle digits of the phone number for display
        mobile = if (mobile.length >= 8) mobile.replaceRange(4, 8, "****") else mobile
        head = MyApplication.mApp.userHead
        // Row labels come from typeString, so getCount is 2. Each getView call inflates a fresh
        // row.
        edit_list.adapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = layoutInflater.inflate(R.layout.layout_edit_item, parent, false)
                val t1 = view.findViewById<ImageView>(R.id.t1)
                val name = view.findViewById<TextView>(R.id.edit_name)
                name.text = typeString[position]
                val content = view.findViewById<TextView>(R.id.edit_content)
                // INVISIBLE keeps the image's space, so the phone text lines up with the nickname
                // row while the image itself is hidden.
                if (position == 1) {
                    t1.visibility = View.INVISIBLE
                    content.text = mobile
                } else {
                    content.text = nName
                }
                return view
            }

            override fun getItem(position: Int): String {
                return typeString[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return typeString.size
            }
        }
    }


    override fun LoadData() {

    }

    /**
     * Row labels, nickname then phone number. Their order must match the position checks in
     * getView and in the click listener.
     */
    val typeString = arrayOf("昵称", "手机号")
    /**
     * Null values on the app object fall back to "". editInfo overwrites nName; head keeps the
     * same source.
     */
    var nName: String = MyApplication.mApp.nickName ?: ""
    /**
     * Holds the masked number set in editInfo, not the raw one.
     */
    var mobile: String = ""
    var head: String = MyApplication.mApp.userHead ?: ""

    /**
     * Any String posted on the default EventBus lands here. The nickname is stored locally and on
     * the app object once the server confirms the change, in resultEditInfo.
     */
    @Subscribe
    fun resultName(newName: String) {
        if (!isNetWork) {
            showToast("无网络连接！")
            return
        }
        // The map is not cleared here, but every key is rewritten. The current head is sent with
        // the new nickname, and autograph, birthday and sexual are sent empty.
        hashMap["accountId"] = SPUtil.getAccId(this)
        hashMap["appName"] = "MANHUAXIANGJI_ELNORIO"
        hashMap["brand"] = Api.BRAND
        hashMap["channel"] = Api.getChannel(this)
        hashMap["deviceModel"] = Api.DEVICE_MODEL
        hashMap["deviceType"] = "ANDROID"
        hashMap["uuid"] = Api.UUID
        hashMap["version"] = MyUtils.getAppVersionName(this)
        hashMap["autograph"] = ""
        hashMap["birthday"] = ""
        hashMap["headImg"] = head
        hashMap["nickname"] = newName
        hashMap["sexual"] = ""
        presenter.requestEditInfo(hashMap)
    }

    /**
     * Shared by resultName and requestHead. resultEditInfo reads nickname and headImg back from
     * it, so a second edit started before the reply would change what gets stored.
     */
    val hashMap = HashMap<String, Any>()
    override fun finishModule() {
        EventBus.getDefault().unregister(this)
        // Disposing stops a pending upload, so its callbacks cannot touch views after the activity
        // finishes.
        upload?.dispose()
    }

    public override fun initPresenter(): EditPresenterImpl = EditPresenterImpl()

    /**
     * A null be (the request failed) is reported like a refused edit. On success nName and head
     * take the values sent in hashMap, here and app-wide, the avatar is reloaded from head, and a
     * new adapter is set so the rows show the current nName.
     */
    override fun resultEditInfo(be: EditInfoBean?) {
        if (be?.isSuccess == true) {
            showToast("修改成功")
            // Both request paths always store these two keys as Strings before calling
            // requestEditInfo, so the casts hold.
            nName = hashMap["nickname"] as String
            head = hashMap["headImg"] as String
            MyApplication.mApp.nickName = nName
            MyApplication.mApp.userHead = head
            GlideUtils.loadCornersImage(this, head, info_user_icon, 150)
            // Replaces the list with an adapter built the same way as in editInfo, so row 0 shows
            // the new nName.
            edit_list.adapter = object : BaseAdapter() {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val view = layoutInflater.inflate(R.layout.layout_edit_item, parent, false)
                    val t1 = view.findViewById<ImageView>(R.id.t1)
                    val name = view.findViewById<TextView>(R.id.edit_name)
                    name.text = typeString[position]
                    val content = view.findViewById<TextView>(R.id.edit_content)
                    if (position == 1) {
                        t1.visibility = View.INVISIBLE
                        content.text = mobile
                    } else {
                        content.text = nName
                    }
                    return view
                }

                override fun getItem(position: Int): String {
                    return typeString[position]
                }

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }

                override fun getCount(): Int {
                    return typeString.size
                }
            }
        } else {
            // Reached both when be is null and when isSuccess is false.
            showToast("网络异常，请稍后重试")
        }
    }

    /**
     * Kept so finishModule can dispose the upload.
     */
    private var upload: Disposable? = null

    /**
     * Uploads the chosen image; the returned result is sent as the new head with the current
     * nickname in a full edit request. Leaving the screen disposes the upload.
     */
    private fun requestHead(p: MultipartBody.Part) {
        if (!isNetWork) {
            showToast("无网络连接！")
            return
        }
        // The upload runs on the io scheduler and its results arrive on the main thread, where
        // toasts, views and the presenter are used.
        upload = RetrofitUtils.getInstance().netCreate(ApiService.user::class.java)
            .REQUEST_HEAD(p, "head", "MANHUAXIANGJI_ELNORIO").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                Consumer<NewAccountIdBean> {
                override fun accept(t: NewAccountIdBean) {
                    if (t.isSuccess) {
                        val result: String = t.result
                        // Cleared and refilled with the same key set as resultName. Here headImg
                        // is the upload result and the nickname stays as it is.
                        hashMap.clear()
                        hashMap["accountId"] = SPUtil.getAccId(this@UserInfoActivity)
                        hashMap["appName"] = "MANHUAXIANGJI_ELNORIO"
                        hashMap["brand"] = Api.BRAND
                        hashMap["channel"] =
                            Api.getChannel(this@UserInfoActivity)
                        hashMap["deviceModel"] = Api.DEVICE_MODEL
                        hashMap["deviceType"] = "ANDROID"
                        hashMap["uuid"] = Api.UUID
                        hashMap["version"] = MyUtils.getAppVersionName(this@UserInfoActivity)
                        hashMap["autograph"] = ""
                        hashMap["birthday"] = ""
                        hashMap["headImg"] = result
                        hashMap["nickname"] = nName
                        hashMap["sexual"] = ""
                        presenter.requestEditInfo(hashMap)
                    } else if (t.errorCode == "S11-A1-1009") {
                        showToast("仅支持jpg,png格式图片")
                    }
                }
            }, Consumer<Throwable> { showToast("网络异常，请稍后重试") })
    }
}
