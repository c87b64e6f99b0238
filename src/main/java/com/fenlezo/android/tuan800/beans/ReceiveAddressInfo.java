/*
 * Parses a JSON reply string into a status code, a message and, when the reply nests an "address"
 * object, the consignee's name, region, street detail, phone numbers and zip code.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class ReceiveAddressInfo implements Serializable{
	private static final long serialVersionUID = -3166225077376326722L;
	/**
	 * Not filled by the parsing constructor.
	 */
	public String info;
	public String consignee_name;
    public String province;

    public String city;
    public String area;
    public String address_info;
    public String phone_number;
    public String area_code;
    public String phone;
    public String ext;
    public String zipcode;
    public int status;
    public String msg;

    public ReceiveAddressInfo(){

    }
    /**
     * Any failure, such as a malformed string, is caught and printed, leaving status 0 and every
     * string null.
     */
    public ReceiveAddressInfo(String infoStr){
        try {
            JSONObject infoJson = new JSONObject(infoStr);
            JSONObject json = infoJson.optJSONObject("address");
            status = infoJson.optInt("status");
            msg = infoJson.optString("msg");
            // Without an "address" object the address fields stay null; with one, any key it lacks
            // becomes "".
            if (json != null) {
                consignee_name = json.optString("consignee_name");
                province = json.optString("province");
                city = json.optString("city");
                area = json.optString("area");
                address_info = json.optString("address_info");
                phone_number = json.optString("phone_number");
                area_code = json.optString("area_code");
                // The JSON key "telephone" fills phone, while "phone_number" fills phone_number.
                phone = json.optString("telephone");
                ext = json.optString("ext");
                zipcode = json.optString("zipcode");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
