/*
 * Wraps a visual source for a dewatermark region. The constructor rebases the source to start at
 * zero and groups it. buildBlendVisual then creates a filtered blend of that group placed at the
 * original from–to span, and release frees the group, the source and any built blend.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;

/**
 * 此类内部使用
 */
public class ExtMosaic{

	private DewatermarkObject.Type type;
	private transient SEO visualSource;
	private int lineFrom;
	private int lineTo;
	private float value = 0.5f;
	private BlendVisualM blendVisual;
	private transient MGroup mGroup;
	
	private ExtMosaic() {
	}
	
	public ExtMosaic(SEO src, int from, int to, DewatermarkObject.Type type, float value) {
		this.visualSource = src;
		// The source is trimmed to the span's length starting at zero; e.g. from 1000 and to 3000
		// give a source range of 0–2000, while the blend built later sits at 1000–3000.
		this.visualSource.setTimeRange(0, to - from);
		this.mGroup = new MGroup(visualSource);
		this.lineFrom = from;
		this.lineTo = to;
		this.value = value;
		this.type = type;

	}

	public SEO getVisualSource() {
		return visualSource;
	}

	public BlendVisualM getBlendVisual() {
		return blendVisual;
	}

	public BlendVisualM buildBlendVisual(){
		// The blur type selects one filter id and every other type selects the other; value
		// becomes the filter's default value.
		VisualFilterConfig filterConfig = new VisualFilterConfig(type == DewatermarkObject.Type.blur ? 0x1000c : 0x10012);
		filterConfig.setDefaultValue(value);
		 blendVisual = new BlendVisualM(0x4, mGroup);
		blendVisual.setTimeRange(lineFrom,lineTo);
		blendVisual.setFilter(filterConfig.getId(), filterConfig.build());
		return blendVisual;
	}
	@Override
	public String toString() {
		return "ExtMosaic{" +
				"hash=" + hashCode() +
				", mMGroup=" + mGroup +
				", lineFrom=" + lineFrom +
				", lineTo=" + lineTo +
				", value=" + value +
				'}';
	}

	public void release(){
		if(mGroup !=null){
			mGroup.release();
			mGroup = null;
		}
		// visualSource is recycled but, unlike the group and the blend, it is not set to null, so
		// getVisualSource still returns it afterwards.
		if(visualSource != null){
			visualSource.recycle();
		}
		if(blendVisual != null){
			blendVisual.recycle();
			blendVisual = null;
		}
	}
}
