package com.fenlezo.android.framework.location;

/**
 * 地址: a position's full address and its city.
 */
public class MAddress {

	/** 完整地址 */
	public String formattedAddress;

	/** 城市名, as the city table names it */
	public String locality;
}
