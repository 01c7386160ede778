/*
 * Holds one campaign record in public fields so it can be passed between Android components
 * through a Parcel. writeToParcel writes the int id, then eleven strings, and finally the update
 * and delete flags packed into one two-element boolean array. The private Parcel constructor reads
 * the values back in exactly that sequence. Any field that is added or reordered must be changed
 * in both places, or the later values will be read into the wrong fields.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketingCampaignItem   implements  Parcelable {
	public int id;
	public String title;
	public String period;
	public String code;
	public String name;
	public String productCategory;
	public String startDate;
	public String endDate;
	public String createdDate;
	public String status;
	public String lastUpdatedUser;
	public String description;
	public boolean updateFlag;
	public boolean deleteFlag;
	
	public int describeContents() {
        return 0;
    }
		 
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(period);
		out.writeString(code);
		out.writeString(name);
		out.writeString(productCategory);
		out.writeString(startDate);
		out.writeString(endDate);
		out.writeString(createdDate);
		out.writeString(status);
		out.writeString(lastUpdatedUser);
		out.writeString(description);
		out.writeBooleanArray(new boolean[]{updateFlag,deleteFlag});
    }
 
    public static final Parcelable.Creator<MarketingCampaignItem> CREATOR = new Parcelable.Creator<MarketingCampaignItem>() {
        public MarketingCampaignItem createFromParcel(Parcel in) {
            return new MarketingCampaignItem(in);
        }
 
        public MarketingCampaignItem[] newArray(int size) {
            return new MarketingCampaignItem[size];
        }
    };
 
    /**
     * Leaves every field at its default (null, 0 or false) for callers in this package to fill in.
     */
    MarketingCampaignItem(){
    	
    };
    
    private MarketingCampaignItem(Parcel in) {
    	id = in.readInt();
    	title = in.readString();
    	period = in.readString();
    	code = in.readString();
    	name = in.readString();
    	productCategory = in.readString();
    	startDate=in.readString();
    	endDate=in.readString();
    	createdDate=in.readString();
    	status=in.readString();
    	lastUpdatedUser=in.readString();
    	description=in.readString();
    	// The length of 2 matches the array written by writeToParcel; readBooleanArray fills this
    	// caller-supplied array.
    	boolean[] boolArray = new boolean[2];
    	in.readBooleanArray(boolArray);
    	updateFlag=boolArray[0];
    	deleteFlag=boolArray[1];
    }
}
