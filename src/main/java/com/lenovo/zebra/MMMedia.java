/*
 * MMMedia is the base media record: identity, type and source codes, site, titles, episode
 * counters, URLs, a follow flag, playback position and duration, and a download type. As a
 * Parcelable, its writeToParcel and private read() walk the same seventeen fields in the same
 * order. MMDownload appends its own fields after these, so inserting or reordering a field here
 * also shifts every subclass parcel. A copy constructor lifts the media part out of an MMDownload.
 */
package com.lenovo.zebra;

import android.os.Parcel;
import android.os.Parcelable;

public class MMMedia implements Parcelable {
	private long id;
	private int type;
	/**
	 * The default source code is 4, the highest VIDEO_FROM_ORDER value and the code that
	 * MMVideoFrom.create maps to its last constant.
	 */
	private int from = 4;
	private String site = "";
	private String title = "";
	private String airDate = "0000-00-00";
	private int curEpisode = 1;
	private String subTitle = "";
	private int totalEpisodes = 1;
	private String webUrl = "";
	private String thumbUrl = "";
	private boolean followable;
	private String playUrl = "";
	private String cookie = "";
	
	private long position;
	private long duration;
	private int downloadType;
	
	public static final ClassLoaderCreator<MMMedia> CREATOR = new ClassLoaderCreator<MMMedia>() {			
		@Override
		public MMMedia createFromParcel(Parcel source) {
			return new MMMedia(source);
		}

		@Override
		public MMMedia[] newArray(int size) {
			return new MMMedia[size];
		}

		@Override
		public MMMedia createFromParcel(Parcel source, ClassLoader loader) {
			return new MMMedia(source, loader);
		}
	};
	
	public MMMedia() {
		super();
	}
	
	public MMMedia(Parcel in) {
		readFromParcel(in);
	}

	public MMMedia(Parcel in, ClassLoader loader) {
		readFromParcel(in, loader);
	}
	
	/**
	 * Copies only the fields declared here, through the setters; the download-specific fields of
	 * the argument are dropped. A null argument leaves every field at its initializer default, for
	 * example from stays 4 and curEpisode stays 1.
	 */
	public MMMedia(MMDownload media) {
		super();
		if (media != null) {
			setId(media.getId());
			setType(media.getType());
			setFrom(media.getFrom());
			setSite(media.getSite());
			setTitle(media.getTitle());
			setAirDate(media.getAirDate());
			setCurEpisode(media.getCurEpisode());
			setSubTitle(media.getSubTitle());
			setTotalEpisodes(media.getTotalEpisodes());
			setWebUrl(media.getWebUrl());
			setThumbUrl(media.getThumbUrl());
			setFollowable(media.isFollowable());
			setPlayUrl(media.getPlayUrl());
			setCookie(media.getCookie());
			
			setPosition(media.getPosition());
			setDuration(media.getDuration());
			
			setDownloadType(media.getDownloadType());
		}
	}

	/**
	 * Public and overridable so MMDownload can read these fields first and then its own. Because
	 * the call is virtual, a subclass override also runs when this class's constructors call it.
	 */
	public void readFromParcel(Parcel in) {
		read(in);
	}

	/**
	 * The loader is ignored because no field needs class loading; both overloads end in read().
	 */
	public void readFromParcel(Parcel in, ClassLoader loader) {
		read(in);
	}
	
	private void read(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		from = in.readInt();
		site = in.readString();
		title = in.readString();
		airDate = in.readString();
		curEpisode = in.readInt();
		subTitle = in.readString();
		totalEpisodes = in.readInt();
		webUrl = in.readString();
		thumbUrl = in.readString();
		// The flag travels as an int and any nonzero value reads back as true, so 1 and 7 both
		// give followable true, and only 0 gives false.
		int ialbe = in.readInt();
		if (ialbe == 0)
			followable = false;
		else
			followable = true;
		playUrl = in.readString();
		cookie = in.readString();
		
		position = in.readLong();
		duration = in.readLong();
		
		downloadType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeInt(from);
		dest.writeString(site);
		dest.writeString(title);
		dest.writeString(airDate);
		dest.writeInt(curEpisode);
		dest.writeString(subTitle);
		dest.writeInt(totalEpisodes);
		dest.writeString(webUrl);
		dest.writeString(thumbUrl);
		// Written as 1 or 0 to pair with the int decoding in read().
		if (followable)
			dest.writeInt(1);
		else
			dest.writeInt(0);
		dest.writeString(playUrl);
		dest.writeString(cookie);
		
		dest.writeLong(position);
		dest.writeLong(duration);
		
		// downloadType is the last field of this layout; MMDownload's own fields follow it in the
		// same parcel.
		dest.writeInt(downloadType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAirDate() {
		return airDate;
	}

	public void setAirDate(String airDate) {
		this.airDate = airDate;
	}

	public int getCurEpisode() {
		return curEpisode;
	}

	public void setCurEpisode(int curEpisode) {
		this.curEpisode = curEpisode;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getTotalEpisodes() {
		return totalEpisodes;
	}

	public void setTotalEpisodes(int totalEpisodes) {
		this.totalEpisodes = totalEpisodes;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public boolean isFollowable() {
		return followable;
	}

	public void setFollowable(boolean followable) {
		this.followable = followable;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	
	
	
	

}
