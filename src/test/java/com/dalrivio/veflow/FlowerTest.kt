/*
 * Checks that giving a subtitle a flower recolours its captions only when the flower's folder
 * holds colours. flower() puts an unpacked folder under the info's localPath, so no download takes
 * place. Each test adds a caption before calling setFlowerInfo and then reads the caption's text
 * colour back.
 */
package com.dalrivio.veflow

import android.graphics.Color
import com.alvaza.models.caption.CaptionItem
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.FlowerInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlowerTest {

    /** A flower as the flower menu leaves it: its zip unpacked where FlowerInfo looks. */
    private fun flower(folder: String): FlowerInfo {
        val info = FlowerInfo(NetworkData("flower", folder, "http://localhost/files/res/$folder.zip"))
        // Copies the folder into localPath/folder, overwriting anything already there.
        File("stubs/data/files/res/$folder").copyRecursively(File(info.localPath!!, folder), true)
        return info
    }

    @Test
    fun aFlowerGivesEveryCaptionItsColours() {
        FlowTestSupport.init()
        val subtitle = SubtitleInfo()
        val item = CaptionItem().apply { textColor = Color.WHITE }
        subtitle.captionExtObject.addLabel(item)
        subtitle.setFlowerInfo(flower("glow"))
        assertEquals(Color.parseColor("#FFD54F"), item.textColor)
    }

    @Test
    fun aFolderWithoutFlowerColoursLeavesTheCaptionAlone() {
        FlowTestSupport.init()
        val subtitle = SubtitleInfo()
        val item = CaptionItem().apply { textColor = Color.BLUE }
        subtitle.captionExtObject.addLabel(item)
        subtitle.setFlowerInfo(flower("star"))
        // The star folder brings no colours, so the blue set before setFlowerInfo survives.
        assertEquals(Color.BLUE, item.textColor)
    }
}
