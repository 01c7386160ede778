/*
 * Holds one customer sales record as public fields and carries it between Android components
 * through a Parcel. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order with matching types, because the parcel carries no field names. CREATOR calls that
 * constructor when a parcel is unmarshalled.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerSalesItem implements Parcelable {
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
    public long salesAmount;
    public String validationRemarks;
    public String id;
    public String createdAt;
    public String lastUser;
    public boolean validationStatus;

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel contains no special objects such as file
        // descriptors.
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
        // salesAmount is the only long in the record, written between serialNumber and
        // validationRemarks. Moving this write without moving the matching read would shift every
        // later field.
        out.writeLong(salesAmount);
        out.writeString(validationRemarks);
        out.writeString(id);
        out.writeString(createdAt);
        out.writeString(lastUser);
        // The boolean is sent as a one-element array. The reading side must pass an array of that
        // same length, because readBooleanArray rejects a length mismatch.
        out.writeBooleanArray(new boolean[] {validationStatus});
    }

    public static final Parcelable.Creator<CustomerSalesItem> CREATOR = new Parcelable.Creator<CustomerSalesItem>() {
        public CustomerSalesItem createFromParcel(Parcel in) {
            return new CustomerSalesItem(in);
        }

        public CustomerSalesItem[] newArray(int size) {
            return new CustomerSalesItem[size];
        }
    };

    /**
     * Leaves every field at its default (null, 0 or false) for callers in the package to fill
     * directly.
     */
    CustomerSalesItem()
    {}

    private CustomerSalesItem(Parcel in) {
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
        boolean [] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        validationStatus = boolArray[0];
    }
}
