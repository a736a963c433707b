/*
 * Supplies the fixed catalogues that a filter picker draws from: GPUImage filters for still
 * images, CameraView filters for the live camera, drawable ids for preview thumbnails, and display
 * labels for each filter set. Every member sits in the companion object, so callers use
 * DataService.getX() without creating an instance. Each call builds a new ArrayList, so a caller
 * can change its copy without affecting later calls. The lists are linked only by position: a
 * filter and its label share an index, and nothing in the code checks that the lengths match.
 */
package com.elnorio.manhuaxiangji.utils

import com.elnorio.manhuaxiangji.R
import com.otaliastudios.cameraview.filter.BaseFilter
import com.otaliastudios.cameraview.filters.BlackAndWhiteFilter
import com.otaliastudios.cameraview.filters.ContrastFilter
import com.otaliastudios.cameraview.filters.CrossProcessFilter
import com.otaliastudios.cameraview.filters.DocumentaryFilter
import com.otaliastudios.cameraview.filters.FillLightFilter
import com.otaliastudios.cameraview.filters.GammaFilter
import com.otaliastudios.cameraview.filters.LomoishFilter
import com.otaliastudios.cameraview.filters.PosterizeFilter
import com.otaliastudios.cameraview.filters.SepiaFilter
import com.otaliastudios.cameraview.filters.SharpnessFilter
import com.otaliastudios.cameraview.filters.TemperatureFilter
import com.otaliastudios.cameraview.filters.VignetteFilter

import java.util.ArrayList

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

/**
 * The class has no fields or instance members, so creating an instance gives nothing that the
 * companion does not already provide.
 */
class DataService {

    companion object {

        /**
         * Builds new filter instances on every call, so callers never share one filter object. The
         * 12 entries are index-aligned with getFilterName, e.g. index 9 is GPUImageSketchFilter
         * and "素描".
         */
        fun getFilter(): ArrayList<GPUImageFilter> {
            return arrayListOf(
                GPUImageBoxBlurFilter(),//模糊
                GPUImageCGAColorspaceFilter(),//像素
                GPUImageColorBlendFilter(),
                GPUImageCrosshatchFilter(),//风格化
                GPUImageFalseColorFilter(),//色彩叠加
                GPUImageLaplacianFilter(),//浮雕
                GPUImageLuminanceThresholdFilter(),//黑白
                GPUImageMonochromeFilter(),
                GPUImageOverlayBlendFilter(),//深色
                GPUImageSketchFilter(),//素描
                GPUImageSwirlFilter(),//扭曲
                GPUImageZoomBlurFilter()//动感
            )
        }

        /**
         * Builds 12 new CameraView BaseFilter objects on every call, in the same order as
         * getCameraFilterName. For example, index 9 is SharpnessFilter and label "锐化", and index
         * 10 is TemperatureFilter and label "黄昏".
         */
        fun getCameraFilter(): ArrayList<BaseFilter> {
            return arrayListOf(
                BlackAndWhiteFilter(),//黑白
                ContrastFilter(),//反差
                CrossProcessFilter(),//复古
                DocumentaryFilter(),//纪录
                FillLightFilter(),//补光
                GammaFilter(),//伽玛
                LomoishFilter(),//怀旧
                PosterizeFilter(),
                SepiaFilter(),//浅褐色(怀旧)
                SharpnessFilter(),//锐化
                TemperatureFilter(),//黄昏
                VignetteFilter()
            )
        }

        /**
         * Returns 13 drawable resource ids: R.drawable.simple first, followed by R.drawable.a
         * through R.drawable.l. That is one more entry than either filter list, so an index that
         * is valid here can be out of range for getFilter or getCameraFilter.
         */
        fun getFilterImg(): ArrayList<Int> {
            return arrayListOf(
                R.drawable.simple,
                R.drawable.a,
                R.drawable.b,
                R.drawable.c,
                R.drawable.d,
                R.drawable.e,
                R.drawable.f,
                R.drawable.g,
                R.drawable.h,
                R.drawable.i,
                R.drawable.j,
                R.drawable.k,
                R.drawable.l
            )
        }

        /**
         * Returns 12 labels, the same count as getCameraFilter.
         */
        fun getCameraFilterName(): ArrayList<String> {
            return arrayListOf(
                "灰色",
                "鲜艳",
                "暗黄",
                "黑白",
                "美颜",
                "深色",
                "复古",
                "朋克",
                "怀旧",
                "锐化",
                "黄昏",
                "lomo"
            )
        }

        /**
         * Returns 12 labels that pair with getFilter by index. Inserting, removing or reordering
         * an entry here without the same change in getFilter shifts every later label onto the
         * wrong filter. For example, removing "像素" would make index 1 read "灰色" against
         * GPUImageCGAColorspaceFilter.
         */
        fun getFilterName(): ArrayList<String> {
            return arrayListOf(
                "模糊",
                "像素",
                "灰色",
                "风格",
                "色彩",
                "浮雕",
                "黑白",
                "褪色",
                "深色",
                "素描",
                "扭曲",
                "动感"
            )
        }
    }
}
