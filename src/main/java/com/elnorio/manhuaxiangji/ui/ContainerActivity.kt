/*
 * Hosts one fragment chosen by an integer type code carried in the starting intent. The
 * companion's launch overloads build that intent, adding a name, a help type, or a help type plus
 * a flag. initView copies those extras into the fields, and initData matches the type against the
 * companion constants and replaces R.id.framlayout with the matching fragment. Callers must pick
 * the overload that supplies what their type reads: EDIT needs the name, PREVIEW_USER_IMG needs
 * the help type and flag, and HELP forwards the help type as a fragment argument.
 */
package com.elnorio.manhuaxiangji.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.ui.function.fragment.AnimeFragment
import com.elnorio.manhuaxiangji.ui.function.fragment.AnimeResultFragment
import com.elnorio.manhuaxiangji.ui.function.fragment.CutFragment
import com.elnorio.manhuaxiangji.ui.function.fragment.PreviewFragment
import com.elnorio.manhuaxiangji.ui.function.fragment.ShareCutFragment
import com.elnorio.manhuaxiangji.ui.user.fragment.EditFragment
import com.elnorio.manhuaxiangji.ui.user.fragment.HelpFragment
import com.elnorio.manhuaxiangji.ui.user.fragment.SettingFragment
import com.elnorio.manhuaxiangji.ui.user.fragment.VipFragemnt

/**
 * @Description 一个放置Fragmen的容器Activity
 */
class ContainerActivity : BaseActivity() {
    val TAG = "ContainerActivity"
    /**
     * Set from the "type" extra with -1 as the default, so it holds an Int after initView, and a
     * missing type falls to the else branch of initData.
     */
    var uiType: Int? = null //fragment跳转的类型
    var helptype: String? = null //帮助的类型
    var name: String? = null
    /**
     * getBooleanExtra falls back to false, so flag is never null once initView has run.
     */
    var flag: Boolean? = false

    override fun bindLayoutId() = R.layout.activity_container

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun initView() {

        uiType = intent.getIntExtra("type", -1)
        // These keys must match the putExtra keys used by the launch overloads: "type",
        // "helpType", "name" and "flag".
        helptype = intent.getStringExtra("helpType")
        name = intent.getStringExtra("name")
        flag = intent.getBooleanExtra("flag", false)
    }

    override fun initData() {

        val manager = supportFragmentManager

        // Each branch commits a single replace into R.id.framlayout, so only the one fragment
        // picked by uiType is shown.
        if (uiType != null && uiType == SETTING) {
            val settingFragment = SettingFragment()
            manager.beginTransaction().replace(R.id.framlayout, settingFragment).commit()
        } else if (uiType != null && uiType == EDIT) {
            //跳转到编辑页上去了
            manager.beginTransaction().replace(R.id.framlayout, EditFragment(name!!)).commit()
        } else if (uiType != null && uiType == CUT) {
            //跳转到切割页上去
            manager.beginTransaction().replace(R.id.framlayout, CutFragment()).commit()
        } else if (uiType != null && uiType == HELP) {
            //去往帮助界面
            val helpFragment = HelpFragment()
            val bundle = Bundle()
            // The argument key is lowercase "helptype", unlike the intent key "helpType".
            bundle.putString("helptype", helptype)
            helpFragment.arguments = bundle
            manager.beginTransaction().replace(R.id.framlayout, helpFragment).commit()
        } else if (uiType != null && uiType == SHARE) {
            //分享制作标段
            manager.beginTransaction().replace(R.id.framlayout, ShareCutFragment()).commit()
        } else if (uiType != null && uiType == VIP) {
            //会员页面
            manager.beginTransaction().replace(R.id.framlayout, VipFragemnt()).commit()
        } else if (uiType != null && uiType == PREVIEW) {
            //进入动漫预览图
            manager.beginTransaction().replace(R.id.framlayout, AnimeFragment()).commit()
        } else if (uiType != null && uiType == PREVIEW_USER_IMG) {
            //选择框预览
            manager.beginTransaction()
                .replace(R.id.framlayout, PreviewFragment(helptype!!, flag!!)).commit()
        } else if (uiType != null && uiType == RESULT) {
            //生产结果页面
            manager.beginTransaction().replace(R.id.framlayout, AnimeResultFragment()).commit()
        } else {
            // Reached for -1 (no "type" extra) or any value outside 1–9; no fragment is added
            // then.
            Log.e(TAG, "跳转类型异常")
        }

    }

    override fun initToolbar() {
    }

    override fun finishModule() {
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
    }

    /**
     * Type codes 1–9 passed as the "type" extra; each selects one branch in initData.
     */
    companion object {
        const val SETTING = 1
        const val EDIT = 2
        const val HELP = 3 //帮助界面
        const val CUT = 4 //切割界面
        const val SHARE = 5 //分享的界面
        const val VIP = 6 //会员界面
        const val PREVIEW = 7 //动漫预览界面
        const val PREVIEW_USER_IMG = 8 //选择框预览界面
        const val RESULT = 9 //生产结果页

        /**
         * Carries only the type. EDIT and PREVIEW_USER_IMG launched this way reach a !! on a null
         * extra in initData.
         */
        fun launch(context: Context, type: Int) {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        /**
         * The overload for EDIT, whose fragment is built from name.
         */
        fun launch(context: Context, name: String, type: Int) {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }

        fun launch(context: Context, type: Int, helpType: String) {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("helpType", helpType)
            context.startActivity(intent)
        }

        /**
         * Used for PREVIEW_USER_IMG, whose PreviewFragment takes both the help type and the flag.
         */
        fun launch(context: Context, type: Int, helpType: String, flag: Boolean) {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("helpType", helpType)
            intent.putExtra("flag", flag)
            context.startActivity(intent)
        }
    }
}
