/*
 * Renders Shop entries as recommendation rows. setShops hands the list to the
 * AbstractSimpleListView base, and getItemView builds each row by inflating list_shop_poly_item
 * and filling in image, name, address, deal count, tag, price range and distance. Distance is
 * shown only when current coordinates are saved in preferences, and it comes from getDistance. Its
 * result, including the too_away marker, is also stored back on the Shop.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.List;

public class DealRecommendList extends AbstractSimpleListView<Shop>{

	public DealRecommendList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShops(List<Shop> shops) {
		setEntities(shops);
	}

	@Override
	public View getItemView(int position, Shop entity) {
		// A new row is inflated with no parent on every call, so no row view is reused.
		View recommendItemLayout = LayoutInflater.from(getContext()).inflate(R.layout.list_shop_poly_item, null);

		ImageView mShopImg; 
		TextView mShopName;
		TextView mShopAddress;
		TextView mDistance;
		TextView mDealDiscount;
		TextView mDealType;
		TextView mTvRange;
		TextView mMinPrice;
		TextView mMaxPrice;
		
		mShopImg = (ImageView) recommendItemLayout.findViewById(R.id.img_shop_icon);
		mShopName = (TextView) recommendItemLayout.findViewById(R.id.tv_shop_name);
		mShopAddress = (TextView) recommendItemLayout.findViewById(R.id.tv_shop_address);
		mDistance = (TextView) recommendItemLayout.findViewById(R.id.tv_shop_distance);
		mDealDiscount = (TextView) recommendItemLayout.findViewById(R.id.tv_deal_counts);
		mDealType = (TextView) recommendItemLayout.findViewById(R.id.tv_shop_type);
		mTvRange = (TextView) recommendItemLayout.findViewById(R.id.img_range);
		mMinPrice = (TextView) recommendItemLayout.findViewById(R.id.tv_shop_min_price);
		mMaxPrice = (TextView) recommendItemLayout.findViewById(R.id.tv_shop_max_price);
		
		// 初始化商家图片
		ImageUtils.loadImage(entity.getNormalImgUrl(), mShopImg, Integer.valueOf(R.drawable.app_deal_img_default));

		// 初始化商家名称
		mShopName.setText(entity.getName());
		mShopAddress.setText(entity.getAddress());
		// 初始化商品数
		mDealDiscount.setText(entity.getDealsCount());
		// 初始化商品类型
		mDealType.setText(entity.getTagName());

		// 价格区间
		if(entity.getMinPrice() == entity.getMaxPrice()) {
			String mPrice = "¥" + CommonUtils.divided100(entity.getMinPrice());
			mPrice = CommonUtils.filterStr(mPrice, ".0");
			mMinPrice.setText(mPrice);
			mMaxPrice.setVisibility(View.GONE);
			mTvRange.setVisibility(View.GONE);
		} else {
			String minPrice = "¥" + CommonUtils.divided100(entity.getMinPrice());
			minPrice = CommonUtils.filterStr(minPrice, ".0");
			mMinPrice.setText(minPrice);
			String maxPrice = "¥" + CommonUtils.divided100(entity.getMaxPrice());
			maxPrice = CommonUtils.filterStr(maxPrice, ".0");
			mMaxPrice.setText(maxPrice);
			mMaxPrice.setVisibility(View.VISIBLE);
			mTvRange.setVisibility(View.VISIBLE);
		}

		// 店铺距离
		String latitude = PreferencesUtils.getString("latitude_current");
		String longitude = PreferencesUtils.getString("longitude_current");
		// Both coordinates must parse as doubles: Double.parseDouble throws NumberFormatException
		// on any other text, and nothing here catches it.
		if(!StringUtil.isNull(latitude) && !StringUtil.isNull(longitude)) {
			mDistance.setVisibility(View.VISIBLE);
			String distance = getDistance(entity, Double.parseDouble(latitude), Double.parseDouble(longitude));
			entity.setDistance(distance);
			// too_away is the marker getDistance returns above the 5000 limit; it hides the
			// distance view instead of showing text.
			if(distance.equals("too_away")) {
				mDistance.setVisibility(View.GONE);
			} else {
				mDistance.setText(distance);
			}
		} else {
			mDistance.setVisibility(View.GONE);
		}

		return recommendItemLayout;
	}

	// 自己定位和地图获得的经纬度，处理成距离显示
	private String getDistance(Shop mShopPoly, double curLatitude, double  curLongitude) {
		String result = null;
		double pixDistace = 0.0D;
		String distance = "";
		// Shop coordinates below 1 are treated as unset. NaN needs its own check because every
		// comparison with NaN is false.
		if(mShopPoly.getLatitude() < 1 || mShopPoly.getLongitude() < 1 || Double.isNaN(mShopPoly.getLatitude()) || Double.isNaN(mShopPoly.getLongitude())) {
			distance = "距离未知";
		} else {
			pixDistace = CommonUtils.calcDistance(curLatitude, curLongitude, mShopPoly.getLatitude(), mShopPoly.getLongitude());
			// The thresholds read calcDistance's result as kilometres, matching the m and km
			// labels. For example, 0.456 gives "456m", 3.14159 gives its first three characters
			// "3.1" plus "km", and 12 gives ">10km".
			if(pixDistace > 5000) {
				distance = "too_away";
			} else if(pixDistace > 10) {
				distance = ">10km";
			} else if(pixDistace < 1){
				distance = (int) (pixDistace * 1000) + "m";
			} else {
				distance = ("" + pixDistace).substring(0, 3) + "k" + "m";
			} 
		}
		result = distance;
		return result;
	}

}
