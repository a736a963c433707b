/*
 * Shows a generated picture as its result and lets the user switch styles, share it or save it.
 * Registering with EventBus in initView delivers the sticky ResultEvent to result, which builds
 * the six child fragments, shows the first one and stores the bitmap once in the cache and in
 * history. Taps on the horizontal template list swap child fragments by position. The share and
 * save buttons both copy the frame view into a bitmap. Share writes that bitmap as a JPEG to the
 * cache and shares it; save hands it to EasyPhotos for the gallery.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent
import com.elnorio.manhuaxiangji.pay.params.PayParams
import com.elnorio.manhuaxiangji.ui.function.adapter.MobanAdapter
import com.elnorio.manhuaxiangji.ui.function.fragment.result.Fragment0
import com.elnorio.manhuaxiangji.ui.function.fragment.result.Fragment1
import com.elnorio.manhuaxiangji.ui.function.fragment.result.Fragment2
import com.elnorio.manhuaxiangji.ui.function.fragment.result.Fragment3
import com.elnorio.manhuaxiangji.ui.function.fragment.result.Fragment4
import com.elnorio.manhuaxiangji.ui.function.fragment.result.Fragment5
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.ShareUtil
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AnimeResultFragment : BaseFragment(), View.OnClickListener {

    /**
     * Child fragments, indexed to match template positions. The field stays null until result has
     * run.
     */
    private var mFarray: ArrayList<BaseFragment>? = null
    /**
     * These labels are the adapter's items, so the template list has one entry per label.
     */
    val default = arrayListOf<String>("1", "2", "3", "4", "5")

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_save).setOnClickListener(this)

        // 注册
        EventBus.getDefault().register(this)
        val baseActivity = activity as BaseActivity
        // The consume request is sent only for this combination of VIP state and the activity's
        // group type.
        if (isVip() && baseActivity.groupType == "TYPE_TWO") {
            consumeTimes()
        }
    }

    override fun initToolbar() {
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        statusBar(true)
        paddingTop(this, toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        // Back from the toolbar closes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener { activity!!.finish() }
    }

    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rv_moban).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val mobanAdapter = MobanAdapter(default)
        requireView().findViewById<RecyclerView>(R.id.rv_moban).adapter = mobanAdapter

        // Position N puts mFarray[N] into container_content, replacing whatever child is shown
        // there now.
        mobanAdapter.setOnItemClickListener { adapter, view, position ->
            fragmentManager!!.beginTransaction().replace(
                R.id.container_content,
                mFarray!![position]
            ).commit()
        }
    }

    /**
     * Posts PayParams to the consume endpoint on the IO scheduler. The response is ignored, and
     * only an error shows a toast on the main thread.
     */
    fun consumeTimes() {
        RetrofitUtils.getInstance().netCreate(ApiService.user::class.java)
            .CONSUME_TIMES(
                PayParams(context).toBody()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }) {
                showToast("服务器开小差了，请稍后再试～")
            }
    }

    /**
     * Because the subscription is sticky, an event posted before register still reaches this
     * method during the register call in initView.
     */
    @Subscribe(sticky = true)
    fun result(mResultEvent: ResultEvent) {
        this.mResultEvent = mResultEvent
        // The first child gets only the bitmap. The other five also get the event's flag and path.
        mFarray = arrayListOf(
            Fragment0(mResultEvent.bitmap),
            Fragment1(
                mResultEvent.isFlag, mResultEvent.path,
                mResultEvent.bitmap
            ),
            Fragment2(
                mResultEvent.isFlag, mResultEvent.path,
                mResultEvent.bitmap
            ),
            Fragment3(
                mResultEvent.isFlag, mResultEvent.path,
                mResultEvent.bitmap
            ),
            Fragment4(
                mResultEvent.isFlag, mResultEvent.path,
                mResultEvent.bitmap
            ),
            Fragment5(
                mResultEvent.isFlag, mResultEvent.path,
                mResultEvent.bitmap
            )
        )
        // The child shown first is a new Fragment0 instance, separate from the one held in
        // mFarray.
        fragmentManager!!.beginTransaction().replace(
            R.id.container_content,
            Fragment0(mResultEvent.bitmap)
        ).commit()
        // Every new result is written to the cache and recorded in history, named by the current
        // time in milliseconds. A re-created screen gets the same result again; the mark on the
        // activity's intent keeps it from being recorded twice.
        if (!requireActivity().intent.getBooleanExtra("kept", false)) keepFile(mResultEvent.bitmap, System.currentTimeMillis().toString())
        requireActivity().intent.putExtra("kept", true)
    }

    /**
     * Set only by result. Nothing else in this class assigns it.
     */
    private lateinit var mResultEvent: ResultEvent

    /**
     * Pairs with the register call in initView, so a fragment that is gone no longer receives
     * events.
     */
    override fun finishModule() {
        // 反注册
        EventBus.getDefault().unregister(this)
    }

    override fun bindLayoutId(): Int {
        return R.layout.fragment_anime_result
    }

    /**
     * Both buttons start from a fresh snapshot of the frame view. Because getViewBp returns null
     * only for a null view, the !! here fails if that view cannot be found.
     */
    override fun onClick(v: View) {
        val viewBp: Bitmap?
        when (v.id) {
            R.id.iv_share -> {
                viewBp = getViewBp(requireView().findViewById(R.id.frame))
                saveFile(viewBp!!, System.currentTimeMillis().toString())
            }

            R.id.iv_save -> {
                viewBp = this.getViewBp(requireView().findViewById(R.id.frame))
                save(viewBp!!)
            }

        }

    }



    /**
     * EasyPhotos saves the bitmap and reports back through the callback.
     */
    private fun save(bitmap: Bitmap) {
        EasyPhotos.saveBitmapToDir(
            activity!!, bitmap,
            object : SaveBitmapCallBack {
                override fun onSuccess(s: String) {
                    // The saved path is passed to notifyMedia so the image shows up in the
                    // gallery.
                    EasyPhotos.notifyMedia(context, s)
                    showToast("图片已保存至相册")
                }

                override fun onFailed(e: Exception) {
                    showToast("保存失败，请稍后再试")
                }

                // A failure to create the directory produces no message.
                override fun onCreateDirFailed() {

                }
            })
    }

    /**
     * Each share gets a new millisecond-based name. If a file with the same name exists,
     * FileOutputStream truncates and overwrites it.
     */
    private fun saveFile(bm: Bitmap, fileName: String) {
        val path = context!!.cacheDir

        if (!path.exists()) {
            path.mkdir()
        }
        // A cacheDir of /x/cache with name 123 gives /x/cache/123.jpg.
        val myCaptureFile =
            File(path.absolutePath + File.separator + fileName + ".jpg")
        val bos =
            BufferedOutputStream(FileOutputStream(myCaptureFile))
        // The bytes are written as JPEG at quality 90.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos)
        bos.flush()
        bos.close()

        // The same path that was just written is handed to ShareUtil.
        ShareUtil.shareImg(context, path.absolutePath + File.separator + fileName + ".jpg")
    }

    /**
     * Writes the JPEG the same way as saveFile, but records it in history instead of sharing it.
     */
    private fun keepFile(bm: Bitmap, fileName: String) {
        val path = context!!.cacheDir

        if (!path.exists()) {
            path.mkdir()
        }
        val myCaptureFile =
            File(path.absolutePath + File.separator + fileName + ".jpg")
        val bos =
            BufferedOutputStream(FileOutputStream(myCaptureFile))
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos)
        bos.flush()
        bos.close()

        val mHistoryBean = HistoryEntity()
        mHistoryBean.mImageUrl = path.absolutePath + File.separator + fileName + ".jpg"
        // The entry is stored with type 1 and the absolute JPEG path.
        mHistoryBean.mType = 1
        SqliteImpl.insertFile(context,mHistoryBean)
    }


    /**
     * Copies what the view currently draws into a new bitmap sized to its measured width and
     * height.
     */
    private fun getViewBp(v: View?): Bitmap? {
        return if (null == v) {
            null
        } else {
            v.isDrawingCacheEnabled = true
            v.buildDrawingCache()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The view is re-measured at exactly its current width and height.
                val measuredWidth = View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY)
                val measuredHeight = View.MeasureSpec.makeMeasureSpec(v.height, View.MeasureSpec.EXACTLY)
                v.measure(measuredWidth, measuredHeight)
                v.layout(
                    v.x.toInt(), v.y.toInt(), v.x.toInt() + v.measuredWidth,
                    v.y.toInt() + v.measuredHeight
                )
            } else {
                // Below Honeycomb, measure(0, 0) passes UNSPECIFIED specs, so the view takes its
                // natural size and is laid out at the origin.
                v.measure(0, 0)
                v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            }
            // The crop is taken from the drawing cache before the cache is disabled and destroyed
            // below.
            val bitmap = Bitmap.createBitmap(v.drawingCache, 0, 0, v.measuredWidth, v.measuredHeight)
            v.isDrawingCacheEnabled = false
            v.destroyDrawingCache()
            bitmap
        }
    }
}
