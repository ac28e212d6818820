/*
 * Edits the look of the selected subtitle's caption item: alignment, and colours for text, stroke,
 * shadow and label. It also covers bold, italic and underline, opacity, stroke width, shadow
 * parameters, line spacing and letter spacing, plus whole presets picked from a horizontal list.
 * The rgMenu radio group chooses a tab, and onClickMenu shows that tab's controls and loads their
 * values. The shared colour picker, the "none" button and the main seek bar route each change by
 * the checked tab. Each edit writes straight to captionExtObject.captionItem of the subtitle in
 * the activity-scoped SubtitleViewModel and then calls refresh(). restoreSelected copies values
 * back into the widgets whenever the current subtitle changes or a preset is applied.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.graphics.Color
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.PresetStyle
import com.dalrivio.veflow.ui.adapter.PresetAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.widget.ColorDragView
import com.dalrivio.veflow.widget.SeekBarExt2View
import com.dalrivio.veflow.widget.SeekBarExtView

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * File-private, so visible only within this file.
 */
private const val LEFT_VALUE = 0.1f

/**
 * StyleInfoFragment（预设）
 */
class StyleInfoFragment : BaseFlowFragment() {

    private val mSubtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    /**
     * Created in initPreset. restoreSelected checks isInitialized on it before touching any
     * widget, and onDestroyView clears its data.
     */
    private lateinit var mPresetAdapter: PresetAdapter


    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_style
    }

    /**
     * Order matters here. The views and the adapter must exist before the observers and
     * restoreSelected run, because restoreSelected returns early while mPresetAdapter is
     * uninitialised, and the preset observer calls notifyDataSetChanged on it.
     */
    override fun init() {
        initView()
        initPreset()
        // Any change of the selected subtitle, including a change to null, re-syncs the widgets.
        mSubtitleViewModel.currentSubtitle.observe(viewLifecycleOwner, object :
            Observer<SubtitleInfo?> {
            override fun onChanged(subtitleInfo: SubtitleInfo?) {
                restoreSelected()
            }
        })
        // Null emissions are ignored. A non-null list is stored in the view model first, and only
        // then is the adapter told to redraw.
        mSubtitleViewModel.getPresetLiveData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                mSubtitleViewModel.setPresetList(it)
                mPresetAdapter.notifyDataSetChanged()
            }
        })
        // Presets are requested only when the view model holds none, so an already loaded list is
        // reused.
        if (mSubtitleViewModel.getPresetList().size <= 0) {
            mSubtitleViewModel.refreshPreset()
        }
        // Syncs the widgets once now for whatever subtitle is already selected.
        restoreSelected()
    }

    private fun initView() {
        // The three alignment buttons pass the pairs (0, 0), (1, 1) and (2, 2) to setAlignment.
        // Each then refreshes the caption.
        findViewById<ImageView>(R.id.ivAlignLeft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                subtitleInfo.captionExtObject.captionItem?.apply {
                    setAlignment(0, 0)
                }
                refresh()
            }
        })
        findViewById<ImageView>(R.id.ivAlignCenter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                subtitleInfo.captionExtObject.captionItem?.apply {
                    setAlignment(1, 1)
                }
                refresh()
            }
        })
        findViewById<ImageView>(R.id.ivAlignRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                subtitleInfo.captionExtObject.captionItem?.apply {
                    setAlignment(2, 2)
                }
                refresh()
            }
        })
        // Every tab change reconfigures the panel through onClickMenu.
        findViewById<RadioGroup>(R.id.rgMenu).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                onClickMenu(checkedId)
            }
        })
        // Clears the colour for whichever tab is checked. Text colour and label background become
        // Color.TRANSPARENT. Stroke and shadow are only switched off through isOutline and
        // isShadow, so their stored colours survive. Other tabs change nothing on the caption.
        findViewById<ImageView>(R.id.btnColorNone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val checkedRadioButtonId = findViewById<RadioGroup>(R.id.rgMenu).checkedRadioButtonId
                if (checkedRadioButtonId == R.id.menuText) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value
                    if (subtitleInfo != null) {
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            textColor = Color.TRANSPARENT
                        }
                        refresh()
                    }
                } else if (checkedRadioButtonId == R.id.menuStroke) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value
                    if (subtitleInfo != null) {
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            isOutline = false
                        }
                        refresh()
                    }
                } else if (checkedRadioButtonId == R.id.menuShadow) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value
                    if (subtitleInfo != null) {
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            isShadow = false
                        }
                        refresh()
                    }
                } else if (checkedRadioButtonId == R.id.menuLabel) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value
                    if (subtitleInfo != null) {
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            backgroundColor = Color.TRANSPARENT
                        }
                        refresh()
                    }
                }
                // Runs even when no subtitle is selected or the tab has no colour, so the picker
                // always loses its highlight after a tap.
                findViewById<ColorDragView>(R.id.colorDrag).setSelectIndex(-1)
            }
        })
        findViewById<ColorDragView>(R.id.colorDrag).setShowSelect(true)
        // The initial highlight comes from the text colour, or transparent when nothing is
        // selected. The Int returned by setSelectColor is used as the horizontal scroll target, so
        // the highlighted swatch is scrolled into view.
        val textColor = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.textColor
            ?: Color.TRANSPARENT
        findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
            findViewById<ColorDragView>(
                R.id.colorDrag
            ).setSelectColor(textColor), 0
        )
        // Routes a picked colour by tab. On the stroke tab it also turns the outline on. On the
        // shadow tab it turns the shadow on and passes the current radius, distance and angle back
        // into setShadow, so only the colour changes.
        findViewById<ColorDragView>(R.id.colorDrag).setChangedListener(object :
            ColorDragView.OnColorListener {
            override fun onColor(color: Int, index: Int) {
                val checkedRadioButtonId = findViewById<RadioGroup>(R.id.rgMenu).checkedRadioButtonId
                if (checkedRadioButtonId == R.id.menuText) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        this.textColor = color
                    }
                    refresh()
                } else if (checkedRadioButtonId == R.id.menuStroke) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        isOutline = true
                    }
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        outlineColor = color
                    }
                    refresh()
                } else if (checkedRadioButtonId == R.id.menuShadow) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        isShadow = true
                        setShadow(color, shadowRadius, shadowDistance, shadowAngle)
                    }
                    refresh()
                } else if (checkedRadioButtonId == R.id.menuLabel) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        backgroundColor = color
                    }
                    refresh()
                }
            }
        })
        findViewById<TextView>(R.id.btnBold).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                // isBold holds the value from before the toggle, so the colour choice reads
                // inverted. A caption that was bold becomes plain and the button gets text_color;
                // one that was plain gets flow_main. This matches what restoreSelected shows. The
                // italic and underline buttons below follow the same pattern.
                val isBold = subtitleInfo.captionExtObject.captionItem?.isBold ?: false
                subtitleInfo.captionExtObject.captionItem?.apply {
                    this.isBold = !isBold
                }
                findViewById<TextView>(R.id.btnBold).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isBold) R.color.text_color else R.color.flow_main
                    )
                )
                refresh()
            }
        })
        findViewById<TextView>(R.id.btnItalic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                val isItalic = subtitleInfo.captionExtObject.captionItem?.isItalic ?: false
                subtitleInfo.captionExtObject.captionItem?.apply {
                    this.isItalic = !isItalic
                }
                findViewById<TextView>(R.id.btnItalic).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isItalic) R.color.text_color else R.color.flow_main
                    )
                )
                refresh()
            }
        })
        findViewById<TextView>(R.id.btnUnderline).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                val isUnderline = subtitleInfo.captionExtObject.captionItem?.isUnderline ?: false
                subtitleInfo.captionExtObject.captionItem?.apply {
                    this.isUnderline = !isUnderline
                }
                findViewById<TextView>(R.id.btnUnderline).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isUnderline) R.color.text_color else R.color.flow_main
                    )
                )
                refresh()
            }
        })
        findViewById<SeekBarExtView>(R.id.seekBar).setHidePrompt()
        // The main seek bar is shared by the text and stroke tabs. The label always shows the
        // progress as a percent, but the caption is written only when fromUser is true, so
        // setProgress calls from onClickMenu update the label without editing anything.
        findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tvBarValue).text =
                    String.format(Locale.CHINA, "%d%%", progress)
                if (fromUser) {
                    // Progress 35 gives 0.35, which becomes the text opacity on the text tab or
                    // the outline width on the stroke tab.
                    val per = progress / 100f
                    val checkedRadioButtonId = findViewById<RadioGroup>(R.id.rgMenu).checkedRadioButtonId
                    if (checkedRadioButtonId == R.id.menuText) {
                        val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            alpha = per
                        }
                        refresh()
                    } else if (checkedRadioButtonId == R.id.menuStroke) {
                        val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            isOutline = true
                        }
                        subtitleInfo.captionExtObject.captionItem?.apply {
                            // A progress of 0 stores 0.0001 rather than 0. Any drag on the stroke
                            // tab also turns the outline on.
                            outlineWidth = Math.max(0.0001f, per)
                        }
                        refresh()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBarExtView>(R.id.barAlpha).setHidePrompt()
        // This bar and the three below it each turn the shadow on and write progress / 100. Only
        // alpha is set as a plain property. Radius, distance and angle go through setShadow, with
        // the other three parameters read from the caption's current values.
        findViewById<SeekBarExtView>(R.id.barAlpha).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tvAlpha).text =
                    String.format(Locale.CHINA, "%d%%", progress)
                if (fromUser) {
                    val per = progress / 100f
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        isShadow = true
                        shadowAlpha = per
                    }
                    refresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBarExtView>(R.id.barRadius).setHidePrompt()
        findViewById<SeekBarExtView>(R.id.barRadius).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tvRadius).text =
                    String.format(Locale.CHINA, "%d%%", progress)
                if (fromUser) {
                    val per = progress / 100f
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        isShadow = true
                        setShadow(shadowColor, per, shadowDistance, shadowAngle)
                    }
                    refresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBarExtView>(R.id.barDistance).setHidePrompt()
        findViewById<SeekBarExtView>(R.id.barDistance).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tvDistance).text =
                    String.format(Locale.CHINA, "%d%%", progress)
                if (fromUser) {
                    val per = progress / 100f
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        isShadow = true
                        setShadow(shadowColor, shadowRadius, per, shadowAngle)
                    }
                    refresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBarExtView>(R.id.barAngle).setHidePrompt()
        findViewById<SeekBarExtView>(R.id.barAngle).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tvAngle).text =
                    String.format(Locale.CHINA, "%d%%", progress)
                if (fromUser) {
                    val per = progress / 100f
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        isShadow = true
                        setShadow(shadowColor, shadowRadius, shadowDistance, per)
                    }
                    refresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Both spacing bars use a scale split at progress 10.
        findViewById<SeekBarExt2View>(R.id.barLineSpacing).setLeftValue(LEFT_VALUE)
        findViewById<SeekBarExt2View>(R.id.barLineSpacing).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            // Progress 10 maps to 0. Above it, the 90 steps up to 100 cover 0 to 1, so 55 gives
            // 0.5, shown as "50%". At or below it, the 10 steps cover -1 to 0, so 5 gives -0.5 and
            // 0 gives -1, shown as "-100%". The label always updates, but the caption changes only
            // on user drags.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val per: Float
                if (progress > 10) {
                    per = (progress - 10f) / (100 - 10)
                    findViewById<TextView>(R.id.tvLineSpacing).text =
                        String.format(Locale.CHINA, "%d%%", (100 * per).toInt())
                } else {
                    per = (progress - 10f) / 10
                    findViewById<TextView>(R.id.tvLineSpacing).text =
                        String.format(Locale.CHINA, "%d%%", (100 * per).toInt())
                }
                if (fromUser) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        lineSpacing = per
                    }
                    refresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBarExt2View>(R.id.barWordKerning).setLeftValue(LEFT_VALUE)
        // Same mapping as the line-spacing bar, stored in wordKerning instead.
        findViewById<SeekBarExt2View>(R.id.barWordKerning).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val per: Float
                if (progress > 10) {
                    per = (progress - 10f) / (100 - 10)
                    findViewById<TextView>(R.id.tvWordKerning).text =
                        String.format(Locale.CHINA, "%d%%", (100 * per).toInt())
                } else {
                    per = (progress - 10f) / 10
                    findViewById<TextView>(R.id.tvWordKerning).text =
                        String.format(Locale.CHINA, "%d%%", (100 * per).toInt())
                }
                if (fromUser) {
                    val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
                    subtitleInfo.captionExtObject.captionItem?.apply {
                        wordKerning = per
                    }
                    refresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * The adapter is handed the view model's preset list directly, cast to MutableList.
     */
    private fun initPreset() {
        mPresetAdapter = PresetAdapter(mSubtitleViewModel.getPresetList() as MutableList)
        mPresetAdapter.setOnItemClickListener { _, _, position ->
            val info = mPresetAdapter.getItem(position)
            // A preset already on disk is applied at once. Otherwise its localPath is deleted and
            // its archive unzipped on the IO dispatcher, and the preset is applied back on the
            // main thread.
            if (FlowPathUtils.isDownload(info.localPath)) {
                //存在已下载
                setPreset(info)
            } else {
                //重新解压
                lifecycleScope.launch(Dispatchers.IO) {
                    // Removes whatever is at localPath before unzipping, so the archive is
                    // extracted into an empty target.
                    FileUtils.deleteAll(info.localPath)
                    try {
                        FileUtils.unzip(context, info.file, info.localPath)
                        withContext(Dispatchers.Main) {
                            setPreset(info)
                        }
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            onToast(e.toString())
                        }
                    }
                }
            }
        }
        // A GridLayoutManager with one span and horizontal orientation lays the presets out in a
        // single scrolling row.
        init(findViewById(R.id.rvPreset), mPresetAdapter, GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false))
    }

    /**
     * Pushes the caption's bold, italic and underline states, line spacing, letter spacing and the
     * current tab's values into the widgets. Missing values fall back to false or 0.
     */
    private fun restoreSelected() {
        // Returns early until initPreset has created the adapter, because observers and setPreset
        // can call this.
        if (!::mPresetAdapter.isInitialized) return
        val isBold = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.isBold ?: false
        findViewById<TextView>(R.id.btnBold).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isBold) R.color.flow_main else R.color.text_color
            )
        )
        val isItalic = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.isItalic ?: false
        findViewById<TextView>(R.id.btnItalic).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isItalic) R.color.flow_main else R.color.text_color
            )
        )
        val isUnderline = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.isUnderline ?: false
        findViewById<TextView>(R.id.btnUnderline).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isUnderline) R.color.flow_main else R.color.text_color
            )
        )
        // Inverts the slider mapping. A lineSpacing of 0.5 gives 10 + 90 * 0.5 = 55, and -0.5
        // gives 10 + 10 * -0.5 = 5. toInt truncates, so 0.123 gives 21.07 and sets 21.
        val lineSpacing = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.lineSpacing ?: 0f
        val wordKerNing = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.wordKerning ?: 0f
        if (lineSpacing >= 0) {
            findViewById<SeekBarExt2View>(R.id.barLineSpacing).setProgress((10 + (100 - 10) * lineSpacing).toInt())
            findViewById<TextView>(R.id.tvLineSpacing).text =
                String.format(Locale.CHINA, "%d%%", (100 * lineSpacing).toInt())
        } else {
            findViewById<SeekBarExt2View>(R.id.barLineSpacing).setProgress((10 + 10 * lineSpacing).toInt())
            findViewById<TextView>(R.id.tvLineSpacing).text =
                String.format(Locale.CHINA, "%d%%", (100 * lineSpacing).toInt())
        }
        // Same inverse mapping for letter spacing: 0.2 gives progress 28, and -1 gives 0.
        if (wordKerNing >= 0) {
            findViewById<SeekBarExt2View>(R.id.barWordKerning).setProgress((10 + (100 - 10) * wordKerNing).toInt())
            findViewById<TextView>(R.id.tvWordKerning).text =
                String.format(Locale.CHINA, "%d%%", (100 * wordKerNing).toInt())
        } else {
            findViewById<SeekBarExt2View>(R.id.barWordKerning).setProgress((10 + 10 * wordKerNing).toInt())
            findViewById<TextView>(R.id.tvWordKerning).text =
                String.format(Locale.CHINA, "%d%%", (100 * wordKerNing).toInt())
        }
        // Re-runs the tab setup so the colour highlight and seek bar reflect the caption as well.
        onClickMenu(findViewById<RadioGroup>(R.id.rgMenu).checkedRadioButtonId)
    }

    fun setPreset(info: PresetStyle) {
        // parsingConfig runs before the subtitle check, so it runs even when nothing is selected.
        info.parsingConfig()//解析数据
        val subtitleInfo = mSubtitleViewModel.currentSubtitle.value ?: return
        subtitleInfo.captionExtObject.captionItem?.apply {
            textColor = info.textColor
            isBold = info.isBold
            isItalic = info.isItalic
            isUnderline = info.isUnderline
            alpha = info.alpha
            setBackgroundColor(info.label)

            isShadow = info.isShadow
            // Shadow parameters and stroke width are copied only when the preset enables them.
            // Otherwise the caption keeps its earlier values and only the flag is switched off.
            if (info.isShadow) {
                setShadow(info.shadowColor, info.shadowRadius, info.shadowDistance, info.shadowAngle)
            }

            isOutline = info.isStroke
            if (info.isStroke) {
                outlineWidth = info.strokeValue
            }

            lineSpacing = info.lineSpacing
            wordKerning = info.wordKerning
        }
        // Refreshes the caption first, then re-syncs the widgets to the values just applied.
        refresh()
        restoreSelected()
    }

    /**
     * Resets the panel to its default layout: the colour row and "none" button are shown, and the
     * seek bar, bold/italic, shadow and spacing groups are hidden. It then opens what the checked
     * tab needs and loads the current values. An id that matches no tab leaves the default layout.
     */
    private fun onClickMenu(checkedId: Int) {
        findViewById<ImageView>(R.id.btnColorNone).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llColor).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSeekBar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBoldItalic).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llShadow).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSpacing).visibility = View.GONE
        // The text tab hides the "none" button. Its seek bar shows alpha * 100, so the default
        // alpha of 1f gives 100.
        if (checkedId == R.id.menuText) {
            findViewById<ImageView>(R.id.btnColorNone).visibility = View.GONE
            val textColor = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.textColor
                ?: Color.TRANSPARENT
            findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                findViewById<ColorDragView>(
                    R.id.colorDrag
                ).setSelectColor(textColor), 0
            )
            findViewById<LinearLayout>(R.id.llSeekBar).visibility = View.VISIBLE
            val alpha = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.alpha ?: 1f
            findViewById<SeekBarExtView>(R.id.seekBar).setProgress((alpha * 100).toInt())
            // The seek bar is enabled only when the subtitle's flower is null, and also when no
            // subtitle is selected.
            findViewById<SeekBarExtView>(R.id.seekBar).setEnabled(mSubtitleViewModel.currentSubtitle.value?.flower == null)
        } else if (checkedId == R.id.menuStroke) {
            var outlineColor = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.getOutlineColor()
                ?: Color.TRANSPARENT
            findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                findViewById<ColorDragView>(
                    R.id.colorDrag
                ).setSelectColor(outlineColor), 0
            )
            findViewById<LinearLayout>(R.id.llSeekBar).visibility = View.VISIBLE
            val outlineWidth = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.outlineWidth ?: 0f
            // Outline width 0.25 shows as progress 25.
            findViewById<SeekBarExtView>(R.id.seekBar).setProgress((outlineWidth * 100).toInt())
            findViewById<SeekBarExtView>(R.id.seekBar).setEnabled(mSubtitleViewModel.currentSubtitle.value?.flower == null)
        } else if (checkedId == R.id.menuShadow) {
            findViewById<LinearLayout>(R.id.llShadow).visibility = View.VISIBLE
            val shadowColor = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.shadowColor
                ?: Color.TRANSPARENT
            findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                findViewById<ColorDragView>(
                    R.id.colorDrag
                ).setSelectColor(shadowColor), 0
            )
        } else if (checkedId == R.id.menuLabel) {
            val backgroundColor = mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.backgroundColor
                ?: Color.TRANSPARENT
            findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                findViewById<ColorDragView>(
                    R.id.colorDrag
                ).setSelectColor(backgroundColor), 0
            )
        } else if (checkedId == R.id.menuBoldItalic) {
            // The bold/italic and spacing tabs hide the colour row entirely.
            findViewById<LinearLayout>(R.id.llBoldItalic).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llColor).visibility = View.GONE
        } else if (checkedId == R.id.menuSpacing) {
            findViewById<LinearLayout>(R.id.llColor).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llSpacing).visibility = View.VISIBLE
        }
    }

    /**
     * Calls refresh(false, false) on the current caption object; it does nothing when no subtitle
     * is selected.
     */
    private fun refresh() {
        mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.refresh(false, false)
    }

    /**
     * Empties the adapter's data when the view is torn down. On the next init, an empty
     * getPresetList() triggers refreshPreset.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mPresetAdapter.data.clear()
    }

    /**
     * Factory that creates the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(): StyleInfoFragment {
            return StyleInfoFragment()
        }
    }
}
