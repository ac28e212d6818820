/*
 * Holds the settings of one effect (filter id and config, effect type, time span, apply range and
 * picture-in-picture media), built either from an EffectInfo or from explicit arguments, and
 * duplicated field by field by copy(). setData and getData are forwarded to an optional inner
 * EffectResourceStore taken from the first extra argument. When there is none, writes are dropped
 * and reads return null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.Arrays;

public final class EffectResource implements EffectResourceStore {
	
	private EffectType effectType;
	private VisualFilterConfig filterConfig;
	private int filterId = -1;
	private int duration = 0; // in ms
	private float startTime; // 开始时间  
	private float endTime;   // 结束时间 
	/**
	 * Delegate for setData and getData. Only the varargs constructor sets it, and only when
	 * extraArgs[0] is an EffectResourceStore, so it stays null for objects built from EffectInfo.
	 */
	private EffectResourceStore resourceStore;
	private Object[] extraArgs;
	private int applyRange = 1;
	private MediaObject pipMediaObject;
	
	
	
	private EffectResource() {
		// used only by copy()
	}
	public EffectResource(EffectInfo effectInfo){
		this.filterId = effectInfo.getFilterId();
		// EffectInfo's duration goes through MiscUtils.s2ms before being stored, while the other
		// constructor stores its duration argument unchanged.
		this.duration = MiscUtils.s2ms(effectInfo.getDuration());
		this.filterConfig = effectInfo.getFilterConfig();
		this.effectType = effectInfo.getEffectType();
		this.startTime = effectInfo.getStartTime();
		this.endTime = effectInfo.getEndTime();
		this.applyRange = effectInfo.getApplyRange();
		this.pipMediaObject = effectInfo.getPIPMediaobject();
	}
	
	public EffectResource(VisualFilterConfig visualFilterConfig, int filterId, int duration,EffectType effectType, float startTime, float endTime,MediaObject pipMediaObject,int applyRange,Object... extraArgs) {
		this.filterConfig = visualFilterConfig;
		this.filterId = filterId;
		this.duration = duration;
		this.effectType = effectType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.extraArgs = extraArgs;
		this.applyRange = applyRange;
		this.pipMediaObject = pipMediaObject;
		// A null or empty array, or any other type in extraArgs[0], leaves resourceStore null,
		// while the array itself is still kept in extraArgs.
		if (extraArgs != null && extraArgs.length > 0 && extraArgs[0] != null) {
			if (extraArgs[0] instanceof EffectResourceStore) {
				this.resourceStore = (EffectResourceStore) extraArgs[0];
			}
		}
	}

	public int getFilterId() {
		return filterId;
	}

	public VisualFilterConfig getFilterConfig() {
		return filterConfig;
	}

	public Object[] getExtraArgs() {
		return extraArgs;
	}

	/**
	 * The copy shares every reference with this object, including the extraArgs array, filter
	 * config, media object and store, so a change made through one of those references is seen by
	 * both objects.
	 */
	public EffectResource copy() {
		final EffectResource result = new EffectResource();
		result.effectType = effectType;
		result.filterConfig = filterConfig;
		result.filterId = filterId;
		result.duration = duration;
		result.startTime = startTime;
		result.endTime = endTime;
		result.resourceStore = resourceStore;
		result.extraArgs = extraArgs;
		result.applyRange = applyRange;
		result.pipMediaObject = pipMediaObject;
		return result;
	}
	@Override
	public String toString() {
		return "EffectResource{" +
				"mEffectType=" + effectType +
				", nFilterId=" + filterId +
				", mTimeStart=" + startTime +
				", mTimeEnd=" + endTime +
				", mResourceStore=" + resourceStore +
				", extraArgs=" + Arrays.toString(extraArgs) +
				'}';
	}
	public int getDuration() {
		return duration;
	}
	public EffectType getEffectType() {
		return effectType;
	}
	
	public MediaObject getPipMediaObject(){
		return pipMediaObject;
	}
	public int getApplyRange() {
		return applyRange;
	}
	public float getStartTime(){
		return startTime;
	}
	public float getEndTime(){
		return endTime;
	}
	@Override
	public void setData(Object obj) {
		if(resourceStore != null){
			resourceStore.setData(obj);
		}
	}
	@Override
	public Object getData() {
		if(resourceStore != null){
			return resourceStore.getData();
		}
		return null;
	}
}
