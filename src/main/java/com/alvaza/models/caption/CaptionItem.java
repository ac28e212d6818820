/*
 * Holds one caption's text, style, timing and in/out animations, and turns them into a cached
 * LabelObject when getLabelObject is called. getLabelObject creates or reuses that label, pushes
 * every style field into it, sets its timeline and then calls applyLabel, which rebuilds the
 * shared filterList from the animations map. refreshSize, getSize, refreshFontSize and registered
 * all read the cached label, so they return nothing useful until getLabelObject has run.
 * setTextColor, setEffectConfig and refreshEffect keep textColor and the first color stop of
 * effectConfig in step. writeToParcel and the Parcel constructor must read and write the fields in
 * the same order.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.internal.FilterAnimationHelper;
import com.alvaza.utils.internal.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptionItem implements Parcelable, AnimationSource<CaptionItem> {
    /**
     * Marker written first in the parcel; the reading constructor checks for it to tell a parcel
     * with a header from one that starts directly with the fields.
     */
    private static final String FLAG_PARCELABLE = "210916CaptionItem";
    /**
     * Header version written after the marker; readers take the mask byte only when the version is
     * at least 2 and the reserved int when it is at least 1.
     */
    private static final int VERSION_PARCELABLE = 2;
    /**
     * Display area in normalized units, defaulting to the whole unit square; it is final and
     * changed in place by setShowRect, and getShowRect hands out a copy.
     */
    private final RectF showRect = new RectF(0, 0, 1, 1);
    private float shadowAlpha = 1;
    private float alpha = 1;
    private int ktvColor = Color.BLUE;
    /**
     * Keyed by animation step; setAnimation only ever stores keys 1 and 2.
     */
    private final HashMap<Integer, SimpleAnimation> animations = new HashMap<>();
    /**
     * Rebuilt by applyLabel on each label refresh or animation change and never written to the
     * parcel.
     */
    private final transient List<VisualM.EffectParams> filterList = new ArrayList<>();
    /**
     * When non-null, getLabelObject forces transparency to 0, and setTextColor and refreshEffect
     * rewrite its color stops; it is parceled with writeSerializable.
     */
    private EffectConfig effectConfig;
    private String textContent;
    private String hintContent;
    private int textColor;
    private float fontSize;
    private String fontFile;
    private int alignmentHor;
    private int alignmentVer;
    private int vertical;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean shadow;
    private int shadowColor;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private int angle;
    private boolean outline;
    private float outlineWidth;
    private int outlineColor;
    private int backgroundColor;
    private int ktvOutlineColor;
    private int ktvShadowColor;
    private float startTime;
    /**
     * A value of 0 or less makes the label timeline run up to the stamp passed to getLabelObject.
     */
    private float duration;
    // 遮罩功能
    private boolean mask;
    // 行间距
    private float lineSpacing;
    // 字间距
    private float wordKerning;
    /**
     * Created lazily by getLabelObject and reused until forceNewLabel is passed; it is not
     * parceled.
     */
    private transient LabelObject labelObject;

    public CaptionItem() {
    }

    /**
     * Reading the marker consumes it, so when it does not match, the position is rewound and field
     * reading starts from where the parcel began.
     */
    protected CaptionItem(Parcel in) {
        int p = in.dataPosition();
        if (!FLAG_PARCELABLE.equals(in.readString())) {
            in.setDataPosition(p);
        } else {
            // The reads follow the writer's order: mask byte first (version 2 and up), then the
            // reserved int (version 1 and up).
            int version = in.readInt();
            if (version >= 2) {
                this.mask = in.readByte() != 0;
            }
            if (version >= 1) {
                // 保留字段，读取后忽略
                in.readInt();
            }
        }

        // The remaining fields are read in exactly the order writeToParcel writes them; reordering
        // either side shifts every later value.
        shadowAlpha = in.readFloat();
        lineSpacing = in.readFloat();
        wordKerning = in.readFloat();
        effectConfig = (EffectConfig) in.readSerializable();
        in.readMap(animations, getClass().getClassLoader());
        textContent = in.readString();
        hintContent = in.readString();
        textColor = in.readInt();
        fontSize = in.readFloat();
        fontFile = in.readString();
        // setShowRect ignores null, so a missing rect in the parcel leaves the default unit
        // square.
        setShowRect((RectF) in.readParcelable(RectF.class.getClassLoader()));
        alignmentHor = in.readInt();
        alignmentVer = in.readInt();
        vertical = in.readInt();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        shadow = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowRadius = in.readFloat();
        shadowDistance = in.readFloat();
        shadowAngle = in.readFloat();
        alpha = in.readFloat();
        angle = in.readInt();
        outline = in.readByte() != 0;
        outlineWidth = in.readFloat();
        outlineColor = in.readInt();
        backgroundColor = in.readInt();
        ktvColor = in.readInt();
        ktvOutlineColor = in.readInt();
        ktvShadowColor = in.readInt();
        startTime = in.readFloat();
        duration = in.readFloat();
    }

    /**
     * Converts to thousandths with truncation toward zero, e.g. 1.5f becomes 1500 and 0.0019f
     * becomes 1.
     */
    private static int scaleToInt(float f) {
        return (int) (f * 1000);
    }

    public Object setAnimation(int step, int inOutAnimationId, float totalDuration) {
        return setAnimationId(step, inOutAnimationId, totalDuration);
    }

    public Object setAnimation(int step, IAnimation iAnimation, float totalDuration) {
        return setAnimationObject(step, iAnimation, totalDuration);
    }

    public Object setAnimationList(List animationObjects) {
        return setAnimationObjects(animationObjects);
    }

    /**
     * The notResize sizing only happens when a label is created; e.g. a 300.7 by 120.2 rect gives
     * w 300, h 120 and fontSize 120, the smaller side. On every call all style fields are pushed
     * into the label again, so later setter changes take effect.
     */
    public LabelObject getLabelObject(float totalPts, float stamp, RectF rect, boolean notResize, boolean forceNewLabel) {
        if (labelObject == null || forceNewLabel) {
            labelObject = new LabelObject();
            if (notResize) {
                int w = (int) rect.width();
                int h = (int) rect.height();
                fontSize = Math.min(w, h);
                labelObject.setSize(w, h);
            }
        }
        // Transparency is the inverse of alpha in percent, e.g. alpha 0.75 gives (int)(0.25 * 100)
        // = 25; with an effect config it is always 0.
        labelObject.setFont(fontFile, bold, italic, underline)
                .setLayerIndex(backgroundColor)
                .setColor(textColor)
                .setWrapMode(vertical)
                //透明,取反;如果有特效，不显示
                .setTransparency(effectConfig == null ? ((int) ((1 - alpha) * 100)) : 0)
                .setSize(fontSize);
        // Radius and distance are truncated to int; turning shadow off sends zeros so an earlier
        // shadow on a reused label is cleared.
        if (shadow) {
            int shadowColor = this.shadowColor;
            int alpha = (int) (shadowAlpha * 255);
            alpha <<= 24;
            alpha |= shadowColor & 0x00FFFFFF;
            labelObject.setShadow((int) shadowRadius, (int) shadowDistance);
        } else {
            labelObject.setShadow(0, 0);
        }
        // The outline color keeps its RGB, but its alpha byte comes from the caption alpha, e.g.
        // alpha 0.5 gives 127 and color 0x7F000000 ORed with the RGB; when outline is off, zeros
        // clear it.
        if (outline) {
            int outlineColor = this.outlineColor;
            int alpha = (int) (255 * this.alpha);
            alpha <<= 24;
            alpha |= 0x00FFFFFF & outlineColor;
            labelObject.setOutline(alpha, outlineWidth);
        } else {
            labelObject.setOutline(0, 0);
        }
        labelObject.setAlignment(alignmentHor, alignmentVer);
        labelObject.setTextShadow(effectConfig);
        // An empty or null text falls back to the hint text.
        labelObject.setText(TextUtils.isEmpty(textContent) ? hintContent : textContent);

        // Start is startTime plus totalPts; end is start plus duration, or the stamp when duration
        // is 0 or less, and then capped at the stamp. E.g. startTime 2, totalPts 10, duration 3,
        // stamp 14 gives start 12000 and end min(15000, 14000) = 14000.
        int end = scaleToInt(duration <= 0 ? stamp : startTime + totalPts + duration);
        int start = scaleToInt(startTime + totalPts);
        end = Math.min(end, scaleToInt(stamp));

        labelObject.setTimeline(start, end);
        labelObject.setLineHeight(getLineSpacing());
        labelObject.setLetterSpacing(getWordKerning());
        labelObject.setEnableFlag(isMask());
        // Runs last because applyLabel sizes animation filters by the timeline length that was
        // just set.
        applyLabel();
        return labelObject;
    }

    /**
     * Width is the label width as a fraction of the canvas, divided by the show rect width; e.g.
     * rate 1, label 540, canvas 1080, show width 0.5 gives 1.0. Only positive results move right
     * or bottom, inRect is changed in place and returned, and without a label it comes back
     * untouched.
     */
    public RectF refreshSize(RectF inRect, float rate, int canvasWidth, int canvasHeight) {
        if (labelObject != null) {
            float width = rate * labelObject.getWidth() / canvasWidth / showRect.width();
            float height = rate * labelObject.getHeight() / canvasHeight / showRect.height();
            if (width > 0) {
                inRect.right = inRect.left + width;
            }
            if (height > 0) {
                inRect.bottom = inRect.top + height;
            }
        }
        return inRect;
    }

    /**
     * Returns the label size as fractions of the canvas scaled by rate, or null before
     * getLabelObject has created a label.
     */
    public float[] getSize(float rate, int canvasWidth, int canvasHeight) {
        if (labelObject != null) {
            return new float[]{rate * labelObject.getWidth() / canvasWidth, rate * labelObject.getHeight() / canvasHeight};
        }
        return null;
    }

    /**
     * Unregisters the receiver first so it is not registered twice, then listens on an action
     * derived from the current label; returns null, without registering, when the receiver is null
     * or no label exists yet.
     */
    public String registered(BroadcastReceiver broadcastReceiver) {
        String action = null;
        if (broadcastReceiver != null) {
            if (labelObject != null) {
                unRegistered(broadcastReceiver);
                action = LabelStatusUpdatedIntent.getAction(labelObject);
                BroadcastHelper.getInstance().registerReceiver(broadcastReceiver, new IntentFilter(action));
            }
        }
        return action;
    }

    public void unRegistered(BroadcastReceiver broadcastReceiver) {
        BroadcastHelper.getInstance().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Copies the label's size back into fontSize only when it is positive, and reports whether it
     * did.
     */
    public boolean refreshFontSize() {
        if (labelObject != null) {
            float size = labelObject.getSize();
            if (size > 0) {
                fontSize = size;
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing before refilling keeps filters from a removed animation from lingering; when no
     * animation exists the label still gets the now empty list. The duration passed is the
     * timeline length in the scaled int units set by getLabelObject.
     */
    private void applyLabel() {
        if (labelObject == null) {
            return;
        }
        labelObject.setBorder(new LabelObject.Border(ktvColor, ktvOutlineColor, ktvShadowColor));
        filterList.clear();
        if (existsAnimation()) {
            FilterAnimationHelper.apply(filterList, this, labelObject.getTimelineEnd() - labelObject.getTimelineStart(),
                    true);
        }
        labelObject.setFilterList(filterList);
    }

    /**
     * 仅支持step为1或2；动画id小于等于0时移除该动画
     *
     * @hide
     */
    public CaptionItem setAnimation(int step, int inOutAnimationId, float totalDuration, float speed, boolean kok) {
        // Any other step returns at once without calling applyLabel.
        if (step != 1 && step != 2) {
            return this;
        }
        // An id of 0 or less removes the step; a negative totalDuration without kok leaves any
        // existing entry untouched, but applyLabel still runs.
        if (inOutAnimationId <= 0) {
            animations.remove(step);
        } else if (totalDuration >= 0 || kok) {
            animations.put(step, new SimpleAnimation(inOutAnimationId, totalDuration, speed, kok));
        }
        applyLabel();
        return this;
    }

    public CaptionItem setAnimationId(int step, int inOutAnimationId, float totalDuration) {
        // Uses speed 0 and kok false.
        return setAnimation(step, inOutAnimationId, totalDuration, 0, false);
    }

    public CaptionItem setAnimationObject(int step, IAnimation iAnimation, float totalDuration) {
        // Id and kok come from the IAnimation, so it must not be null.
        return setAnimation(step, iAnimation.getId(), totalDuration, 0, iAnimation.isKok());
    }

    public CaptionItem setAnimationObjects(List<AnimationObject> animationObjects) {
        return this;
    }

    @Override
    public SimpleAnimation getAnimation(int step) {
        return animations.get(step);
    }

    @Override
    public boolean existsAnimation() {
        // True as soon as either step holds an animation.
        return animations.size() > 0;
    }

    /**
     * The copy gets no label and no filters; animations are copied entry by entry through
     * SimpleAnimation.copy, while effectConfig is the same object. The four-argument setShadow
     * turns shadow on, so setShadow(shadow) must follow it to restore the flag. setEffectConfig
     * comes after setTextColor, so a config with color stops overrides the copied textColor with
     * its first stop.
     */
    public CaptionItem copy() {
        CaptionItem newCaptionItem = new CaptionItem();
        newCaptionItem.setTextContent(textContent);
        newCaptionItem.setHintContent(hintContent);
        newCaptionItem.setTextColor(textColor);
        newCaptionItem.setFontSize(fontSize);
        newCaptionItem.setFontFile(fontFile);
        newCaptionItem.setShowRect(showRect);
        newCaptionItem.setAlignment(alignmentHor, alignmentVer);
        newCaptionItem.setVertical(this.vertical);
        newCaptionItem.setBold(bold);
        newCaptionItem.setItalic(italic);
        newCaptionItem.setUnderline(underline);
        newCaptionItem.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle);
        newCaptionItem.setShadow(shadow);
        newCaptionItem.setShadowAlpha(shadowAlpha);
        newCaptionItem.setAlpha(alpha);
        newCaptionItem.setAngle(angle);
        newCaptionItem.setOutline(outline);
        newCaptionItem.setOutlineWidth(outlineWidth);
        newCaptionItem.setOutlineColor(outlineColor);
        newCaptionItem.setBackgroundColor(backgroundColor);
        newCaptionItem.setKtvColor(ktvColor);
        newCaptionItem.setKtvOutlineColor(ktvOutlineColor);
        newCaptionItem.setKtvShadowColor(ktvShadowColor);
        newCaptionItem.setStartTime(startTime);
        newCaptionItem.setDuration(duration);
        if (animations.size() > 0) {
            for (Map.Entry<Integer, SimpleAnimation> entry : animations.entrySet()) {
                newCaptionItem.animations.put(entry.getKey(), entry.getValue().copy());
            }
        }
        newCaptionItem.setEffectConfig(effectConfig);

        newCaptionItem.setLineSpacing(lineSpacing);
        newCaptionItem.setWordKerning(wordKerning);
        newCaptionItem.setMask(mask);

        return newCaptionItem;
    }

    /**
     * 设置文本内容
     *
     * @param textContent 文本
     */
    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setHintContent(String textContent) {
        this.hintContent = textContent;
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(int textColor) {
        // When an effect config exists, its first color stop takes the new color but keeps its
        // factor, or a single stop with factor 1 is added when the list is empty. The new stops
        // are built in a separate list and then put back into the same list object, so any holder
        // of that list sees the change.
        this.textColor = textColor;
        if (effectConfig != null) {
            List<LabelObject.ColorStop> colorStops = new ArrayList<>();
            List<LabelObject.ColorStop> oldColors = effectConfig.normal.colors;
            if (oldColors != null && oldColors.size() > 0) {
                colorStops.addAll(oldColors);
                colorStops.set(0, new EffectColor(textColor, oldColors.get(0).factor));
                effectConfig.normal.colors.clear();
            } else {
                colorStops.add(new EffectColor(textColor, 1));
            }
            effectConfig.normal.colors.addAll(colorStops);
        }
    }

    /**
     * 字体尺寸
     */
    public void setFontSize(float floatSize) {
        this.fontSize = floatSize;
    }

    /**
     * 设置字体文件
     *
     * @param fontFile 字体
     */
    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    /**
     * 设置显示区域，为空时忽略
     */
    public void setShowRect(RectF rect) {
        // Values are copied into the owned rect, so later changes to the caller's rect do not
        // affect this caption.
        if (rect != null) {
            showRect.set(rect);
        }
    }

    /**
     * 设置对齐方式，超出0~2的值被忽略
     *
     * @param textAlignHorizontal 水平对齐
     * @param textAlignVertical   垂直对齐
     */
    public void setAlignment(int textAlignHorizontal, int textAlignVertical) {
        // Each axis accepts only 0, 1 or 2; any other value keeps the previous setting for that
        // axis.
        if (textAlignHorizontal >= 0 && textAlignHorizontal < 3) {
            this.alignmentHor = textAlignHorizontal;
        }
        if (textAlignVertical >= 0 && textAlignVertical < 3) {
            this.alignmentVer = textAlignVertical;
        }
    }

    /**
     * 竖排/横排
     */
    public void setVertical(int vert) {
        this.vertical = vert;
    }

    /**
     * 设置粗体
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * 设置斜体
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * 设置是否显示阴影
     */
    public void setShadow(boolean existsShadow) {
        this.shadow = existsShadow;
    }

    /**
     * 设置阴影（同时开启阴影）
     *
     * @param shadowColor 阴影颜色
     * @param radius      阴影的模糊程度
     * @param distance    阴影距离
     * @param angle       0~1对应0~360
     */
    public void setShadow(int shadowColor, float radius, float distance, float angle) {
        // Also turns shadow on, which is why copy calls setShadow(boolean) after this.
        shadow = true;
        this.shadowColor = shadowColor;
        this.shadowRadius = radius;
        this.shadowDistance = distance;
        this.shadowAngle = angle;
    }

    /**
     * 设置阴影透明度
     */
    public void setShadowAlpha(float alpha) {
        // Clamped to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        alpha = Math.min(alpha, 1);
        alpha = Math.max(alpha, 0);
        this.shadowAlpha = alpha;
    }

    /**
     * 1:不透明 0:透明
     */
    public void setAlpha(float alpha) {
        //限制0<=alpha<=1
        alpha = Math.min(alpha, 1);
        alpha = Math.max(alpha, 0);
        this.alpha = alpha;
    }

    /**
     * @param angle 0~360;
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * @param outline 是否描边
     */
    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    /**
     * 描边宽度
     */
    public void setOutlineWidth(float outlineWidth) {
        // Capped at 1 with no lower bound, e.g. 2.5 becomes 1 while -0.3 is kept.
        this.outlineWidth = outlineWidth;
        if (outlineWidth > 1) {
            this.outlineWidth = 1;
        }
    }

    /**
     * 描边颜色
     */
    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    /**
     * 背景色
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * @hide 内部使用
     */
    public void setKtvColor(int color) {
        this.ktvColor = color;
    }

    /**
     * @hide 内部使用
     */
    public void setKtvOutlineColor(int color) {
        this.ktvOutlineColor = color;
    }

    /**
     * @hide 内部使用
     */
    public void setKtvShadowColor(int color) {
        this.ktvShadowColor = color;
    }

    /**
     * 无需负值
     */
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * 无需负值,小于等于0时，标识总时长(截入视频)
     *
     * @param duration 时长
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * 设置特效
     */
    public void setEffectConfig(EffectConfig c) {
        // Works in the opposite direction from setTextColor: the config's first color stop, if
        // any, overwrites textColor.
        this.effectConfig = c;
        if (effectConfig != null) {
            List<LabelObject.ColorStop> colorStops = effectConfig.normal.colors;
            if (colorStops != null && colorStops.size() > 0) {
                textColor = colorStops.get(0).color;
            }
        }
    }

    /**
     * 获取行间距
     */
    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * 设置行间距
     *
     * @param size 间距大小
     */
    public void setLineSpacing(float size) {
        this.lineSpacing = size;
    }

    /**
     * 设置是否开启遮罩效果
     *
     * @param size 是否开启遮罩
     */
    public void setMask(boolean size) {
        this.mask = size;
    }

    /**
     * 更新特效
     */
    public void refreshEffect() {
        // Writes textColor, shadow and outline into the existing effect config; gradient is on
        // only when more than one color stop remains. Shadow and outline are written only while
        // their flags are set, so turning a flag off leaves the config's previous layer in place.
        if (effectConfig != null) {
            List<LabelObject.ColorStop> colorStops = new ArrayList<>();
            List<LabelObject.ColorStop> oldColors = effectConfig.normal.colors;
            if (oldColors != null && oldColors.size() > 0) {
                colorStops.addAll(oldColors);
                colorStops.set(0, new EffectColor(textColor, oldColors.get(0).factor));
                effectConfig.normal.colors.clear();
            } else {
                colorStops.add(new EffectColor(textColor, 1));
            }
            effectConfig.normal.setGradient(colorStops.size() > 1);
            effectConfig.normal.colors.addAll(colorStops);
            if (shadow) {
                // The shadow layer is a separate config built from shadowColor and the same
                // radius, distance and angle.
                EffectConfig c = new EffectConfig(shadowColor);
                c.setShadowLayer(shadowRadius, shadowDistance, shadowAngle);
                effectConfig.setShadowLayer(shadowRadius, shadowDistance, shadowAngle, c);
            }
            if (outline) {
                List<LabelObject.GradientFill> outlines = new ArrayList<>();
                // An existing first outline is replaced by a non-gradient fill in outlineColor and
                // outlineWidth that keeps the old first stop's factor; with no outlines, one is
                // added with factor 0.1.
                if (effectConfig.outlines.size() > 0) {
                    outlines.addAll(effectConfig.outlines);
                    EffectColorConfig eff = new EffectColorConfig();
                    eff.setGradient(false);
                    eff.outlineWidth = outlineWidth;
                    // Reads the factor of the first outline's first color stop, so that stop must
                    // exist.
                    eff.colors.add(new EffectColor(outlineColor, effectConfig.outlines.get(0).colors.get(0).factor));
                    outlines.set(0, eff);
                    effectConfig.outlines.clear();
                } else {
                    EffectColorConfig effectColorConfig = new EffectColorConfig();
                    effectColorConfig.outlineWidth = outlineWidth;
                    effectColorConfig.setGradient(false);
                    effectColorConfig.colors.add(new EffectColor(outlineColor, 0.1f));
                    outlines.add(effectColorConfig);
                }
                effectConfig.outlines.addAll(outlines);
            }
        }
    }

    /**
     * 获取字间距
     */
    public float getWordKerning() {
        return wordKerning;
    }

    /**
     * 设置字间距
     *
     * @param size 间距大小
     */
    public void setWordKerning(float size) {
        this.wordKerning = size;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getHintContent() {
        return hintContent;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getFontFile() {
        return fontFile;
    }

    /**
     * Returns a copy so callers cannot change the internal rect.
     */
    public RectF getShowRect() {
        return new RectF(showRect);
    }

    public int getAlignmentHor() {
        return alignmentHor;
    }

    public int getAlignmentVer() {
        return alignmentVer;
    }

    public int getVertical() {
        return vertical;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isShadow() {
        return shadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isOutline() {
        return outline;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @hide 内部使用
     */
    public int getKtvColor() {
        return ktvColor;
    }

    /**
     * @hide 内部使用
     */
    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    /**
     * @hide 内部使用
     */
    public int getKtvShadowColor() {
        return ktvShadowColor;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * 引擎过滤器，只涉及到对象的修改
     */
    public ArrayList<VisualM.EffectParams> getFilterList() {
        // Returns a snapshot; changing it does not touch the list given to the label.
        return new ArrayList<>(filterList);
    }

    /**
     * 获取是否开启遮罩效果
     */
    public boolean isMask() {
        return mask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Marker and version come first so readers can detect the header before reading the
        // fields.
        dest.writeString(FLAG_PARCELABLE);
        dest.writeInt(VERSION_PARCELABLE);
        dest.writeByte((byte) (mask ? 1 : 0));
        // Reserved int; readers of version 1 and up read it and discard it.
        dest.writeInt(0);
        dest.writeFloat(shadowAlpha);
        dest.writeFloat(lineSpacing);
        dest.writeFloat(wordKerning);
        dest.writeSerializable(effectConfig);
        dest.writeMap(animations);
        dest.writeString(textContent);
        dest.writeString(hintContent);
        dest.writeInt(textColor);
        dest.writeFloat(fontSize);
        dest.writeString(fontFile);
        dest.writeParcelable(showRect, flags);
        dest.writeInt(alignmentHor);
        dest.writeInt(alignmentVer);
        dest.writeInt(vertical);
        dest.writeByte(bold ? (byte) 1 : (byte) 0);
        dest.writeByte(italic ? (byte) 1 : (byte) 0);
        dest.writeByte(underline ? (byte) 1 : (byte) 0);
        dest.writeByte(shadow ? (byte) 1 : (byte) 0);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowRadius);
        dest.writeFloat(shadowDistance);
        dest.writeFloat(shadowAngle);
        dest.writeFloat(alpha);
        dest.writeInt(angle);
        dest.writeByte(outline ? (byte) 1 : (byte) 0);
        dest.writeFloat(outlineWidth);
        dest.writeInt(outlineColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(ktvColor);
        dest.writeInt(ktvOutlineColor);
        dest.writeInt(ktvShadowColor);
        dest.writeFloat(startTime);
        dest.writeFloat(duration);
    }

    /**
     * Every parcel goes through the versioned constructor, which also accepts data without the
     * marker header.
     */
    public static final Creator<CaptionItem> CREATOR = new Creator<CaptionItem>() {
        @Override
        public CaptionItem createFromParcel(Parcel in) {
            return new CaptionItem(in);
        }

        @Override
        public CaptionItem[] newArray(int size) {
            return new CaptionItem[size];
        }
    };
}
