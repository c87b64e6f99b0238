package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable{
	private static final long serialVersionUID = -3166225077376326722L;

    /**
     * The values of `type` below: 0 for TYPE_DAI_COUPON and 1 for TYPE_ZHI_COUPON.
     */
    public static final int TYPE_DAI_COUPON = 0;
    public static final int TYPE_ZHI_COUPON = 1;

    /**
     * Nothing restricts `type` to these two values. Times are kept as unparsed strings.
     */
    public int type; //0 代金券 1 直减券
    public String couponCode;//券编号
    public int couponPrice;
    public String payType;//支付方式
    public String couponDesc;//券使用规则
    public String expireTime;//过期时间
    public String startTime;//生效时间
    public String limitDesc;//限制备注
    public String sendChannelDesc; //发送解释
    public boolean soonExpire; //是否即将过期
    public int sendChannel; //发送渠道
    public int selectType; //券是否可选
    public String msg; //提示语
    public int status; //状态
}
