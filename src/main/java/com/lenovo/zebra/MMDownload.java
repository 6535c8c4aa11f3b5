/*
 * MMDownload extends the media record with download bookkeeping: an id, progress, status, a local
 * path, failure text and two time strings. It crosses process boundaries as a Parcelable. Writing
 * puts the inherited media fields first and then the seven download fields. Reading runs the
 * parent's reader first and then read(), so the two sequences stay in lockstep.
 */
package com.lenovo.zebra;

import android.os.Parcel;
import android.os.Parcelable;

public class MMDownload extends MMMedia {

	private long downloadId;
	private int progress;
	private int status;
	
	private String localPath = "";
	private String failReason = "";
	private String addTime = "";
	private String lastTime = "";
	/**
	 * Parcel looks up the class-level CREATOR when unmarshalling this type, so it hides the
	 * parent's CREATOR and builds MMDownload instances rather than plain media.
	 */
	public static final Parcelable.ClassLoaderCreator<MMDownload> CREATOR = new Parcelable.ClassLoaderCreator<MMDownload>() {			
		@Override
		public MMDownload createFromParcel(Parcel source) {
			return new MMDownload(source);
		}

		@Override
		public MMDownload[] newArray(int size) {
			return new MMDownload[size];
		}

		@Override
		public MMDownload createFromParcel(Parcel source, ClassLoader loader) {
			return new MMDownload(source, loader);
		}
	};
	
	public MMDownload() {
		super();
	}
	
	/**
	 * The implicit parent no-arg constructor and the field initializers run first, then the parcel
	 * overwrites every field.
	 */
	public MMDownload(Parcel in) {
		readFromParcel(in);
	}

	public MMDownload(Parcel in, ClassLoader loader) {
		readFromParcel(in, loader);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		read(in);
	}

	@Override
	public void readFromParcel(Parcel in, ClassLoader loader) {
		super.readFromParcel(in, loader);
		read(in);
	}
	
	/**
	 * Must mirror the tail of writeToParcel exactly: one long, two ints, then four strings. A null
	 * string written on the other side comes back as null and replaces the empty default.
	 */
	private void read(Parcel in) {
		downloadId = in.readLong();
		progress = in.readInt();
		status = in.readInt();
		localPath = in.readString();
		failReason = in.readString();
		addTime = in.readString();
		lastTime = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(downloadId);
		dest.writeInt(progress);
		dest.writeInt(status);
		dest.writeString(localPath);
		dest.writeString(failReason);
		dest.writeString(addTime);
		dest.writeString(lastTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
	
	
	

}
