/*
 * Holds one award record in public fields so it can be passed between Android components through a
 * Parcel. writeToParcel writes the string id, then the int headerId, then eleven more strings, and
 * finally both flags packed into one two-element boolean array. The private Parcel constructor
 * reads the values back in exactly that order. Nothing else links the two methods, so a field
 * added or moved in one must be matched in the other. Android uses CREATOR to rebuild single
 * instances and arrays.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketingAwardItem   implements  Parcelable {
	public String id;
	public int headerId;
	public String title;
	public String period;
	public String code;
	public String name;
	public String totalSupportBudget;
	public String budgetTypeName;
	public String startDate;
	public String endDate;
	public String createdDate;
	public String status;
	public String lastUpdatedUser;
	public boolean updateFlag;
	public boolean deleteFlag;
	
	public int describeContents() {
        return 0;
    }
		 
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);   
		out.writeInt(headerId);
		out.writeString(title);
		out.writeString(period);
		out.writeString(code);
		out.writeString(name);
		out.writeString(totalSupportBudget);
		out.writeString(budgetTypeName);
		out.writeString(startDate);
		out.writeString(endDate);
		out.writeString(createdDate);
		out.writeString(status);
		out.writeString(lastUpdatedUser);
		// Packing both flags into one array means the reader must allocate an array of the same
		// length, 2, to receive them.
		out.writeBooleanArray(new boolean[]{updateFlag,deleteFlag});
    }
 
    public static final Parcelable.Creator<MarketingAwardItem> CREATOR = new Parcelable.Creator<MarketingAwardItem>() {
        public MarketingAwardItem createFromParcel(Parcel in) {
            return new MarketingAwardItem(in);
        }
 
        public MarketingAwardItem[] newArray(int size) {
            return new MarketingAwardItem[size];
        }
    };
 
   /**
    * Leaves every field at its default (null, 0 or false) for code in this package to fill in.
    */
   MarketingAwardItem(){
    	
    };
    
    private MarketingAwardItem(Parcel in) {
    	id = in.readString();
    	headerId = in.readInt();
    	title = in.readString();
    	period = in.readString();
    	code = in.readString();
    	name = in.readString();
    	totalSupportBudget = in.readString();
    	budgetTypeName = in.readString();
    	startDate=in.readString();
    	endDate=in.readString();
    	createdDate=in.readString();
    	status=in.readString();
    	lastUpdatedUser=in.readString();
    	// readBooleanArray fills a caller-supplied array, so its length must equal the two
    	// elements written by writeToParcel.
    	boolean[] boolArray = new boolean[2];
    	in.readBooleanArray(boolArray);
    	updateFlag=boolArray[0];
    	deleteFlag=boolArray[1];
    }
}
