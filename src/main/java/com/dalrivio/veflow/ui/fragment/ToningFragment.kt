/*
 * Lets the user tune twelve tone adjustments of the current short video draft with a single shared
 * seek bar, storing them in mFlowViewModel.shortVideo.toningInfo, which is created on first use.
 * Three tab buttons each show one scroll view of radio buttons and hide the other two; whichever
 * radio button is checked in the visible group decides which field the seek bar reads and writes.
 * switchMenu maps a stored value to a seek bar position, and setValue maps a user drag back into
 * the field and refreshes the preview. An undo snapshot is taken when a drag starts and committed
 * to the draft when it stops, and a confirmed reset follows the same snapshot-then-commit order.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.dalrivio.common.listener.PopupDialogListener
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.ToningInfo
import com.dalrivio.veflow.bean.info.ToningUndo
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.widget.ReboundHorScrollView
import com.dalrivio.veflow.widget.SeekBarToningView

class ToningFragment : BaseFlowFragment() {

    override fun init() {
        initView()
        // Checking brightness and calling switchMenu directly makes the seek bar and label show
        // the stored brightness as soon as the screen opens.
        requireView().findViewById<RadioButton>(R.id.btnBrightness).isChecked = true
        switchMenu(R.id.btnBrightness)
        // Only this observer changes the play button icon; the click handler below just starts or
        // pauses the editor and waits for the status to come back.
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.btnPlay).apply {
                this.setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
            }
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        // Which action runs depends on the editor view's live isPlaying flag, not on the icon. If
        // mListener is null the tap does nothing.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            mListener?.apply {
                if (getEditorView().isPlaying) {
                    onVideoPause()
                } else {
                    onVideoStart()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.btnReset).setOnClickListener {
            onAlertReset()
        }

        // Reset starts enabled only when toning info already exists and reports itself modified; a
        // null info leaves it disabled.
        requireView().findViewById<TextView>(R.id.btnReset).isEnabled =
            mFlowViewModel.shortVideo.toningInfo?.isModified() ?: false

        requireView().findViewById<RadioGroup>(R.id.rgMenuLightEffect)
            .setOnCheckedChangeListener { _, checkedId ->
                switchMenu(checkedId)
            }

        requireView().findViewById<RadioGroup>(R.id.rgMenuHue)
            .setOnCheckedChangeListener { _, checkedId ->
                switchMenu(checkedId)
            }

        requireView().findViewById<RadioGroup>(R.id.rgMenuDetail)
            .setOnCheckedChangeListener { _, checkedId ->
                switchMenu(checkedId)
            }

        // One listener serves every adjustment. toningUndo carries the snapshot from the start of
        // a drag to its end, so each drag yields at most one undo entry.
        requireView().findViewById<SeekBarToningView>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var toningUndo: ToningUndo? = null

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The fromUser check matters because switchMenu sets progress in code; without it,
                // switching menus would write a truncated value back into the info.
                if (fromUser) {
                    // The position is normalised to a fraction, so with a max of 100 a position of
                    // 75 passes 0.75.
                    setValue(progress * 1f / seekBar.max)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                toningUndo =
                    saveUndo("${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_toning)}")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // This may pass null when saveUndo declined to create a snapshot.
                mFlowViewModel.onModifyDraft(toningUndo)
            }
        })

        // The three tab handlers differ only in which tab is selected and which scroll view is
        // shown. Each ends with switchMenu on its group's current checked id so the seek bar jumps
        // to that adjustment's stored value.
        requireView().findViewById<TextView>(R.id.btnLightEffect).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btnLightEffect).isSelected = true
            requireView().findViewById<TextView>(R.id.btnHue).isSelected = false
            requireView().findViewById<TextView>(R.id.btnDetail).isSelected = false

            requireView().findViewById<ReboundHorScrollView>(R.id.hsLightEffect).visibility =
                View.VISIBLE
            requireView().findViewById<ReboundHorScrollView>(R.id.hsHue).visibility = View.GONE
            requireView().findViewById<ReboundHorScrollView>(R.id.hsDetail).visibility = View.GONE

            switchMenu(requireView().findViewById<RadioGroup>(R.id.rgMenuLightEffect).checkedRadioButtonId)
        }

        requireView().findViewById<TextView>(R.id.btnHue).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btnLightEffect).isSelected = false
            requireView().findViewById<TextView>(R.id.btnHue).isSelected = true
            requireView().findViewById<TextView>(R.id.btnDetail).isSelected = false

            requireView().findViewById<ReboundHorScrollView>(R.id.hsLightEffect).visibility =
                View.GONE
            requireView().findViewById<ReboundHorScrollView>(R.id.hsHue).visibility = View.VISIBLE
            requireView().findViewById<ReboundHorScrollView>(R.id.hsDetail).visibility = View.GONE

            switchMenu(requireView().findViewById<RadioGroup>(R.id.rgMenuHue).checkedRadioButtonId)
        }

        requireView().findViewById<TextView>(R.id.btnDetail).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btnLightEffect).isSelected = false
            requireView().findViewById<TextView>(R.id.btnHue).isSelected = false
            requireView().findViewById<TextView>(R.id.btnDetail).isSelected = true

            requireView().findViewById<ReboundHorScrollView>(R.id.hsLightEffect).visibility =
                View.GONE
            requireView().findViewById<ReboundHorScrollView>(R.id.hsHue).visibility = View.GONE
            requireView().findViewById<ReboundHorScrollView>(R.id.hsDetail).visibility = View.VISIBLE

            switchMenu(requireView().findViewById<RadioGroup>(R.id.rgMenuDetail).checkedRadioButtonId)
        }

        // Only the selected state is set here; the initial visibility of the three scroll views
        // comes from the layout.
        requireView().findViewById<TextView>(R.id.btnLightEffect).isSelected = true
    }

    /**
     * Converts a 0..1 seek fraction into the value range of the active adjustment. It sets reset
     * to enabled first, so any user drag makes reset available. The info is created if missing, so
     * a first drag never fails for lack of one.
     */
    private fun setValue(value: Float) {
        requireView().findViewById<TextView>(R.id.btnReset).isEnabled = true
        var toningInfo = mFlowViewModel.shortVideo.toningInfo
        if (toningInfo == null) {
            mFlowViewModel.shortVideo.toningInfo = ToningInfo()
            toningInfo = mFlowViewModel.shortVideo.toningInfo
        }

        toningInfo?.apply {
            var progress = 0f
            // The active group is found by testing visibility in the order light effect, detail,
            // hue, and falls back to the light effect group when none is visible.
            val menuId =
                if (requireView().findViewById<ReboundHorScrollView>(R.id.hsLightEffect).visibility == View.VISIBLE) {
                    requireView().findViewById<RadioGroup>(R.id.rgMenuLightEffect).checkedRadioButtonId
                } else if (requireView().findViewById<ReboundHorScrollView>(R.id.hsDetail).visibility == View.VISIBLE) {
                    requireView().findViewById<RadioGroup>(R.id.rgMenuDetail).checkedRadioButtonId
                } else if (requireView().findViewById<ReboundHorScrollView>(R.id.hsHue).visibility == View.VISIBLE) {
                    requireView().findViewById<RadioGroup>(R.id.rgMenuHue).checkedRadioButtonId
                } else {
                    requireView().findViewById<RadioGroup>(R.id.rgMenuLightEffect).checkedRadioButtonId
                }
            // Signed adjustments use 2v-1, so 0.75 becomes 0.5 and 0 becomes -1. Contrast uses 4v,
            // so 0.25 becomes 1.0. Saturation uses 2v, so 0.5 becomes 1.0. The rest store v
            // unchanged. An id that matches no case, such as -1 when nothing is checked, changes
            // no field, yet still shows 0.00 and refreshes.
            when (menuId) {
                R.id.btnBrightness -> {
                    progress = 2 * value - 1
                    this.brightnessValue = progress
                }

                R.id.btnContrast -> {
                    progress = 4 * value
                    this.contrastValue = progress
                }

                R.id.btnSaturation -> {
                    progress = 2 * value
                    this.saturationValue = progress
                }

                R.id.btnSharpen -> {
                    progress = value
                    this.sharpenValue = progress
                }

                R.id.btnTemperature -> {
                    progress = 2 * value - 1
                    this.temperatureValue = progress
                }

                R.id.btnTint -> {
                    progress = 2 * value - 1
                    this.tintValue = progress
                }

                R.id.btnVignette -> {
                    progress = 2 * value - 1
                    // The vignette id is assigned again on every vignette change, so it is set
                    // whenever a vignette value exists.
                    this.vignetteValue = progress
                    // fixed vignette effect id
                    this.vignetteId = 65553
                }

                R.id.btnHightlight -> {
                    progress = value
                    this.hightlightValue = progress
                }

                R.id.btnShadow -> {
                    progress = value
                    this.shadowValue = progress
                }

                R.id.btnGraininess -> {
                    progress = value
                    this.graininessValue = progress
                }

                R.id.btnLightSensation -> {
                    progress = 2 * value - 1
                    this.lightSensationValue = progress
                }

                R.id.btnFade -> {
                    progress = value
                    this.fadeValue = progress
                }
            }
            // The label uses two decimals, so 0.5 shows as 0.50. String.format uses the default
            // locale, so the decimal separator can differ between devices.
            requireView().findViewById<TextView>(R.id.tvProgress).text =
                String.format("%.2f", progress)
            // The preview refreshes on every drag step; the draft is recorded only in
            // onStopTrackingTouch.
            mFlowViewModel.onRefresh(ProjectDraftEffect)
        }
    }

    /**
     * Inverse of setValue: it moves the seek bar to the stored value of the chosen adjustment and
     * updates the label. It does not mark anything as modified and does not refresh the preview.
     */
    private fun switchMenu(checkedId: Int) {
        var toningInfo = mFlowViewModel.shortVideo.toningInfo
        if (toningInfo == null) {
            mFlowViewModel.shortVideo.toningInfo = ToningInfo()
            toningInfo = mFlowViewModel.shortVideo.toningInfo
        }

        toningInfo?.apply {
            var progress = 0f
            // An id with no matching case leaves the seek bar as it was and the label at 0.00.
            when (checkedId) {
                R.id.btnBrightness -> {
                    // The numbers passed to setDefaultValue equal, as percentages, the position of
                    // each adjustment's neutral-looking value: 50 for a signed 0 or a saturation
                    // of 1, 25 for a contrast of 1, and 0 for the unsigned ones.
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(50)
                    // Example with a max of 100: a brightness of -0.5 gives 100*0.5/2 = 25. toInt
                    // truncates, so a round trip can lose precision; a contrast of 0.99 gives
                    // 24.75, shown at 24.
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * (this.brightnessValue + 1) / 2f).toInt()
                    progress = this.brightnessValue
                }

                R.id.btnContrast -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(25)
                    // Contrast spans 0..4, so dividing by 4 brings it back to a fraction of the
                    // bar.
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.contrastValue / 4f).toInt()
                    progress = this.contrastValue
                }

                R.id.btnSaturation -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(50)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.saturationValue / 2f).toInt()
                    progress = this.saturationValue
                }

                R.id.btnSharpen -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(0)
                    // Unsigned adjustments are stored as fractions already, so only multiplying by
                    // max is needed.
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.sharpenValue).toInt()
                    progress = this.sharpenValue
                }

                R.id.btnTemperature -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(50)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * (this.temperatureValue + 1) / 2f).toInt()
                    progress = this.temperatureValue
                }

                R.id.btnTint -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(50)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * (this.tintValue + 1) / 2f).toInt()
                    progress = this.tintValue
                }

                R.id.btnVignette -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(50)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * (this.vignetteValue + 1) / 2f).toInt()
                    progress = this.vignetteValue
                }

                R.id.btnHightlight -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(0)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.hightlightValue).toInt()
                    progress = this.hightlightValue
                }

                R.id.btnShadow -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(0)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.shadowValue).toInt()
                    progress = this.shadowValue
                }

                R.id.btnGraininess -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(0)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.graininessValue).toInt()
                    progress = this.graininessValue
                }

                R.id.btnLightSensation -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(50)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * (this.lightSensationValue + 1) / 2f).toInt()
                    progress = this.lightSensationValue
                }

                R.id.btnFade -> {
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).setDefaultValue(0)
                    requireView().findViewById<SeekBarToningView>(R.id.seekBar).progress =
                        (requireView().findViewById<SeekBarToningView>(R.id.seekBar).max * this.fadeValue).toInt()
                    progress = this.fadeValue
                }
            }
            requireView().findViewById<TextView>(R.id.tvProgress).text =
                String.format("%.2f", progress)
        }
    }

    /**
     * Replaces all toning values with a fresh info. Reset is disabled first, and the snapshot is
     * taken before the replacement so the undo entry holds the old values.
     */
    private fun onReset() {
        requireView().findViewById<TextView>(R.id.btnReset).isEnabled = false
        val undo =
            saveUndo("${getString(R.string.flow_undo_reset)} ${getString(R.string.flow_menu_toning)}")
        mFlowViewModel.shortVideo.toningInfo = ToningInfo()
        mFlowViewModel.onRefresh(ProjectDraftEffect)

        // The seek bar is resynced to the visible group so it shows the fresh info's values. When
        // no scroll view is visible it is left unchanged.
        if (requireView().findViewById<ReboundHorScrollView>(R.id.hsLightEffect).visibility == View.VISIBLE) {
            switchMenu(requireView().findViewById<RadioGroup>(R.id.rgMenuLightEffect).checkedRadioButtonId)
        } else if (requireView().findViewById<ReboundHorScrollView>(R.id.hsDetail).visibility == View.VISIBLE) {
            switchMenu(requireView().findViewById<RadioGroup>(R.id.rgMenuDetail).checkedRadioButtonId)
        } else if (requireView().findViewById<ReboundHorScrollView>(R.id.hsHue).visibility == View.VISIBLE) {
            switchMenu(requireView().findViewById<RadioGroup>(R.id.rgMenuHue).checkedRadioButtonId)
        }
        // The draft is committed last, after the preview and seek bar already reflect the reset.
        mFlowViewModel.onModifyDraft(undo)
    }

    /**
     * Only the confirm callback does anything; cancelling closes the dialog with every value kept.
     */
    private fun onAlertReset() {
        OptionsDialog.create(requireContext(), getString(R.string.flow_reset_title), getString(R.string.flow_reset_prompt), getString(R.string.flow_sure), getString(R.string.flow_cancel),
                true, true, object : PopupDialogListener {
                    override fun onDialogSure() {
                        onReset()
                    }

                    override fun onDialogCancel() {

                    }
                }, null).show()
    }

    /**
     * A snapshot is created only while mIsModify is false. The first call sets it to true and
     * returns the snapshot, and every later call returns null; nothing here sets it back. The
     * snapshot holds the result of onCopy on the current info, or null when no info exists yet.
     */
    private fun saveUndo(name: String): ToningUndo? {
        val undo: ToningUndo?
        if (!mIsModify) {
            mIsModify = true
            undo = ToningUndo(name, mFlowViewModel.shortVideo.toningInfo?.onCopy())
            return undo
        }
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_toning
    }

    /**
     * The draft is saved before the listener is told to cancel, so leaving this screen by the
     * confirm button or back persists the current toning values.
     */
    override fun onBackPressed(): Int {
        mFlowViewModel.saveDraft()
        mListener?.apply {
            onCancel()
        }
        return 0
    }

    companion object {
        @JvmStatic
        fun newInstance(): ToningFragment {
            val fragment = ToningFragment()
            return fragment
        }
    }
}
