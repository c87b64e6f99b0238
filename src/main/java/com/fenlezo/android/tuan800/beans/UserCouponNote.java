/*
 * Holds one user coupon's fields. Two notes count as equal when their mId values match.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

public class UserCouponNote implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	public String mId;
    public String scopeDesc;
    public String expireTime;
    public int status;
    public String startTime;
    public int type;
    public int sendChannel;
    public String voucherCode;
    public String activityDesc;
    public String sendChannelDesc;
    public int voucherValue;
    public String limitDes;
    public String showStatus;


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof UserCouponNote)) return false;

        UserCouponNote other = (UserCouponNote) obj;
        // Only mId is compared. The other note's mId must not be null, since equals is called on
        // it.
        return other.mId.equals(mId);
    }

    @Override
    public int hashCode() {
        // Throws on every call, so notes can't be keys of a HashMap or members of a HashSet.
        throw new UnsupportedOperationException();
    }
}
