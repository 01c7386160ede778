/*
 * Carries the fields of one marketing announcement and lets Android pass it between components as
 * a Parcelable. writeToParcel and the private Parcel constructor handle the same ten fields in the
 * same order: id first as an int, then the nine strings. Any new field must be written and read at
 * the same position in both. CREATOR rebuilds instances through that constructor and makes arrays
 * of the given size.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketingAnnouncementItem implements Parcelable {
	public int id;
	public String title;
	public String period;
	public String name;
	public String description;
	public String startDate;
	public String endDate;
	public String createdAt;
	public String status;
	public String lastUpdatedUser;
	
	/** Parcelable **/
	public int describeContents() {
		// 0 declares no special contents such as file descriptors.
		return 0;
	}
	
	public static final Parcelable.Creator<MarketingAnnouncementItem> CREATOR
		= new Parcelable.Creator<MarketingAnnouncementItem>() {
	public MarketingAnnouncementItem createFromParcel(Parcel in) {
		return new MarketingAnnouncementItem(in);
	}
	
	public MarketingAnnouncementItem[] newArray(int size) {
		return new MarketingAnnouncementItem[size];
	}
	};
	
	// write
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(period);
		out.writeString(name);
		out.writeString(description);
		out.writeString(startDate);
		out.writeString(endDate);
		out.writeString(createdAt);
		out.writeString(status);
		out.writeString(lastUpdatedUser);
	}
	
	MarketingAnnouncementItem() {
		
	}
	/**
	* Retrieve object's fields from in out of Parcel.
	*/ 
	private MarketingAnnouncementItem(Parcel in) {
		id = in.readInt();
		title = in.readString();
		period = in.readString();
		name = in.readString();
		description = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		createdAt = in.readString();
		status = in.readString();
		lastUpdatedUser = in.readString();
	}
	/** Parcelable (EOL) **/

}
