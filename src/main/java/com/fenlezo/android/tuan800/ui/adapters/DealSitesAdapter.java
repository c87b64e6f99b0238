/*
 * Grid cells for group-buy sites built from the inherited list. Each cell shows the site logo,
 * loaded from its URL by ImageUtils, and the site name.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.utils.ImageUtils;

/**
 * Grid of group-buy sites: logo and name of each.
 */
public class DealSitesAdapter extends ArrayListAdapter<Site> {

	public DealSitesAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The same cell layout is used by HotBrandAdapter; a cell is inflated without a parent
			// and then recycled by the grid.
			convertView = mInflater.inflate(R.layout.list_item_deal_sites, null);
		}
		Site site = mList.get(position);
		// Repeated on each bind so a recycled cell is pointed at this site's logo, with
		// app_deal_img_default as the fallback drawable.
		ImageUtils.loadImage(site.mLogoUrl, (ImageView) convertView.findViewById(R.id.img_site_logo),
				R.drawable.app_deal_img_default);
		((TextView) convertView.findViewById(R.id.tv_site_name)).setText(site.mName);
		return convertView;
	}
}
