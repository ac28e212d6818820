/*
 * Launcher with two tabs, home and tools, each tab showing one fragment page in mainContainer.
 * onCreate registers the album, flow-edit, camera and flow-draft launchers that the tiles fire
 * through this activity, and leaves a launcher null when its SDK returns no contract. Picking a
 * picture from the album in edit mode sends its path straight on to the flow editor. The selected
 * tab survives recreation through KEY_TAB, and a ChangeEvent posted on EventBus switches to the
 * tools tab.
 */
package com.valvalin.kapic

import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dalrivio.camera.entry.CameraSdkInit
import com.dalrivio.common.event.ChangeEvent
import com.lannovo.album.api.AlbumSdkInit
import com.dalrivio.veflow.entry.FlowSdkInit
import com.lannovo.demo.ui.contracts.FlowDraftContracts
import com.valvalin.kapic.editimg.config.Configuration
import com.valvalin.kapic.home.HomeFragment_new
import com.valvalin.kapic.tool.ToolsFragment_new
import com.zenrolin.mycommon.prefrences.PreferencesRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The launcher: a home tab and a tools tab, and the SDK launchers their tiles use.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Indexed the same as pages, so tabs[i] selects pages[i].
     */
    private lateinit var tabs: List<TextView>

    /** The tabs' pages, each shown in mainContainer while its tab is selected. */
    private lateinit var pages: List<Fragment>

    /**
     * Supplies the album config set in onCreate.
     */
    val mConfiguration = Configuration()

    /** The album, for a picture to edit; SELECT_TYPE names the editing tool. */
    var mAlbumActivityResultForEdit: ActivityResultLauncher<Void?>? = null

    /** The flow editor's edit entry (a picture path -> crop -> editor); null while its licence refuses. */
    var mFlowPathContracts: ActivityResultLauncher<String>? = null

    /** The camera; null while the SDK's licence refuses. */
    var mCameraContracts: ActivityResultLauncher<Void?>? = null

    /** The flow drafts; null while the flow SDK's licence refuses. */
    var mFlowContracts: ActivityResultLauncher<Void?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AlbumSdkInit.setAlbumConfig(mConfiguration.initAlbumConfig())
        // Activity result launchers must be registered before the activity starts, which is why
        // every launcher is registered here in onCreate.
        AlbumSdkInit.getAlbumContracts()?.let {
            // mFlowPathContracts is assigned a few lines below, but this callback only runs after
            // a later pick, so by then it is set or has stayed null.
            mAlbumActivityResultForEdit = registerForActivityResult(it) { paths ->
                // -1 is plain editing; the tools of the other values are not in this tree.
                if (paths.isNotEmpty() && PreferencesRepository.getDefaultInstance().getInt("SELECT_TYPE", -1) == -1)
                    mFlowPathContracts?.launch(paths[0])
            }
        }
        // The results of the flow, camera and draft screens are ignored, hence the empty
        // callbacks.
        FlowSdkInit.getDraftPathContracts()?.let { mFlowPathContracts = registerForActivityResult(it) { } }
        CameraSdkInit.getCameraContracts()?.let { mCameraContracts = registerForActivityResult(it) { } }
        if (FlowSdkInit.getDraftIdContracts() != null) mFlowContracts = registerForActivityResult(FlowDraftContracts()) { }
        tabs = listOf(findViewById(R.id.tabHome), findViewById(R.id.tabTools))
        // After recreation the fragment manager has already restored tab0 and tab1, so
        // findFragmentByTag returns them and the new instances are dropped; without this check
        // every rotation would stack duplicate pages. On first start each page is added under its
        // tag.
        pages = listOf(HomeFragment_new.newInstance(), ToolsFragment_new.newInstance()).mapIndexed { i, page ->
            supportFragmentManager.findFragmentByTag("tab$i") ?: page.also {
                // commitNow makes the page present at once, so selectTab below can show or hide
                // it.
                supportFragmentManager.beginTransaction().add(R.id.mainContainer, it, "tab$i").commitNow()
            }
        }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        // Restores the tab saved in onSaveInstanceState, or opens on home (0) on first start.
        selectTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)
        // Registered last because onChangeEvent calls selectTab, which needs tabs and pages to be
        // initialised.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // selectTab always leaves one tab selected for index 0 or 1, so this stores that index.
        outState.putInt(KEY_TAB, tabs.indexOfFirst { it.isSelected })
    }

    /** Shows tab [index]: 0 home, 1 tools. */
    fun selectTab(index: Int) {
        // Exactly one tab is marked selected for 0 or 1; any other index clears every tab and the
        // loop below hides every page.
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        supportFragmentManager.beginTransaction().apply {
            // Pages are shown and hidden rather than replaced, so both fragments and their views
            // stay alive across tab switches.
            pages.forEachIndexed { i, page -> if (i == index) show(page) else hide(page) }
        }.commitNow()
    }

    /** "More" on the home tab: go to the tools tab. */
    @Subscribe
    fun onChangeEvent(event: ChangeEvent) {
        // Always goes to the tools tab, whatever the event carries.
        selectTab(1)
    }

    companion object {
        private const val KEY_TAB = "tab"
    }
}
