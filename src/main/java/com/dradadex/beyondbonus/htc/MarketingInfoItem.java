/*
 * Carries a marketing entry's int id and four strings through a Parcel so it can travel between
 * Android components. writeToParcel and the private Parcel constructor handle the fields in the
 * same order, id first, and must stay matched.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketingInfoItem  implements  Parcelable {
	public int id;
	public String title;
	public String description;
	public String merchant;
	public String period;

	public int describeContents() {
        return 0;
    }
		 
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(merchant);
		out.writeString(period);
    }
 
    public static final Parcelable.Creator<MarketingInfoItem> CREATOR = new Parcelable.Creator<MarketingInfoItem>() {
        public MarketingInfoItem createFromParcel(Parcel in) {
            return new MarketingInfoItem(in);
        }
 
        public MarketingInfoItem[] newArray(int size) {
            return new MarketingInfoItem[size];
        }
    };
 
    /**
     * Leaves the id at 0 and every string null until a caller in this package assigns them.
     */
    MarketingInfoItem(){
    	
    };
    
    private MarketingInfoItem(Parcel in) {
    	id = in.readInt();
    	title = in.readString();
    	description = in.readString();
    	merchant = in.readString();
    	period = in.readString();
    }
}
