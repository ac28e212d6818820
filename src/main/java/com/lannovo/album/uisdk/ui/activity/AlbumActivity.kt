/*
 * Runs the picker screen and returns what was chosen. One list, mSelected, is shared by the strip,
 * media and material adapters, so refreshSelected redraws all three after each change. Tabs load
 * data through LiveData sources, and each callback checks the current tab (media callbacks check
 * the folder too), so late results of an earlier choice are dropped. Materials and fonts are
 * downloaded first and tracked by key in mDownList until the download finishes or fails. The
 * result is either the picked paths through AlbumContracts.getIntent or the slot list under
 * TEMPLATE.
 */
package com.lannovo.album.uisdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.utils.CommonUtils
import com.lannovo.album.R
import com.lannovo.album.api.AlbumContracts
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.api.AlbumTemplateContracts
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.api.bean.MediaType
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.ui.adapter.DirectoryAdapter
import com.lannovo.album.uisdk.ui.adapter.MaterialAdapter
import com.lannovo.album.uisdk.ui.adapter.MediaCheckedTemplateAdapter
import com.lannovo.album.uisdk.ui.adapter.MediaAdapter
import com.lannovo.album.uisdk.ui.adapter.SelectedAdapter
import com.lannovo.album.uisdk.ui.adapter.TtfAdapter
import com.lannovo.album.uisdk.viewmodel.source.AlbumSource
import com.lannovo.album.uisdk.viewmodel.source.DirectorySource
import com.lannovo.album.uisdk.viewmodel.source.MaterialSource
import com.lannovo.album.uisdk.viewmodel.source.TtfSource
import com.lannovo.bean.template.RReplaceMedia
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.PEImageObject
import java.util.Collections

/**
 * The picker: tabs all / video / photo (the media store, by folder), materials (by category) and
 * fonts from the file server; picked media line up in the strip below and Next returns their
 * paths. The camera, when the host gives one, returns what it shot. Opened on a template's slots
 * (AlbumTemplateContracts), the strip shows the slots, each pick fills the next slot that takes it
 * and Next returns the slots.
 */
class AlbumActivity : AppCompatActivity(), DownLoadHelper.DownloadListener {
    /**
     * The adapters below are built on this same list. Adding, removing or reordering here shows in
     * all of them once refreshSelected notifies them.
     */
    private val mSelected = ArrayList<MediaInfo>()
    private val mSelectedAdapter = SelectedAdapter(mSelected)
    private val mMediaAdapter = MediaAdapter(mSelected)
    private val mMaterialAdapter = MaterialAdapter(mSelected)
    private val mDirectoryAdapter = DirectoryAdapter()
    private val mTtfAdapter = TtfAdapter(ArrayList())
    /**
     * Holds downloads started here and not yet finished, keyed by CommonUtils.getKey. A callback
     * with an unknown key changes no item.
     */
    private val mDownList = HashMap<String, BaseDownload>()
    /**
     * Stays null when the host gives no camera, which also hides the camera button.
     */
    private var mCamera: ActivityResultLauncher<Void?>? = null
    /**
     * Non-null only when slots were passed in. It switches clicks, the strip and Next to template
     * mode.
     */
    private var mTemplateAdapter: MediaCheckedTemplateAdapter? = null
    private lateinit var mTabs: List<TextView>
    private lateinit var rvMedia: RecyclerView
    private lateinit var rvFolder: RecyclerView
    private lateinit var tvTitle: TextView

    /** 0 all, 1 video, 2 photo (as AlbumSource reads them), then materials and fonts. */
    private var mTab = 0
    /**
     * Holds the folder last requested, so a media result for an earlier folder is not shown.
     */
    private var mDirectory = ""

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity_album)
        // Result launchers must be registered before the activity starts, so this happens in
        // onCreate. The cast lets launch take null as its input.
        AlbumSdkInit.callBack?.onActionCamera()?.let {
            mCamera = registerForActivityResult(it as ActivityResultContract<Void?, ArrayList<String>>) { paths ->
                if (!paths.isNullOrEmpty()) onResult(paths)
            }
        }
        rvMedia = findViewById(R.id.rvMedia)
        rvFolder = findViewById(R.id.rvFolder)
        tvTitle = findViewById(R.id.tvTitle)
        rvFolder.adapter = mDirectoryAdapter
        val rvSelected = findViewById<RecyclerView>(R.id.rvSelected)
        rvSelected.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvSelected.adapter = mSelectedAdapter
        // With slots, their adapter replaces the strip. Its delete button empties that slot
        // through update(null, position).
        intent.getParcelableArrayListExtra<RReplaceMedia>(AlbumTemplateContracts.TEMPLATE)?.let { slots ->
            val adapter = MediaCheckedTemplateAdapter(slots)
            adapter.addChildClickViewIds(R.id.iv_delete)
            adapter.setOnItemChildClickListener { _, _, position -> adapter.update(null, position) }
            rvSelected.adapter = adapter
            mTemplateAdapter = adapter
        }
        // In the normal strip, delete removes that pick and refreshes every list and the counter.
        mSelectedAdapter.addChildClickViewIds(R.id.ivDelete)
        mSelectedAdapter.setOnItemChildClickListener { _, _, position ->
            mSelected.removeAt(position)
            refreshSelected()
        }
        // Dragging left or right swaps neighbours in mSelected as the item passes each one, and
        // swiping is off (0). The helper is attached only outside template mode.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                Collections.swap(mSelected, from.adapterPosition, to.adapterPosition)
                mSelectedAdapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Marks the held item while it is dragged. When the drag ends, the holder passed here
            // is null, so nothing is marked.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                (viewHolder as? BaseViewHolder)?.let { mSelectedAdapter.setDrag(it, true) }
            }

            // After the drop, the item is unmarked and all adapters redraw from the new order.
            override fun clearView(rv: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(rv, viewHolder)
                mSelectedAdapter.setDrag(viewHolder as BaseViewHolder, false)
                refreshSelected()
            }
        }).attachToRecyclerView(if (mTemplateAdapter == null) rvSelected else null)

        mMediaAdapter.setOnItemClickListener { _, _, position ->
            val item = mMediaAdapter.getItem(position)
            onCheck(MediaInfo(item.path, item.duration, item.type))
        }
        mMaterialAdapter.setOnItemClickListener { _, _, position ->
            val info = mMaterialAdapter.getItem(position)
            // Only a downloaded material can be picked. The first tap starts its download, and a
            // tap after completion picks it.
            if (info.downStatue == DownloadStatue.DOWN_SUCCESS) {
                // a material with a duration is a video, else a picture
                val duration = info.networkData.duration
                onCheck(MediaInfo(info.localPath, duration, if (duration > 0) MediaType.TYPE_VIDEO else MediaType.TYPE_IMAGE))
            } else {
                download(info, info.networkData.id, info.localPath)
            }
        }
        mTtfAdapter.setOnItemClickListener { _, _, position ->
            val info = mTtfAdapter.getItem(position)
            // A font tap only marks the font in its list and fetches it if needed. Fonts never
            // enter mSelected.
            mTtfAdapter.setLastCheck(position)
            if (info.downStatue != DownloadStatue.DOWN_SUCCESS) {
                download(info, info.networkData.id, info.localPath)
            }
        }
        mDirectoryAdapter.setOnItemClickListener { _, _, position ->
            val directory = mDirectoryAdapter.getItem(position)
            rvFolder.visibility = View.GONE
            tvTitle.text = directory.name
            // In the material tab a folder is a category, and tapping it loads materials. In the
            // other tabs it is a media folder.
            if (mTab == TAB_MATERIAL) loadMaterial(directory.id) else loadMedia(directory.id)
        }

        // The order of these ids gives the tab index: 0 to 2 for media, TAB_MATERIAL for 3 and
        // TAB_FONT for 4.
        mTabs = listOf(R.id.tvAll, R.id.tvVideo, R.id.tvPhoto, R.id.tvMaterial, R.id.tvFont).map { findViewById(it) }
        mTabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        tvTitle.setOnClickListener {
            rvFolder.visibility = if (rvFolder.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnCamera).visibility = if (mCamera == null) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btnCamera).setOnClickListener { mCamera?.launch(null) }
        // Template mode returns a copy of the slots. Otherwise Next returns the paths in strip
        // order.
        findViewById<View>(R.id.btnNext).setOnClickListener {
            mTemplateAdapter?.let {
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(AlbumTemplateContracts.TEMPLATE, ArrayList(it.data)))
                finish()
            } ?: onResult(ArrayList(mSelected.map { it.path }))
        }
        // Sets the counter on Next and opens the first tab.
        refreshSelected()
        selectTab(0)
    }

    /**
     * Clears the folder list and swaps the grid's layout and adapter for the tab. Each async
     * result checks mTab again, so switching tabs drops the old answer.
     */
    private fun selectTab(index: Int) {
        mTab = index
        mTabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        rvFolder.visibility = View.GONE
        tvTitle.text = mTabs[index].text
        mDirectoryAdapter.setList(null)
        when (index) {
            TAB_MATERIAL -> {
                rvMedia.layoutManager = GridLayoutManager(this, 4)
                rvMedia.adapter = mMaterialAdapter
                mMaterialAdapter.setList(null)
                // The first category's materials load at once, and its name becomes the title.
                MaterialSource().getMaterialSort("0").observe(this) { result ->
                    result.onSuccess { sorts ->
                        if (mTab != TAB_MATERIAL) return@onSuccess
                        mDirectoryAdapter.setList(sorts.map { DirectoryInfo(it.id, it.name, "", 0) })
                        sorts.firstOrNull()?.let {
                            tvTitle.text = it.name
                            loadMaterial(it.id)
                        }
                    }.onFailure(::onFail)
                }
            }
            TAB_FONT -> {
                rvMedia.layoutManager = LinearLayoutManager(this)
                rvMedia.adapter = mTtfAdapter
                mTtfAdapter.setList(null)
                TtfSource().getTtfData().observe(this) { result ->
                    result.onSuccess { if (mTab == TAB_FONT) mTtfAdapter.setList(it) }.onFailure(::onFail)
                }
            }
            else -> {
                rvMedia.layoutManager = GridLayoutManager(this, 4)
                rvMedia.adapter = mMediaAdapter
                DirectorySource().getAllDirectory(index).observe(this) { list ->
                    if (mTab == index) {
                        // The extra first entry covers all folders. Its cover is the first
                        // folder's and its count is the sum, so folders of 120 and 30 give 150.
                        val all = DirectoryInfo("", mTabs[index].text.toString(), list.firstOrNull()?.cover ?: "", list.sumOf { it.count })
                        mDirectoryAdapter.setList(listOf(all) + list)
                    }
                }
                // Every media tab starts on all folders.
                loadMedia("")
            }
        }
    }

    private fun loadMedia(directory: String) {
        // The tab is captured now, so the callback compares the tab of the request with the
        // current one.
        val tab = mTab
        mDirectory = directory
        AlbumSource().getAllMedia(tab, directory).observe(this) {
            // Both the tab and the folder must still match. Choosing folder A and then folder B
            // drops A's late answer.
            if (mTab == tab && mDirectory == directory) mMediaAdapter.setList(it)
        }
    }

    private fun loadMaterial(category: String) {
        // Results are shown only while the material tab is open.
        MaterialSource().getMaterialData(category).observe(this) { result ->
            result.onSuccess { if (mTab == TAB_MATERIAL) mMaterialAdapter.setList(it) }.onFailure(::onFail)
        }
    }

    /**
     * Any failure shows the same short toast, and the exception itself is not shown.
     */
    private fun onFail(e: Throwable) {
        Toast.makeText(this, R.string.album_load_fail, Toast.LENGTH_SHORT).show()
    }

    /** A second tap on a picked item takes it out again. */
    private fun onCheck(media: MediaInfo) {
        mTemplateAdapter?.let { adapter ->
            val obj = try {
                PEImageObject(this, media.path)
            } catch (e: InvalidArgumentException) {
                onFail(e)
                return
            }
            // update returns the index of the slot it used, or a negative value when no slot takes
            // the media.
            val index = adapter.update(obj)
            // the adapter only finds the slot of a video; the picker stores it
            if (index >= 0 && adapter.getItem(index).mediaObject == null) {
                adapter.getItem(index).mediaObject = obj
                adapter.notifyItemChanged(index)
            }
            return
        }
        // Picks toggle by path. An existing path is removed, and a new one is appended at the end.
        val index = mSelected.indexOfFirst { it.path == media.path }
        if (index >= 0) mSelected.removeAt(index) else mSelected.add(media)
        refreshSelected()
    }

    /**
     * All three adapters read mSelected, so all are notified. The Next label shows the count.
     */
    private fun refreshSelected() {
        mSelectedAdapter.notifyDataSetChanged()
        mMediaAdapter.notifyDataSetChanged()
        mMaterialAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.btnNext).text = getString(R.string.album_next, mSelected.size)
    }

    private fun onResult(paths: ArrayList<String>) {
        setResult(Activity.RESULT_OK, AlbumContracts.getIntent(paths))
        finish()
    }

    private fun download(info: BaseDownload, id: String, path: String) {
        // The key pairs the item's id with its address, and the download callbacks find the item
        // by this key.
        val key = CommonUtils.getKey(id, info.url)
        if (DownloadManager.isCanDownload(this, info, key)) {
            // The status is set before starting, so the lists show the item as loading at once.
            // Nothing starts when DownloadManager.isCanDownload refuses.
            info.downStatue = DownloadStatue.DOWN_ING
            mDownList[key] = info
            DownloadManager.addDownload(key, info.url, path, this).start()
            onDownload(key)
        }
    }

    private fun onDownload(key: String) {
        // A key can belong to a font or a material, so both lists are refreshed.
        mTtfAdapter.refreshItem(key)
        mMaterialAdapter.notifyDataSetChanged()
    }

    override fun downloadProgress(key: String, progress: Float) {
    }

    override fun downloadCompleted(key: String, filePath: String) {
        // Removing the item ends its tracking, and a later tap on the material picks it.
        mDownList.remove(key)?.downStatue = DownloadStatue.DOWN_SUCCESS
        onDownload(key)
    }

    override fun downloadFail(key: String, msg: String) {
        mDownList.remove(key)?.let {
            it.downStatue = DownloadStatue.DOWN_FAIL
            // failNum counts this item's failed downloads.
            it.failNum++
        }
        onDownload(key)
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.closeAll()
    }

    companion object {
        private const val TAB_MATERIAL = 3
        private const val TAB_FONT = 4
    }
}
