/*
 * A saved place that can be passed between Android components as a Parcelable. The coordinates are
 * ints, and isChecked travels as 1 or 0. The constructor and writeToParcel must handle the fields
 * in the same order.
 */
package com.fenlezo.android.tuan800.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存的位置，经纬度为微度（度 * 1E6）
 */
public class Spot implements Parcelable {

	public int id;
	public String spotName;
	public String address;
	public int latitude;
	public int longitude;
	public boolean isChecked;

	public Spot() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Swapping any two reads
	 * would silently mix up the values.
	 */
	private Spot(Parcel in) {
		id = in.readInt();
		spotName = in.readString();
		address = in.readString();
		latitude = in.readInt();
		longitude = in.readInt();
		// The boolean was written as 1 or 0, and any value other than 1 reads back as false.
		isChecked = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(spotName);
		dest.writeString(address);
		dest.writeInt(latitude);
		dest.writeInt(longitude);
		dest.writeInt(isChecked ? 1 : 0);
	}

	/**
	 * The Android Parcelable contract requires this public static CREATOR, which rebuilds a Spot
	 * through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Spot> CREATOR = new Parcelable.Creator<Spot>() {
		public Spot createFromParcel(Parcel in) {
			return new Spot(in);
		}

		public Spot[] newArray(int size) {
			return new Spot[size];
		}
	};
}
