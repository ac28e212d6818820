/*
 * Walks a counter from start to end in fixed steps, sleeping between steps, and reports progress
 * to the use-case callback as a whole-number percentage. RequestValues carries the range, the step
 * and whether updates during the run are wanted. ResponseValue carries the range, the current
 * value and the percentage. The work runs on the calling thread and blocks it for the whole run.
 */
package com.valvalin.kapic.timetask;

import android.os.SystemClock;

public class TimeCountTask extends UseCase<TimeCountTask.RequestValues, TimeCountTask.ResponseValue> {
	private static final int MAX_PERCENTAGE = 100;
	@Override
	protected void executeUseCase(final RequestValues values) {
		long start = values.getStart();
		long end  = values.getEnd();
		long interval = values.getInterval();
		// The step is made positive because stepFlag sets the direction, so the sign of interval
		// has no effect.
		interval = Math.abs(interval);
		long differ = end - start;
		long differAbs = Math.abs(differ);
		// An empty range returns at once without any callback, not even a final one.
		if(differAbs == 0) {
			return;
		}
		int stepFlag;
		if(differ < 0) {
			stepFlag = -1;
		} else {
			stepFlag = 1;
		}

		long now = start;
		int percentage = 0;
		while (percentage < MAX_PERCENTAGE) {
			if(values.isUpdateProgress()) {
				// Each update reports the value from before this step, so updates sent inside the
				// loop never carry 100.
				ResponseValue responseValue = new ResponseValue(start,end,now,percentage);
				getUseCaseCallback().onSuccess(responseValue);
			}

			now += stepFlag*interval;

			// Percentage is the distance covered over the range, truncated: start 0, end 300 and
			// interval 100 give 33, then 66, then 100, which ends the loop.
			percentage = (int) ((Math.abs(now - start))*1.0/differAbs*100);
			// The last step can overshoot: start 0, end 250 and interval 100 reach now 300 at 120
			// percent, which is clamped to 100 while now stays at 300.
			if(percentage > MAX_PERCENTAGE){
				percentage = MAX_PERCENTAGE;
			}

			// The same interval is both the step size and the sleep time in milliseconds.
			SystemClock.sleep(interval);
		}
		// The final response is sent whether or not progress updates were asked for, and its
		// percentage is always 100, the value isComplete checks.
		ResponseValue responseValue = new ResponseValue(start,end,now,percentage);
		getUseCaseCallback().onSuccess(responseValue);
	}

	public static class RequestValues implements UseCase.RequestValues {
		private long start;
		private long end;
		private long interval ;
		private boolean isUpdateProgress ;


		public RequestValues(long start, long end, long interval, boolean isUpdateProgress) {
			this.start = start;
			this.end = end;
			this.interval = interval;
			this.isUpdateProgress = isUpdateProgress;
		}

		
		public long getStart() {
			return start;
		}
		
		public void setStart(long start) {
			this.start = start;
		}
		
		public long getEnd() {
			return end;
		}
		
		public void setEnd(long end) {
			this.end = end;
		}
		
		public long getInterval() {
			return interval;
		}
		
		public void setInterval(long interval) {
			this.interval = interval;
		}
		
		public boolean isUpdateProgress() {
			return isUpdateProgress;
		}
		
		public void setUpdateProgress(boolean isUpdateProgress) {
			this.isUpdateProgress = isUpdateProgress;
		}
		@Override
		public String toString() {
			return "{" + "start=" + start + ", end=" + end + ", interval=" + interval + ", isUpdateProgress="
					+ isUpdateProgress + '}';
		}
		
	}
	public static class ResponseValue implements UseCase.ResponseValue{
		private long start;
		private long end;
		private long now;
		private int percentage ;
		public ResponseValue(long start, long end, long now, int percentage) {
			this.start = start;
			this.end = end;
			this.now = now;
			this.percentage = percentage;
		}
		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public long getEnd() {
			return end;
		}

		public void setEnd(long end) {
			this.end = end;
		}

		public long getNow() {
			return now;
		}

		public void setNow(long now) {
			this.now = now;
		}

		public int getPercentage() {
			return percentage;
		}

		public boolean isComplete(){
			return percentage==100;
		}
		public void setPercentage(int percentage) {
			this.percentage = percentage;
		}
		@Override
		public String toString() {
			return "{" + "start=" + start + ", end=" + end + ", now=" + now + ", percentage=" + percentage + '}';
		}
		
	}

}
