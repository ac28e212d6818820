/*
 * Popup window that lists history entries through HistoryAdapter, with a separate history button,
 * and reports which one was tapped through OnClickHistoryListener. Index 0 stands for the button,
 * and list rows are shifted up by one. The popup never dismisses itself on a tap and leaves that
 * to the listener.
 */
package com.dalrivio.veflow.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.HistoryInfo
import com.dalrivio.veflow.ui.adapter.HistoryAdapter

class HistoryPopup(activity: Activity, list: List<HistoryInfo>, listener: OnClickHistoryListener) : PopupWindow() {
    init {
        val mView: View = LayoutInflater.from(activity).inflate(R.layout.flow_popup_history,null);
        // toMutableList gives the adapter its own copy of the list.
        val historyAdapter = HistoryAdapter(list.toMutableList())
        mView.findViewById<RecyclerView>(R.id.rvUndo).init(historyAdapter,activity,1)
        historyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Row position 2 is reported as 3, which keeps 0 free for btnHistory.
                listener.onClickUndo(position+1)
            }
        })
        mView.findViewById<TextView>(R.id.btnHistory).setOnClickListener {
            listener.onClickUndo(0)
        }

        contentView = mView

        width = CoreUtils.dip2px(activity, 140f)
        height = CoreUtils.dip2px(activity, 200f)
        animationStyle = R.style.flow_popup_anim
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = true
        isFocusable = true
    }

    interface OnClickHistoryListener{
        fun onClickUndo(index:Int)
    }
}
