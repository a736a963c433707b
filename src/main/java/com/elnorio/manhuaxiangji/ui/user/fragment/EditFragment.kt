/*
 * Lets the user edit a nickname that is passed in as uname. initView fills the field with uname
 * and wires a clear icon whose visibility follows whether the field has text. initToolbar wires
 * the save action. Save checks the trimmed text, and only when every check passes does it post the
 * new text as a sticky EventBus event and close the activity. Applying the new name is left to
 * whichever subscriber receives it.
 */
package com.elnorio.manhuaxiangji.ui.user.fragment

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseFragment

import org.greenrobot.eventbus.EventBus

/**
 * uname is the current nickname, and save compares the entry against it to detect an unchanged
 * name.
 */
class EditFragment(var uname: String) : BaseFragment() {


    @SuppressLint("NewApi")
    override fun initToolbar() {

        statusBar(true)
        paddingTop(this,requireView().findViewById(R.id.toolbar))
        requireView().findViewById<TextView>(R.id.toolbar_title).text = "修改昵称"
        requireView().findViewById<TextView>(R.id.title_right).text = "保存"
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_back)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.title_right).setOnClickListener {

            // The checks run in a fixed order: too long, then unchanged, then empty. A
            // 14-character trimmed name is rejected here. If uname is empty and the field is
            // blank, the unchanged message shows instead of the empty one.
            if (requireView().findViewById<EditText>(R.id.nick_name).text.toString().trim().length > 13) {
                showToast("昵称太长了")
            } else {
                if (uname == requireView().findViewById<EditText>(R.id.nick_name).text.toString().trim()) {
                    showToast("还没有修改哦")
                } else {
                    if (requireView().findViewById<EditText>(R.id.nick_name).text.toString()
                            .trim().isEmpty()
                    ) {
                        showToast("不能为空")
                    } else {
                        // The event is sticky, so a subscriber that registers after this post
                        // still receives the latest string. The posted text is the untrimmed field
                        // content, so " Tom " is sent with its spaces.
                        EventBus.getDefault()
                            .postSticky(requireView().findViewById<EditText>(R.id.nick_name).text.toString())
                        activity?.finish()
                    }
                }
            }

        }
    }

    override fun finishModule() {

    }

    @SuppressLint("SuspiciousIndentation")
    override fun initView() {

        // The field is filled before the watcher is attached, so this initial text does not run
        // afterTextChanged. The clear icon therefore starts with the visibility set in the layout.
        requireView().findViewById<EditText>(R.id.nick_name).setText(Editable.Factory.getInstance().newEditable(uname))
        if (requireView().findViewById<EditText>(R.id.nick_name) != null)
            requireView().findViewById<EditText>(R.id.nick_name)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    override fun afterTextChanged(s: Editable) {
                        // INVISIBLE keeps the icon's space in the layout, so nothing shifts when
                        // the icon appears or hides.
                        if (s.toString().isEmpty()) {
                            requireView().findViewById<ImageView>(R.id.name_clear).visibility = View.INVISIBLE
                        } else {
                            requireView().findViewById<ImageView>(R.id.name_clear).visibility = View.VISIBLE
                        }
                    }
                })

        requireView().findViewById<ImageView>(R.id.name_clear).setOnClickListener {
            // Clearing the text triggers afterTextChanged with empty text, which hides the icon
            // again.
            requireView().findViewById<EditText>(R.id.nick_name).setText(Editable.Factory.getInstance().newEditable(""))
        }


    }

    override fun bindLayoutId()=R.layout.fragment_edit_info

    override fun initData() {

    }
}
