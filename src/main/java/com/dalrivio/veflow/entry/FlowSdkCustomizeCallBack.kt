package com.dalrivio.veflow.entry

import android.content.Context

import androidx.activity.result.contract.ActivityResultContract

import java.util.ArrayList

/**
 * 设置自定义SDK组件
 */
interface FlowSdkCustomizeCallBack {

    /**
     * 设置自定义相册组件
     */
    fun onActionAlbum(): ActivityResultContract<Void, ArrayList<String>?>?

    /**
     * 设置自定义音乐库组件
     */
    fun onActionMusic(): ActivityResultContract<Void, ArrayList<String>?>?

    /**
     * 导出工程
     */
    fun onExport(context: Context)

}
