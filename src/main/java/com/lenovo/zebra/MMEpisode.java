/*
 * MMEpisode is a flat Parcelable holding a download id, an index and three strings, with no parent
 * state. writeToParcel and readFromParcel use the same order (long, int, three strings), and any
 * change to one must be made to the other.
 */
package com.lenovo.zebra;

import android.os.Parcel;
import android.os.Parcelable;

public class MMEpisode implements Parcelable {

	private long downloadId;
	private int curIndex;
	/**
	 * This default holds only for the no-arg constructor; a parcel read replaces it, possibly with
	 * null.
	 */
	private String airDate = "0000-00-00";
	private String subTitle = "";
	private String subWebUrl = "";

	/**
	 * Lets Parcel rebuild episodes by class name; both createFromParcel variants end in the same
	 * field reads.
	 */
	public static final ClassLoaderCreator<MMEpisode> CREATOR = new ClassLoaderCreator<MMEpisode>() {			
		@Override
		public MMEpisode createFromParcel(Parcel source) {
			return new MMEpisode(source);
		}

		@Override
		public MMEpisode[] newArray(int size) {
			return new MMEpisode[size];
		}

		@Override
		public MMEpisode createFromParcel(Parcel source, ClassLoader loader) {
			return new MMEpisode(source, loader);
		}
	};
	
	public MMEpisode() {
		super();
	}
	
	public MMEpisode(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The loader overload exists for ClassLoaderCreator; it delegates to the one-argument reader
	 * because every field is a primitive or a string.
	 */
	public MMEpisode(Parcel in, ClassLoader loader) {
		readFromParcel(in, loader);
	}

	public void readFromParcel(Parcel in) {
		downloadId = in.readLong();
		curIndex = in.readInt();
		airDate = in.readString();
		subTitle = in.readString();
		subWebUrl = in.readString();
	}

	public void readFromParcel(Parcel in, ClassLoader loader) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(downloadId);
		dest.writeInt(curIndex);
		dest.writeString(airDate);
		dest.writeString(subTitle);
		dest.writeString(subWebUrl);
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

	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

	public String getAirDate() {
		return airDate;
	}

	public void setAirDate(String airDate) {
		this.airDate = airDate;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubWebUrl() {
		return subWebUrl;
	}

	public void setSubWebUrl(String subWebUrl) {
		this.subWebUrl = subWebUrl;
	}
	
	
	
	

}
