/*
 * Shows the user center: a profile header with membership text and a two-column grid of history
 * entries read from local SQLite storage. The request map built in LoadData is reused by onResume,
 * which refreshes accountId and asks the presenter for user info whenever there is a network
 * connection and a stored token. The presenter answers through resultUserInfo, which fills the
 * header and caches profile and membership fields in MyApplication and SPUtil. On error code
 * S02-A1-9990 it sends a registration request instead, and resultNewAccountId stores the returned
 * id and asks for user info again. onResume expects initView and LoadData to have run first,
 * because it uses hAdapter and map.
 */
package com.elnorio.manhuaxiangji.ui.user.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.elnorio.manhuaxiangji.MyApplication
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.core.mvp.BaseMvpActivity
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl
import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.function.activity.HistorySaveActivity
import com.elnorio.manhuaxiangji.ui.function.adapter.HistroyAdapter
import com.elnorio.manhuaxiangji.ui.user.mvp.InfoContract
import com.elnorio.manhuaxiangji.ui.user.mvp.InfoModelImpl
import com.elnorio.manhuaxiangji.ui.user.mvp.InfoPresenterImpl
import com.elnorio.manhuaxiangji.utils.GlideUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.elnorio.manhuaxiangji.widget.dialog.HisItemPopup

class UserActivity :  BaseMvpActivity<InfoModelImpl, InfoPresenterImpl>(), View.OnClickListener, InfoContract.InfoView {

    private lateinit var hAdapter: HistroyAdapter
    /**
     * Shared request parameters. LoadData creates them, and onResume and resultNewAccountId later
     * change only accountId. The map is null until LoadData runs, so the later non-null assertions
     * depend on that order.
     */
    private var map: HashMap<String,Any>? = null
    /**
     * Holds the last successful user info result and is written only in resultUserInfo.
     */
    private var result: UserInfoBean.ResultBean? = null
    /**
     * Assigned at the end of initView. The child-click listener reads it only when a child is
     * tapped, which happens after that assignment.
     */
    private lateinit var mItemPopup: HisItemPopup

    override fun finishModule() {
    }

    override fun initPresenter(): InfoPresenterImpl {
        return InfoPresenterImpl()
    }

    override fun bindLayoutId(): Int {
        return R.layout.activity_user
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.history_list).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        hAdapter = HistroyAdapter(null)
        findViewById<RecyclerView>(R.id.history_list).adapter = hAdapter
        //查询数据
        val list = SqliteImpl.queryAll(this)
        // Reverses the order that queryAll returns, so the last row it returns is shown first.
        list.reverse()
        hAdapter.addData(list)
        // Only these two ids reach the listener below, so any view that is not iv_doing there is
        // iv_his.
        hAdapter.addChildClickViewIds(R.id.iv_doing, R.id.iv_his)
        hAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_doing) {
                mItemPopup.setEntity(hAdapter.data[position])
                mItemPopup.showUp(view)
            }else{
                HistorySaveActivity.launch(this, hAdapter.data[position].mImageUrl)
            }
        }
        mItemPopup = HisItemPopup(this, hAdapter)

    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, findViewById<LinearLayout>(R.id.bg_layout))
        findViewById<TextView>(R.id.toolbar_title).text = "个人中心"
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_user_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.toolbar_right_img).setImageDrawable(getDrawable(R.mipmap.ic_user_setting))
    }

    override fun LoadData() {
        findViewById<ImageView>(R.id.toolbar_right_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.user_head).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vip_layout).setOnClickListener(this)
        map = HashMap()
        // This value is replaced in onResume before each request, because the stored id can change
        // between resumes.
        map!!["accountId"] = SPUtil.getAccId(this)
        map!!["appName"] = "MANHUAXIANGJI_ELNORIO"
        map!!["brand"] = Api.BRAND
        map!!["channel"] = Api.getChannel(this)
        map!!["deviceModel"] = Api.DEVICE_MODEL
        map!!["deviceType"] = "ANDROID"
        map!!["uuid"] = Api.UUID
        map!!["version"] = MyUtils.getAppVersionName(this)

    }

    override fun onClick(v: View?) {
        // A null view has no id, so it matches no branch and nothing happens.
        when(v?.id){
            R.id.toolbar_right_img ->{
                ContainerActivity.launch(this, ContainerActivity.SETTING)
            }
            R.id.user_head -> {
                // The avatar starts login only while logged out. resultUserInfo also removes this
                // listener after a successful fetch.
                if (!isLogin()){
                    // goToLogin runs only when MyUtils.isFastClick() returns true.
                    if (MyUtils.isFastClick()) {
                        goToLogin()
                    }
                }
            }
            R.id.vip_layout->{
                if (isLogin()) {
                    ContainerActivity.launch(this, ContainerActivity.VIP)
                } else {
                    if (MyUtils.isFastClick()) {
                        goToLogin()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a network connection the method returns early, so neither the header nor the
        // history list is refreshed on this resume.
        if (!isNetWork()) {
            showToast("无网络连接！")
            return
        }
        // Any stored token other than the marker "token_null" counts as present and triggers a
        // fresh user info request.
        if (SPUtil.getToken(this) != "token_null") {
            map!!["accountId"] = SPUtil.getAccId(this)
            presenter.requestUserInfo(map)
        }
        else {
            findViewById<TextView>(R.id.vip_time).text = "开通高级版"
            findViewById<TextView>(R.id.vip_gy).text = "立即开通"
            GlideUtils.loadCornersImage(this,R.mipmap.ic_logo_r, findViewById<ImageView>(R.id.user_head), 150)
            findViewById<TextView>(R.id.user_name).text = "未登录"
        }
        // The history grid is filled only when logged in. Otherwise it is cleared, and an empty
        // view with a login button is shown. Both empty views are inflated again on every resume.
        if( isLogin()){
            //查询数据
            val list = SqliteImpl.queryAll(this)
            list.reverse()
            hAdapter.setList( list)
            val view = layoutInflater.inflate(R.layout.histroy_empty_view,null,false)
            hAdapter.setEmptyView( view)
        }
        else{
            hAdapter.setList(null)
            val view = layoutInflater.inflate(R.layout.histroy_empty_view2,null,false)
            view.findViewById<TextView>(R.id.btn_go_login).setOnClickListener {
                if (MyUtils.isFastClick()) {
                    goToLogin()
                }
            }
            hAdapter.setEmptyView( view)
        }

    }

    override fun resultNewAccountId(accountIdBean: NewAccountIdBean?) {
        // On success, the new account id is stored and the info request is sent again. Together
        // with the registration branch in resultUserInfo, this forms a request, register and retry
        // cycle.
        if(accountIdBean!!.isSuccess){
            SPUtil.putAccId(this, accountIdBean.result)
            map?.put("accountId",accountIdBean.result)
            presenter.requestUserInfo(map)
        }else{
            // Only this error code is handled: it shows a toast, offers login and clears the
            // stored id, token and mobile. Any other failure is ignored.
            if (accountIdBean.errorCode == "S02-A1-9991"){
                showToast("身份过期，请重新登录")
                if (MyUtils.isFastClick()) {
                    goToLogin()
                }
                // The stored values are cleared even when isFastClick blocked the navigation to
                // login.
                SPUtil.clearAccId(this)
                SPUtil.clearToken(this)
                SPUtil.remove(this, "mobile")
            }
        }
    }

    override fun resultUserInfo(infoBean: UserInfoBean?) {
        if(infoBean!!.isSuccess){
            // Once info has loaded, tapping the avatar no longer offers login.
            findViewById<ImageView>(R.id.user_head).setOnClickListener(null)
            result = infoBean.result
            //过期时间
            if (isVip()){
                if (infoBean.result.vipExpireTime != null){
                    // Keeps only the text before the first space, so a value without a space is
                    // shown whole with "过期" appended.
                    findViewById<TextView>(R.id.vip_time).text =  infoBean.result.vipExpireTime.split(" ")[0]+  "过期"
                }else{
                    findViewById<TextView>(R.id.vip_time).text =  "开通高级版"
                }
            }
            else{
                findViewById<TextView>(R.id.vip_time).text =  "开通高级版"
            }
            //判断会员体验版次数
            if (infoBean.result.type == "VIP"){
                if (infoBean.result.vipGroupInfos.size == 1){
                    if (infoBean.result.vipGroupInfos[0].groupType == "TYPE_TWO"){
                        findViewById<TextView>(R.id.vip_time).text =  "会员体验卡剩余次数:${getTimes()}次"
                    }else{
                        //过期时间
                        if (infoBean.result.vipExpireTime != null){
                            findViewById<TextView>(R.id.vip_time).text =  infoBean.result.vipExpireTime.split(" ")[0]+  "过期"
                        }else{
                            findViewById<TextView>(R.id.vip_time).text =  "开通高级版"
                        }
                    }
                }else{
                    //过期时间
                    if (infoBean.result.vipExpireTime != null){
                        findViewById<TextView>(R.id.vip_time).text =  infoBean.result.vipExpireTime.split(" ")[0]+  "过期"
                    }else{
                        findViewById<TextView>(R.id.vip_time).text =  "开通高级版"
                    }
                }
            }
            // The button text depends only on whether vipExpireTime is non-null, not on the VIP
            // type.
            findViewById<TextView>(R.id.vip_gy).text = if (infoBean.result.vipExpireTime != null) "立即续费" else "立即开通"
            GlideUtils.loadCornersImage(this, infoBean.result.headImg, findViewById<ImageView>(R.id.user_head), 150)
            findViewById<TextView>(R.id.user_name).text = infoBean.result.nickname
            //存储用户信息
            MyApplication.mApp.nickName = infoBean.result.nickname
            MyApplication.mApp.userHead = infoBean.result.headImg
            MyApplication.mApp.mobile = infoBean.result.mobile
            // A null expiry leaves any earlier vipTime in place instead of clearing it.
            if (infoBean.result.vipExpireTime != null ){
                MyApplication.mApp.vipTime = infoBean.result.vipExpireTime
            }
            // vip_type is always written. group_type and times are written only for type "VIP", so
            // other types keep any earlier stored values.
            SPUtil.putString(this, "vip_type", infoBean.result.type)
            if (infoBean.result.type == "VIP"){
                if (infoBean.result.vipGroupInfos.size == 1){
                    if (infoBean.result.vipGroupInfos[0].groupType == "TYPE_TWO"){
                        // times is stored only for a single TYPE_TWO group, matching the case that
                        // displays it above.
                        SPUtil.putInt(this, "times", infoBean.result.times)
                    }
                    SPUtil.putString(this, "group_type", infoBean.result.vipGroupInfos[0].groupType)
                }else{
                    // Zero groups or two or more groups both store "TYPE_ONE".
                    SPUtil.putString(this, "group_type", "TYPE_ONE")
                }
            }
        }else{
            // Failures with any other error code leave the header unchanged.
            if (infoBean.errorCode == "S02-A1-9990"){
                //需注册
                val map = HashMap<String, Any>()
                map["appName"] = "MANHUAXIANGJI_ELNORIO"
                map["brand"] = Api.BRAND
                map["channel"] = Api.getChannel(this)
                map["deviceModel"] = Api.DEVICE_MODEL
                map["deviceType"] = "ANDROID"
                map["uuid"] = Api.UUID
                map["accountId"] = SPUtil.getAccId(this)
                map["headImg"] = Api.UUID
                map["version"] = MyUtils.getAppVersionName(this)
                // Falls back to "mobile_null" when no mobile number is stored.
                map["mobile"] = SPUtil.getString(this, "mobile", "mobile_null")
                map["token"] = SPUtil.getToken(this)
                presenter.requestNewAccountId(map)
            }
        }
    }
}
