/*
 * Lets the user pick an audio file with the system document picker and hands its path to an
 * OnMusicListener. The button only launches the launcher registered earlier. A cancelled pick, or
 * having no listener set, does nothing.
 */
package com.dalrivio.music.ui.fragment.local

import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.alvaza.utils.UriUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.music.R
import com.dalrivio.music.listener.OnMusicListener

class ImportFragment : BaseFragment() {

    private var mListener: OnMusicListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): ImportFragment = ImportFragment()
    }
    override fun getLayoutId() = R.layout.music_fragment_music_local_import

    private lateinit var mMusicContracts : ActivityResultLauncher<Array<String>>

    /**
     * Activity result launchers must be registered before the fragment reaches STARTED, which is
     * why this is done in a separate hook and not in the click handler.
     */
    override fun initRegisterContract() {
        mMusicContracts = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri->
            if (uri != null)
                    // Turns the content Uri into a file path with UriUtils before passing it on,
                    // since the listener takes a path rather than a Uri.
                    mListener?.onUseMusic(UriUtils.getUriLegacyPath(requireContext(), uri))
        }
    }

    override fun init() {
        requireView().findViewById<Button>(R.id.btnImport).setOnClickListener {
            mMusicContracts.launch(arrayOf("audio/*"))
        }
    }


    fun setListener(listener: OnMusicListener?) {
        mListener = listener
    }
}
