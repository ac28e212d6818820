/*
 * Answers the editing-flow component's three customization hooks. Album and music requests each
 * install a fresh config from one shared Configuration and return that component's contract. An
 * export request first shows a size dialog, and the user's choice resumes the export through
 * FlowSdkInit.
 */
package com.valvalin.kapic.editimg.helper

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import com.valvalin.kapic.editimg.config.Configuration
import com.valvalin.kapic.editimg.dialog.SizeDialog
import com.lannovo.album.api.AlbumSdkInit
import com.dalrivio.music.entry.MusicSdkInit
import com.dalrivio.veflow.entry.FlowSdkCustomizeCallBack
import com.dalrivio.veflow.entry.FlowSdkInit

class FlowCustomizeCallBack : FlowSdkCustomizeCallBack {
    private val mConfiguration = Configuration()
    /**
     * Set by onExport and read by the dialog's listener so either button can dismiss it; a later
     * export replaces it.
     */
    private var mExportSize: SizeDialog? = null


    /**
     * 定制跳转视频选择功能
     *
     * @return 得到视频选择的执行协定
     */
    override fun onActionAlbum(): ActivityResultContract<Void, ArrayList<String>?> {
        AlbumSdkInit.setAlbumConfig(mConfiguration.initAlbumConfig())
        return AlbumSdkInit.getAlbumContracts() as ActivityResultContract<Void, ArrayList<String>?>
    }

    /**
     * 定制跳转音乐功能
     *
     * @return 得到音乐的执行协定
     */
    override fun onActionMusic(): ActivityResultContract<Void, ArrayList<String>?> {
        MusicSdkInit.setMusicConfig(mConfiguration.initMusicConfig())
        return MusicSdkInit.getMusicContracts() as ActivityResultContract<Void, ArrayList<String>?>
    }

    /**
     * 可定制-导出视频
     */
    override fun onExport(context: Context) {
        // Nothing is exported here; the export only continues when the user picks a size in the
        // dialog, and cancelling just closes it.
        mExportSize = SizeDialog.Builder(context)
                .setListener(object : SizeDialog.OnClickSizeListener {

                    /**
                     * 分辨率的设置
                     * @param side 分辨率
                     */
                    override fun onMinSide(side: Int) {
                        if (null != mExportSize) {
                            mExportSize!!.dismiss()
                        }
                        // Passes the picked side, together with false, to FlowSdkInit, using the
                        // context that was given to onExport.
                        FlowSdkInit.onContinueExport(context, false, side)
                    }

                    override fun onCancel() {
                        if (null != mExportSize) {
                            mExportSize!!.dismiss()

                        }
                    }
                })
                .create()
        if (null != mExportSize) {
            mExportSize!!.show()
        }
    }

}
