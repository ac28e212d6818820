/*
 * Bottom sheet style dialog with two switches whose starting states come from the constructor and
 * whose later changes are forwarded to the matching callbacks. All setup happens in init. The
 * inflated layout becomes the content, then the window is styled and the switch states are
 * applied. After that the listeners are attached, and the close button dismisses the dialog.
 */
package com.dalrivio.veflow.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.widget.SwitchButton

class EffectDialog(
    context: Context,
    apply: Boolean = false,
    cycle: Boolean = false,
    applyCallback: (Boolean) -> Unit,
    cycleCallback: (Boolean) -> Unit,
) : Dialog(context, R.style.flow_dialog_style2) {
    private val mView =
        LayoutInflater.from(context).inflate(R.layout.flow_dialog_effect, null)

    private val applyView: SwitchButton = mView.findViewById(R.id.swApply)
    private val cycleView: SwitchButton = mView.findViewById(R.id.swCycle)

    init {
        setContentView(mView)

        val win = window
        if (win != null) {
            win.setBackgroundDrawableResource(android.R.color.transparent)
            // Full width and content height, anchored at the bottom and centred horizontally.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            win.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            win.setWindowAnimations(R.style.flow_dialog_anim_bottom)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The initial states are set before any listener is registered, so setting them cannot
        // reach applyCallback or cycleCallback. Only later toggles do.
        applyView.setChecked(apply)
        cycleView.setChecked(cycle)
        applyView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, z: Boolean) {
                // z is the switch's new checked state.
                applyCallback.invoke(z)
            }
        })
        cycleView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, z: Boolean) {
                cycleCallback.invoke(z)
            }
        })
        mView.findViewById<ImageView>(R.id.btnClose).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
    }

}
