/*
 * Extends IntegralBean with the details of an exchangeable item: description, instructions,
 * counts, price, voucher validity times, resource URL, on-sale state and item kind. Two setters
 * parse strings: setType picks DIGITAL_LOTTERY or PHYSICAL_LOTTERY, and setOnSell yields a
 * boolean. The other accessors store or return their values unchanged.
 */
package com.fenlezo.android.tuan800.beans;

public class IntegralExchange extends IntegralBean {
    private String mDescription;
    private String mInstruction;
    private int mExchangedCount;// 已兑换数量
    private int mMaxExchangeCount;// 每人最大兑换数量
    private String mResourceUrl;//资源地址
    /**
     * The price is a String; no numeric parsing happens here.
     */
    private String mPrice;
    private String mVoucherEffectiveTime;//抵扣券生效时间
    private String mVoucherExpirationTime;//抵扣券失效时间
    private String mExpirationTime;
    private boolean mOnSell; //是否在售
    /**
     * There is no int setter; this field is set only through setType(String).
     */
    private int mType;//抽奖物品类型：实物或虚拟
    private int mTotalCount; //总数量

    public static final int DIGITAL_LOTTERY = 0;
    public static final int PHYSICAL_LOTTERY = 1;

    /**
     * Only "physical", in any case, gives PHYSICAL_LOTTERY (1). Every other value, null included,
     * gives DIGITAL_LOTTERY (0), which is also the default before any call.
     */
    public void setType(String type) {
        if ("physical".equalsIgnoreCase(type)) {
            this.mType = PHYSICAL_LOTTERY;
        } else {
            this.mType = DIGITAL_LOTTERY;
        }
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    /**
     * Writes mResourceUrl, the field that getResourceUrl reads.
     */
    public void setRescouceUrl(String rescouceUrl) {
        this.mResourceUrl = rescouceUrl;
    }

    public boolean isOnSell() {
        return mOnSell;
    }

    /**
     * Returns true only for "onSell" in any case, such as "ONSELL"; any other status, or null,
     * gives false. Like setType, it keeps only the parsed result, not the original text.
     */
    public void setOnSell(String status) {
        mOnSell = "onSell".equalsIgnoreCase(status);
    }

    public int getType() {
        return mType;
    }

    public int getMaxExchangeCount() {
        return mMaxExchangeCount;
    }

    public void setMaxExchangeCount(int maxExchangeCount) {
        this.mMaxExchangeCount = maxExchangeCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getExchangedCount() {
        return mExchangedCount;
    }

    public void setExchangedCount(int exchangedCount) {
        this.mExchangedCount = exchangedCount;
    }

    public String getInstruction() {
        return mInstruction;
    }

    public void setInstruction(String instruction) {
        this.mInstruction = instruction;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public String getVoucherEffectiveTime() {
        return mVoucherEffectiveTime;
    }

    public void setVoucherEffectiveTime(String voucherEffectiveTime) {
        this.mVoucherEffectiveTime = voucherEffectiveTime;
    }

    public String getVoucherExpirationTime() {
        return mVoucherExpirationTime;
    }

    public void setVoucherExpirationTime(String voucherExpirationTime) {
        this.mVoucherExpirationTime = voucherExpirationTime;
    }

    public String getExpirationTime() {
        return mExpirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        mExpirationTime = expirationTime;
    }
}
