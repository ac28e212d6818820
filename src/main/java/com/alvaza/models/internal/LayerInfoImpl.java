/*
 * Describes one layer of an AE fragment: name, reference id, type, media object, path, aspect
 * ratio, and a list of timelines whose start and end are stored as ratios of a duration. The
 * layer's own start and end come from the smallest start ratio and the largest end ratio across
 * its timelines, multiplied by the layer duration. compareTo orders layers by their earliest
 * timeline's start, and helpers return sorted copies and detect overlaps. The ratio helpers cast
 * each entry to TimeLineImpl, so the list must hold only that type.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.LayerCallBack;
import com.alvaza.models.AEFragmentInfo.LayerInfo;
import com.alvaza.models.AEFragmentInfo.LayerType;
import com.alvaza.models.AEFragmentInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerInfoImpl implements LayerInfo, Comparable {

	public static class TimeLineImpl implements AEFragmentInfo.TimeLine {

		private float startRatio;

		private float endRatio;

		private float duration;

		public TimeLineImpl(float start, float end, float duration) {
			// Ratios are clamped into 0..1; e.g. a start of -0.2 and an end of 1.5 with duration
			// 10 become ratios 0 and 1, giving times 0 and 10.
			this.startRatio = Math.min(1, Math.max(0, start));
			this.endRatio = Math.min(1, Math.max(0, end));
			this.duration = duration;
		}

		public float getStartRatio() {
			return startRatio;
		}

		public float getEndRatio() {
			return endRatio;
		}

		/**
		 * 判断两个float在误差范围内是否相等
		 */
		boolean isClose(float lhs, float rhs) {
			return Math.abs(lhs - rhs) < 0.0001;
		}

		/**
		 * 判断两个TimeLine 是否相同
		 */
		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (other instanceof TimeLine) {
				TimeLine timeline = (TimeLine) other;
				// Equality uses absolute times within 0.0001, so timelines with different ratios
				// and durations match when the products agree; e.g. 0.5 of 4 and 0.25 of 8 both
				// start at 2.
				if (isClose(getStartTime(), (timeline.getStartTime()))
						&& isClose(getEndTime(), timeline.getEndTime())) {
					return true;
				}
				return false;
			}
			// For non-TimeLine objects this is Object identity, already ruled out above, so they
			// never match.
			return super.equals(other);
		}

		@Override
		public String toString() {
			return "Timeline{" + "start:" + startRatio + "end:" + endRatio + '}';
		}

		@Override
		public float getStartTime() {
			return startRatio * duration;
		}

		@Override
		public float getEndTime() {
			return endRatio * duration;
		}
	}

	private String name;

	private String refId;

	private LayerType layerType = LayerType.UNKNOWN;

	private LayerCallBack callBack;

	private List<TimeLine> timeLines;

	private float duration;

	private MediaObject mediaObject;

	private float aspectRatio = 1.0f;

	private String path;

	public LayerInfoImpl(String name, String refId, float duration) {
		this.name = name;
		this.refId = refId;
		this.duration = duration;
		this.timeLines = new ArrayList<>();
	}

	private LayerInfoImpl(LayerInfoImpl src) {
		this.name = src.name;
		this.refId = src.refId;
		this.duration = src.duration;

		this.layerType = src.layerType;
		this.path = src.path;
		// The copy gets its own media object copy and a new list, but the list holds the same
		// TimeLine instances, and the callback is not carried over.
		if (src.mediaObject != null) {
			this.mediaObject = src.mediaObject.copy();
		}
		this.timeLines = new ArrayList<>();
		if (src.timeLines != null) {
			timeLines.addAll(src.timeLines);
		}
		this.aspectRatio = src.aspectRatio;
	}

	@Override
	public LayerType getLayerType() {
		return layerType;
	}

	@Override
	public LayerInfo setLayerType(LayerType layerType) {
		this.layerType = layerType;
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getRefId() {
		return refId;
	}

	@Override
	public void setMediaObject(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	@Override
	public MediaObject getMediaObject() {
		return mediaObject;
	}

	public float minStartRatio() {
		// Starting at 1 means an empty list yields 1, so getStartTime then returns the full
		// duration while getEndTime returns 0.
		float start = 1f;
		for (TimeLine timeLine : getTimeLine()) {
			TimeLineImpl impl = (TimeLineImpl) timeLine;
			if (impl.getStartRatio() < start) {
				start = impl.getStartRatio();
			}
		}
		return start;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setAspectRatio(RectF region) {

		if (region != null) {
			// Width over height of the region; e.g. 1920 by 1080 gives about 1.78. A null region
			// resets the ratio to 1.
			this.aspectRatio = region.width() / region.height();
		} else {
			this.aspectRatio = 1.0f;
		}

	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public float getAspectRatio() {
		return aspectRatio;
	}

	public float maxEndRatio() {
		float start = 0f;
		for (TimeLine timeLine : getTimeLine()) {
			TimeLineImpl impl = (TimeLineImpl) timeLine;
			if (impl.getEndRatio() > start) {
				start = impl.getEndRatio();
			}
		}
		return start;
	}

	@Override
	public float getEndTime() {
		return maxEndRatio() * duration;
	}

	@Override
	public float getStartTime() {
		return minStartRatio() * this.duration;
	}

	@Override
	public List<TimeLine> getTimeLine() {
		return timeLines;
	}

	@Override
	public void setCallBack(LayerCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public LayerInfo copy() {
		return duplicate();
	}

	public LayerInfoImpl duplicate() {
		return new LayerInfoImpl(this);
	}

	public LayerCallBack getCallBack() {
		return callBack;
	}

	public boolean hasOverlap() {
		boolean hasOverlap = false;
		for (TimeLine timeLine : timeLines) {
			for (TimeLine timeLine1 : timeLines) {
				// Pairs judged equal by the tolerance test are skipped. This covers a timeline
				// compared with itself and also two timelines with matching times. Any other pair
				// whose ranges strictly intersect counts, while ranges that only touch do not.
				if (!timeLine1.equals(timeLine)
						&& timeLine.getStartTime() < timeLine1.getEndTime()
						&& timeLine.getEndTime() > timeLine1.getStartTime()) {
					hasOverlap = true;
					break;
				}
			}
			if (hasOverlap) {
				break;
			}
		}
		return hasOverlap;
	}

	/**
	 * Returns a new list sorted by absolute start time; the stored list keeps its insertion order.
	 */
	public List<TimeLine> sortedTimeLines() {
		List<TimeLine> timeLineList = new ArrayList<>();
		timeLineList.addAll(timeLines);
		Collections.sort(timeLineList, START_TIME_COMPARATOR);
		return timeLineList;
	}

	private static final Comparator<TimeLine> START_TIME_COMPARATOR = new Comparator<TimeLine>() {
		@Override
		public int compare(TimeLine lhs, TimeLine rhs) {
			return Float.compare(lhs.getStartTime(), rhs.getStartTime());
		}
	};

	public TimeLine earliest() {
		TimeLine timeLine = null;
		if (this.timeLines != null && this.timeLines.size() > 0) {
			timeLine = this.timeLines.get(0);
			int size = this.timeLines.size();
			for (int index = 1; index < size; index++) {
				TimeLine temp = this.timeLines.get(index);
				// The first entry wins until a later one starts strictly earlier, or starts at the
				// same time and ends sooner; full ties keep the lower index.
				if (temp.getStartTime() < timeLine.getStartTime() || temp
						.getStartTime() == timeLine.getStartTime() && temp
						.getEndTime() < timeLine.getEndTime()) {
					// 小, 短
					timeLine = temp;
				}
			}
		}
		return timeLine;
	}

	@Override
	public int compareTo(Object o) {
		return compareStartTime((LayerInfoImpl) o);
	}

	public int compareStartTime(LayerInfoImpl lhs) {
		TimeLine lhsTimeLine = earliest();
		TimeLine rhsTimeLine = lhs.earliest();
		// A layer with no timelines compares as equal to any other layer. Otherwise the result is
		// -1, 0 or 1, based on the exact start of each layer's earliest timeline.
		if (rhsTimeLine != null && lhsTimeLine != null) {
			if (lhsTimeLine.getStartTime() < rhsTimeLine.getStartTime()) {
				return -1;
			}
			if (lhsTimeLine.getStartTime() == rhsTimeLine.getStartTime()) {
				return 0;
			}
			return 1;
		}
		return 0;
	}

	public void addTimeLine(TimeLine lineImpl) {
		this.timeLines.add(lineImpl);
	}

	@Override
	public String toString() {
		return "LayerInfoImpl{" + "name='" + name + '\'' + ", refId='" + refId
				+ '\'' + ", mDuration=" + duration + ", mLayerType="
				+ layerType + ", mAspectRatio=" + aspectRatio + " ,line="
				+ getStartTime() + " <>" + getEndTime() + '}';

	}
}
