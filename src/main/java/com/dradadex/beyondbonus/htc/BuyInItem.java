/*
 * A single buy-in record that can be written into and restored from an Android Parcel, so it can
 * travel in a Bundle. writeToParcel and the private Parcel constructor must handle the fields in
 * the same order; a new field has to be added to both at the same position.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyInItem implements Parcelable{
	public String processRef;
	public String firstName;
	public String outletName;
	public String outletCode;
	public String postingDate;
	public String prodCategory;
	public String prodCode;
	
	public String prodName;
	public String marketingCode;
	public String quantity;
	public String serialNumber;
	/**
	 * The only numeric field; quantity and the dates are kept as strings.
	 */
	public long salesAmount;
	public String validationRemarks;
	public String id;
	public String createdAt;
	public String lastUser;
	public boolean validationStatus;
	
	@Override
	public int describeContents() {
		// 0 means no file descriptors are in the parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(processRef);
		out.writeString(firstName);
		out.writeString(outletName);
		out.writeString(outletCode);
		out.writeString(postingDate);
		out.writeString(prodCategory);
		out.writeString(prodCode);
		out.writeString(prodName);
		out.writeString(marketingCode);
		out.writeString(quantity);
		out.writeString(serialNumber);
		out.writeLong(salesAmount);
		out.writeString(validationRemarks);
		out.writeString(id);
		out.writeString(createdAt);
		out.writeString(lastUser);
		
		// The single boolean is wrapped in a one-element array, and the Parcel constructor unwraps
		// it the same way.
		out.writeBooleanArray(new boolean[]{
				validationStatus
		});
	}
	
	// Define a static object that generates instances of your parcelable class
	public static final Parcelable.Creator<BuyInItem> CREATOR = new Parcelable.Creator<BuyInItem>() {
		public BuyInItem createFromParcel(Parcel in) {
			return new BuyInItem(in);
		}

		public BuyInItem[] newArray(int size) {
			return new BuyInItem[size];
		}
	};
	
	// Constructor
	BuyInItem() {
	}
	
	// Constructor that takes a Parcel and gives you an object populated with its values
	private BuyInItem(Parcel in) {
        // Reads must follow writeToParcel's order exactly; a mismatch shifts every later field.
        processRef = in.readString();
        firstName = in.readString();
        outletName = in.readString();
        outletCode = in.readString();
        postingDate = in.readString();
        prodCategory = in.readString();
        prodCode = in.readString();
        prodName = in.readString();
        marketingCode = in.readString();
        quantity = in.readString();
        serialNumber = in.readString();
        salesAmount = in.readLong();
        validationRemarks = in.readString();
        id = in.readString();
        createdAt = in.readString();
        lastUser = in.readString();
        
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        validationStatus = boolArray[0];
	}
}
