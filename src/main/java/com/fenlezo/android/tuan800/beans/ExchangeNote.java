/*
 * Plain getter/setter bean for one redemption record. It holds an id, name, image, times, resource
 * URI, delivery type and use status, plus voucher, receiver and contact details. Every accessor
 * stores or returns its field with no conversion or check. Values such as times and points
 * therefore stay exactly as the strings they were set with.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 兑换记录
 */
public class ExchangeNote {
	/**
	 * The id is an int here, unlike the String ids of Advertisement and IntegralBean. It is 0
	 * until setId is called.
	 */
	private int id;
	private String name;
	private String image;
    private String exchangeTime;
    private String resourceUri;
	private String sendType;
	/**
	 * Stored as a raw int; no constants here give meaning to its values.
	 */
	private int useStatus;

	/**
	 * Points are kept as a String, so callers must parse them before doing arithmetic.
	 */
	private String consumer_points;
	private String receiver_info;
	/**
	 * The snake_case fields keep their underscores in their accessor names, for example
	 * getVoucher_code. Renaming such a field means renaming its getter and setter too.
	 */
	private String voucher_code;
	private String voucher_expiration_time;
    private String description;
    private String instructions;
    private String mobile;
    private String draw_time;
    private String cardNumber;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getExchangeTime() {
		return exchangeTime;
	}
	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}
	public String getResourceUri() {
		return resourceUri;
	}
	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}
	public String getSendType() {
		return sendType;
	}
	public void setSendType(String sendType) {
		this.sendType = sendType;
	}
	public int getUseStatus() {
		return useStatus;
	}
	public void setUseStatus(int useStatus) {
		this.useStatus = useStatus;
	}
	public String getConsumer_points() {
		return consumer_points;
	}
	public void setConsumer_points(String consumer_points) {
		this.consumer_points = consumer_points;
	}
	public String getReceiver_info() {
		return receiver_info;
	}
	public void setReceiver_info(String receiver_info) {
		this.receiver_info = receiver_info;
	}
	public String getVoucher_code() {
		return voucher_code;
	}
	public void setVoucher_code(String voucher_code) {
		this.voucher_code = voucher_code;
	}
	public String getVoucher_expiration_time() {
		return voucher_expiration_time;
	}
	public void setVoucher_expiration_time(String voucher_expiration_time) {
		this.voucher_expiration_time = voucher_expiration_time;
	}
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getInstructions() {
        return instructions;
    }
    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getDraw_time() {
        return draw_time;
    }
    public void setDraw_time(String draw_time) {
        this.draw_time = draw_time;
    }
    public String getCardNumber() {
        return cardNumber;
    }
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
