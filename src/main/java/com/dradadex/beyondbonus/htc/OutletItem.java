/*
 * Holds one outlet's id, title, code, telephone, fax and address as strings and passes them
 * between Android components through a Parcel. writeToParcel and the private Parcel constructor
 * handle the six fields in the same order, so any change must be made in both.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class OutletItem   implements  Parcelable {
	public String id;
	public String title;
	public String code;
	public String tel;
	public String fax;
	public String address;

	public int describeContents() {
        return 0;
    }
		 
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(code);
		out.writeString(tel);
		out.writeString(fax);
		out.writeString(address);
    }
 
    public static final Parcelable.Creator<OutletItem> CREATOR = new Parcelable.Creator<OutletItem>() {
        public OutletItem createFromParcel(Parcel in) {
            return new OutletItem(in);
        }
 
        public OutletItem[] newArray(int size) {
            return new OutletItem[size];
        }
    };
 
    /**
     * Leaves all six fields null for callers in this package to assign.
     */
    OutletItem(){
    	
    };
    
    private OutletItem(Parcel in) {
    	id = in.readString();
    	title = in.readString();
    	code = in.readString();
    	tel = in.readString();
    	fax = in.readString();
    	address = in.readString();
    }
}
