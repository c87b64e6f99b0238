/*
 * Fills a grid of hot brands from the inherited list. Each cell shows the brand image, loaded by
 * URL through ImageUtils with a fallback drawable, and the brand's name.
 */
package com.fenlezo.android.tuan800.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.HotBrand;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.utils.ImageUtils;

/**
 * 热门品牌格子：品牌图和品牌名（用团购站格子的布局：图标加名称）。
 */
public class HotBrandAdapter extends ArrayListAdapter<HotBrand> {

	public HotBrandAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses the deal-site cell layout, so its img_site_logo and tv_site_name views hold
			// the brand image and the brand name.
			convertView = mInflater.inflate(R.layout.list_item_deal_sites, null);
		}
		HotBrand brand = mList.get(position);
		// Runs on every bind, recycled cells included, so each cell's image view is pointed at the
		// current brand's picture.
		ImageUtils.loadImage(brand.brandImg, (ImageView) convertView.findViewById(R.id.img_site_logo),
				R.drawable.app_deal_img_default);
		((TextView) convertView.findViewById(R.id.tv_site_name)).setText(brand.getName());
		return convertView;
	}
}
