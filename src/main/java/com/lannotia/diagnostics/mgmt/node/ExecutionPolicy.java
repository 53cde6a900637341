/*
 * Carries a schedule of four long values (start time, end time, execution frequency and purge
 * frequency) that can be sent through an Android Parcel. isAsync decides whether DMObject.exec
 * runs a command through an agent.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.os.Parcel;
import android.os.Parcelable;

public class ExecutionPolicy implements Parcelable {

	private long startTime;
	private long endTime;
	private long execFrequency;
	private long purgeFrequency;
	
	public ExecutionPolicy() {
		super();

	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getExecFrequency() {
		return execFrequency;
	}

	public void setExecFrequency(long execFrequency) {
		this.execFrequency = execFrequency;
	}

	public long getPurgeFrequency() {
		return purgeFrequency;
	}

	public void setPurgeFrequency(long purgeFrequency) {
		this.purgeFrequency = purgeFrequency;
	}
	
	/**
	 * A frequency smaller than startTime counts as relative: startTime 1000 with execFrequency 60
	 * gives true, while with startTime 0 no non-negative frequency does.
	 */
	public boolean isExecFrequencyRelative() {
		return execFrequency < startTime;
	}
	
	public boolean isPurgeFrequencyRelative() {
		return purgeFrequency < startTime;
	}

	public ExecutionPolicy(Parcel in) {
		// Fields are read in the same order writeToParcel writes them; changing one order without
		// the other mixes up the values.
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.execFrequency = in.readLong();
		this.purgeFrequency = in.readLong();
	}

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeLong(execFrequency);
		dest.writeLong(purgeFrequency);
		
		
	}
	
	public static final Parcelable.Creator<ExecutionPolicy> CREATOR = new Parcelable.Creator<ExecutionPolicy>() {
        @Override
        public ExecutionPolicy createFromParcel(Parcel in) {
            return new ExecutionPolicy(in);
        }

        @Override
        public ExecutionPolicy[] newArray(
        int size) {
            return new ExecutionPolicy[size];
        }
    };
	/**
	 * The no-argument constructor leaves all four fields at 0, which gives false and so the
	 * synchronous path.
	 */
	public boolean isAsync() {
		return this.getStartTime()!=0 || this.getEndTime()!=0 || this.getExecFrequency()!=0 || this.getPurgeFrequency()!=0 ;
	}
	
}
