/*
 * Binds user coupon notes to rows showing the coupon value, description, validity range and a
 * status image, using two colour schemes. Each bind first sets the available colours, then picks
 * the red reduction images or the orange coupon images by type. Finally it switches to grey when
 * the status marks the coupon unusable. The Impact typeface is loaded once in the constructor from
 * assets and applied only when a row is inflated, so recycled rows keep it.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.UserCouponNote;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * 用户选择优惠券类adapter
 */
public class UserCouponListAdapter extends ArrayListAdapter<UserCouponNote> {
	private Context mContext;
	/**
	 * One typeface instance shared by every inflated row.
	 */
	private Typeface mTypeFace;

	public UserCouponListAdapter(Context context) {
		super(context);
		this.mContext = context;
		// 设置自定义字体
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/impact.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_user_coupon_new, null);
			vh.statusImg = (ImageView) convertView.findViewById(R.id.img_status);
			vh.detailImg = (ImageView) convertView.findViewById(R.id.img_detail);
			vh.zhiJian = (ImageView) convertView.findViewById(R.id.tv_zhi_jian);
			vh.yuan = (ImageView) convertView.findViewById(R.id.tv_yuan);
			vh.couponValue = (TextView) convertView.findViewById(R.id.tv_value);
			vh.limitDes = (TextView) convertView.findViewById(R.id.tv_coupon_limitDes);
			vh.expireTime = (TextView) convertView.findViewById(R.id.tv_expire_time);
			vh.couponValue.setTypeface(mTypeFace);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		UserCouponNote bean = mList.get(position);
		// 设置描述
		vh.limitDes.setText(bean.limitDes);
		// 设置有效期
		if (TextUtils.isEmpty(bean.startTime)) {
			// Without a start time the whole validity range is hidden; the expire time is not
			// checked on its own.
			vh.expireTime.setVisibility(View.GONE);
		} else {
			vh.expireTime.setVisibility(View.VISIBLE);
			vh.expireTime.setText("有效期：" + formatDate(bean.startTime) + "-" + formatDate(bean.expireTime));
		}
		// 默认颜色值是“可用”状态值
		vh.expireTime.setTextColor(Color.parseColor("#3F3F3F"));
		// Colours are reset to the available scheme on every bind, so a row recycled from an
		// unusable coupon does not stay grey.
		vh.limitDes.setTextColor(Color.parseColor("#3F3F3F"));
		// The value is stored in hundredths, e.g. 1550 becomes 15.5 and then the text "15.5"
		// before filterStr. Dividing by 100 always terminates, so calling divide without a scale
		// does not throw here.
		BigDecimal decimal = new BigDecimal(bean.voucherValue);
		float price = decimal.divide(new BigDecimal(100)).floatValue();
		String _price = CommonUtils.filterStr(String.valueOf(price), ".0");
		// 优惠券金额
		if (bean.type == 1) {
			// 减值券
			vh.zhiJian.setVisibility(View.VISIBLE);
			// Type 1 is the reduction coupon, which shows its extra label image; any other type
			// hides that image.
			vh.couponValue.setText(_price);
			vh.couponValue.setTextColor(Color.parseColor("#fe365b"));
			vh.zhiJian.setImageResource(R.drawable.app_jianzhi);
			vh.yuan.setImageResource(R.drawable.app_yuan_zhijian);
			vh.detailImg.setImageResource(R.drawable.app_detail_zhi_ic);
		} else {
			vh.zhiJian.setVisibility(View.GONE);
			vh.couponValue.setText(_price);
			vh.couponValue.setTextColor(Color.parseColor("#fb6000"));
			vh.yuan.setImageResource(R.drawable.app_yuan_coupon);
			vh.detailImg.setImageResource(R.drawable.app_detail_coupon_ic);

		}
		// An empty status clears the status image and keeps the available colours. The
		// expiring-soon status only sets its own image and also keeps the available colours.
		if (TextUtils.isEmpty(bean.showStatus)) {
			vh.statusImg.setImageResource(0);
		} else if (bean.showStatus.equals("即将过期")) {
			vh.statusImg.setImageResource(R.drawable.app_expireing_ic);
		} else {
			// Any other non-empty status is treated as unusable. Consumed and expired also set
			// their own status image and the grey detail image, and then all text and the currency
			// image turn grey.
			if (bean.showStatus.equals("已消费")) {
				vh.statusImg.setImageResource(R.drawable.app_consumed_ic);
				vh.detailImg.setImageResource(R.drawable.app_detail_gray_ic);
			} else if (bean.showStatus.equals("已过期")) {
				vh.statusImg.setImageResource(R.drawable.app_expired_ic);
				vh.detailImg.setImageResource(R.drawable.app_detail_gray_ic);
			}
			// 对于不可用的优惠券，字体和图标按照另一种色值进行处理
			vh.couponValue.setTextColor(Color.parseColor("#a3aab2"));
			vh.yuan.setImageResource(R.drawable.app_yuan_gray);
			vh.expireTime.setTextColor(Color.parseColor("#a3aab2"));
			vh.limitDes.setTextColor(Color.parseColor("#a3aab2"));

			// The reduction label is redrawn in grey for type 1 and hidden for other types.
			if (bean.type == 1) {
				vh.zhiJian.setVisibility(View.VISIBLE);
				vh.zhiJian.setImageResource(R.drawable.app_jianzhi_gray);
			} else {
				vh.zhiJian.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView statusImg;
		private ImageView detailImg;
		private ImageView zhiJian;
		private ImageView yuan;
		private TextView couponValue;
		private TextView limitDes;
		private TextView expireTime;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and rewrites it as year, month and day with Chinese
	 * unit characters and no zero padding. Null or unparsable input is logged and yields an empty
	 * string.
	 */
	private String formatDate(String time) {
		String result = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy年M月d日");
			result = format2.format(format.parse(time));
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return result;
	}

}
