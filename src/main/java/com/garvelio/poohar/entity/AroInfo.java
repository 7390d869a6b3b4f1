/*
 * Holds one item record as public string fields and carries it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel move the same fields in the same order, so
 * a field added to one must go at the same position in the other. Equality depends on aroId alone.
 */
package com.garvelio.poohar.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AroInfo implements Parcelable {
	public String aroId;
	/**
	 * These initial values apply only to instances built with the no-argument constructor. The
	 * Parcel constructor overwrites every field with what was written, including null.
	 */
	public String markerId = "";
	public String aroName;
	public String album;
	public String songName;
	public String artist;
	public String sendFlag = "";
	public String pushCount = "0";
	public String unreadPushCount = "0";
	public String aroType;
	public String aroURL;
	public String thumbnailURL;
	public String linkAddress;
	public String releaseTo;
	public String duration;
	public String linkMessage;
	public String snsMessage;
	public String comment;
	public String lastPlayTime;
	public String sendTime;
	public String isShare = "1";
	public String isPublic = "1";
	public String isDelete = "0";
	public String isSaveHistory = "1";
	public String openLinkMode;
	public String displayText;
	public String imageNames;
	public String updateTime;
	public String bownow = "0";
	public String gps = "0";
	public String stanlly = "0";

	/**
	 * The only field that is not a string; it travels as the last value in the parcel, written as
	 * an int.
	 */
	public int isTransparent;

	public AroInfo() {
	
	}


	/**
	 * Reads in exactly the order writeToParcel writes. A mismatch shifts later values into the
	 * wrong fields without any error: swapping the displayText and album reads would put each
	 * value into the other field.
	 */
	public AroInfo(Parcel parcel) {
		this.aroId = parcel.readString();
		this.aroName = parcel.readString();
		this.aroType = parcel.readString();
		this.aroURL = parcel.readString();
		this.thumbnailURL = parcel.readString();
		this.duration = parcel.readString();
		this.linkAddress = parcel.readString();
		this.linkMessage = parcel.readString();
		this.snsMessage = parcel.readString();
		this.releaseTo = parcel.readString();
		this.comment = parcel.readString();
		this.updateTime = parcel.readString();
        this.isShare = parcel.readString();
        this.isPublic = parcel.readString();
        this.isDelete = parcel.readString();
		this.lastPlayTime = parcel.readString();
		
		this.displayText = parcel.readString();
		this.album = parcel.readString();
		this.songName = parcel.readString();
		this.sendTime = parcel.readString();
		
		this.artist = parcel.readString();
		this.isSaveHistory = parcel.readString();
		this.openLinkMode = parcel.readString();
		this.pushCount = parcel.readString();
		this.unreadPushCount = parcel.readString();
		this.sendFlag = parcel.readString();
		this.imageNames = parcel.readString();
		this.bownow = parcel.readString();
		this.markerId = parcel.readString();
		this.gps = parcel.readString();
		this.stanlly = parcel.readString();
		this.isTransparent = parcel.readInt();
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		if (obj instanceof AroInfo) {
			AroInfo aroInfo = (AroInfo) obj;
			// The receiver's aroId must not be null, because equals is called on it. Two records
			// with the same aroId compare equal even if every other field differs, and any object
			// that is not an AroInfo gives false.
			isEquals = aroId.equals(aroInfo.aroId);
		}
		return isEquals;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.aroId);
		dest.writeString(this.aroName);
		dest.writeString(this.aroType);
		dest.writeString(this.aroURL);
		dest.writeString(this.thumbnailURL);
		dest.writeString(this.duration);
		dest.writeString(this.linkAddress);
		dest.writeString(this.linkMessage);
		dest.writeString(this.snsMessage);
		dest.writeString(this.releaseTo);
		dest.writeString(this.comment);
		dest.writeString(this.updateTime);
        dest.writeString(this.isShare);
        dest.writeString(this.isPublic);
        dest.writeString(this.isDelete);
		dest.writeString(this.lastPlayTime);
		
		dest.writeString(this.displayText);
		dest.writeString(this.album);
		dest.writeString(this.songName);
		dest.writeString(this.sendTime);		
		dest.writeString(this.artist);
		dest.writeString(this.isSaveHistory);
		dest.writeString(this.openLinkMode);
		dest.writeString(this.pushCount);
		dest.writeString(this.unreadPushCount);
		dest.writeString(this.sendFlag);
		dest.writeString(this.imageNames);
		dest.writeString(this.bownow);
		dest.writeString(this.markerId);
		dest.writeString(this.gps);
		dest.writeString(this.stanlly);
		dest.writeInt(this.isTransparent);
	}

	/**
	 * Required by the Parcelable contract; the platform calls createFromParcel to rebuild an
	 * AroInfo from data written by writeToParcel.
	 */
	public static final Parcelable.Creator<AroInfo> CREATOR = new Parcelable.Creator<AroInfo>() {
		@Override
		public AroInfo createFromParcel(Parcel in) {
			return new AroInfo(in);
		}

		@Override
		public AroInfo[] newArray(int size) {
			return new AroInfo[size];
		}
	};
	
}
