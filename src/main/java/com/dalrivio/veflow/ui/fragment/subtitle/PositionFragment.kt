/*
 * Lets the user snap the selected subtitle's display rectangle to one of nine anchor points, or
 * nudge it in small steps. Rectangles are treated as fractions of the frame, with 0 and 1 as the
 * edges, as the arithmetic in getFixCenter shows. Both click listeners follow the same path. They
 * read the selected subtitle from the activity-scoped SubtitleViewModel and compute the new
 * rectangle. They then pass it to refreshShowRectF, call refresh(false, false) on the caption
 * object, and finish with DragHelper.refreshFrame(). A tap does nothing when no subtitle is
 * selected.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.graphics.RectF
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.veflow.R
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel

class PositionFragment : BaseFlowFragment() {
    /**
     * Each button getter calls findViewById on every access and caches nothing, so the view must
     * already exist when a getter is used.
     */
    private val btn_left_top get() = findViewById<View>(R.id.btn_left_top)
    private val btn_center_top get() = findViewById<View>(R.id.btn_center_top)
    private val btn_right_top get() = findViewById<View>(R.id.btn_right_top)
    private val btn_left_center get() = findViewById<View>(R.id.btn_left_center)
    private val btn_center get() = findViewById<View>(R.id.btn_center)
    private val btn_right_center get() = findViewById<View>(R.id.btn_right_center)
    private val btn_left_bottom get() = findViewById<View>(R.id.btn_left_bottom)
    private val btn_center_bottom get() = findViewById<View>(R.id.btn_center_bottom)
    private val btn_right_bottom get() = findViewById<View>(R.id.btn_right_bottom)
    private val btn_move_top get() = findViewById<View>(R.id.btn_move_top)
    private val btn_move_bottom get() = findViewById<View>(R.id.btn_move_bottom)
    private val btn_move_left get() = findViewById<View>(R.id.btn_move_left)
    private val btn_move_right get() = findViewById<View>(R.id.btn_move_right)
    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_position
    /**
     * Scoped to the activity, so the selected subtitle is the same one that StyleInfoFragment and
     * TtfFragment see through their own activity-scoped providers.
     */
    private val mSubtitleViewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleViewModel::class.java]
    }

    override fun init() {
        initView()
    }

    /**
     * The nine anchor buttons share mAlignedListener and the four arrow buttons share
     * mMoveListener; each listener tells its buttons apart by view id. Both listener properties
     * are initialised at construction, so they are set before init() calls this.
     */
    private fun initView(){
        btn_left_top.setOnClickListener(mAlignedListener)
        btn_right_top.setOnClickListener(mAlignedListener)
        btn_left_bottom.setOnClickListener(mAlignedListener)
        btn_right_bottom.setOnClickListener(mAlignedListener)
        btn_center_top.setOnClickListener(mAlignedListener)
        btn_center_bottom.setOnClickListener(mAlignedListener)
        btn_left_center.setOnClickListener(mAlignedListener)
        btn_right_center.setOnClickListener(mAlignedListener)
        btn_center.setOnClickListener(mAlignedListener)
        btn_move_top.setOnClickListener(mMoveListener)
        btn_move_bottom.setOnClickListener(mMoveListener)
        btn_move_left.setOnClickListener(mMoveListener)
        btn_move_right.setOnClickListener(mMoveListener)
    }

    /**
     * Keeps the rectangle's current width and height and changes only its position, using
     * getFixCenter with the tapped button's id.
     */
    private val mAlignedListener: View.OnClickListener = View.OnClickListener {
        val leaf = mSubtitleViewModel.currentSubtitle.value?:return@OnClickListener
        val src = leaf.captionExtObject.showRectF
        val rect = getFixCenter(src, it.id)
        leaf.captionExtObject.refreshShowRectF(rect,true)
        leaf.captionExtObject.refresh(false, false)
        DragHelper.refreshFrame()
    }

    /**
     * Shifts showRectF in place by 0.01 of the frame per tap and then passes that same object
     * back. For example, a left edge of 0.30 becomes 0.29. No bounds are applied here, so repeated
     * taps can carry the rectangle past 0 or 1.
     */
    private val mMoveListener: View.OnClickListener = View.OnClickListener {
        val leaf = mSubtitleViewModel.currentSubtitle.value?:return@OnClickListener
        val src = leaf.captionExtObject.showRectF
        when (it.id) {
            R.id.btn_move_left -> {
                src.offset(-0.01f,0f)
            }
            R.id.btn_move_right -> {
                src.offset(0.01f,0f)
            }
            R.id.btn_move_top -> {
                src.offset(0f,-0.01f)
            }
            R.id.btn_move_bottom -> {
                src.offset(0f,0.01f)
            }
        }
        leaf.captionExtObject.refreshShowRectF(src,true)
        leaf.captionExtObject.refresh(false, false)
        DragHelper.refreshFrame()
    }

    /**
     * Builds a new rectangle the size of src and places it at the anchor named by id. For example,
     * with width 0.4 and height 0.2, right-bottom gives (0.6, 0.8, 1, 1) and centre gives (0.3,
     * 0.4, 0.7, 0.6). An unknown id returns src itself, unchanged.
     */
    @Suppress("NAME_SHADOWING")
    private fun getFixCenter(src: RectF, id: Int): RectF {
        val rect = RectF()
        return when (id) {
            R.id.btn_left_top -> {
                rect.set(0f, 0f, src.width(), src.height())
                rect
            }
            R.id.btn_right_top -> {
                rect.set(1 - src.width(), 0f, 1f, src.height())
                rect
            }
            R.id.btn_left_bottom -> {
                rect.set(0f, 1 - src.height(), src.width(), 1f)
                rect
            }
            R.id.btn_right_bottom -> {
                rect.set(1 - src.width(), 1 - src.height(), 1f, 1f)
                rect
            }
            R.id.btn_center_bottom -> {
                rect.set(0.5f - src.width() / 2, 1 - src.height(), 0.5f + src.width() / 2, 1f)
                rect
            }
            R.id.btn_center_top -> {
                rect.set(0.5f - src.width() / 2, 0f, 0.5f + src.width() / 2, src.height())
                rect
            }
            R.id.btn_center -> {
                rect.set(
                    0.5f - src.width() / 2,
                    0.5f - src.height() / 2,
                    0.5f + src.width() / 2,
                    0.5f + src.height() / 2
                )
                rect
            }
            R.id.btn_left_center -> {
                rect.set(0f, 0.5f - src.height() / 2, src.width(), 0.5f + src.height() / 2)
                rect
            }
            R.id.btn_right_center -> {
                rect.set(
                    1 - src.width(),
                    0.5f - src.height() / 2,
                    1f,
                    0.5f + src.height() / 2
                )
                rect
            }
            else -> {
                src
            }
        }
    }

    /**
     * Factory that creates the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(): PositionFragment = PositionFragment()
    }

}
