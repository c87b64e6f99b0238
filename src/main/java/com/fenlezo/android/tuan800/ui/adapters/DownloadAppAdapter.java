/*
 * Fills list rows for AppVouch entries in the app-download screen, showing icon, title,
 * description, package size and a points line. The constructor casts its context to
 * DownloadAppActivity, and icons load through that activity's mAppIconFetcher, so the adapter
 * works only inside that activity. Row views are reused through a ViewHolder stored as the view's
 * tag.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.beans.AppVouch;
import com.fenlezo.android.tuan800.ui.DownloadAppActivity;

public class DownloadAppAdapter extends ArrayListAdapter<AppVouch> {
	/**
	 * Holds the same context as the superclass, kept as the concrete activity so its icon fetcher
	 * can be reached.
	 */
	private DownloadAppActivity mContext;

	public DownloadAppAdapter(Context context) {
		super(context);
		// A context that is not a DownloadAppActivity makes this cast throw ClassCastException
		// when the adapter is built.
		mContext = (DownloadAppActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A non-null convertView is assumed to have been inflated here and to carry a ViewHolder
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.include_download_app, null);
			holder.mAppImg = (ImageView) convertView
					.findViewById(R.id.img_download_app_icon);
			holder.mAppTitle = (TextView) convertView
					.findViewById(R.id.tv_download_app_title);
			holder.mAppDescription = (TextView) convertView
					.findViewById(R.id.tv_download_app_description);
			holder.mAppIntegral = (TextView) convertView
					.findViewById(R.id.tv_download_app_integral);
			holder.mAppSizeM = (TextView) convertView
					.findViewById(R.id.tv_download_app_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppVouch appVouch=mList.get(position);
		// Icon loading goes through the activity's shared fetcher, not a static image utility, so
		// every row shares the activity's loader.
		mContext.mAppIconFetcher.loadImage(appVouch.getPic(),
				holder.mAppImg);

		holder.mAppTitle.setText(appVouch.getDisplay_name());

		holder.mAppDescription.setText(appVouch.getDescription());
		if (appVouch.getPoint() > 0) {
			holder.mAppIntegral.setVisibility(View.VISIBLE);
			// The points text is set whenever points are above zero. Its visibility is decided
			// again further down.
			holder.mAppIntegral.setText("可返积分 +" +appVouch.getPoint());
		} else {
			holder.mAppIntegral.setVisibility(View.GONE);
		}

		// size
		holder.mAppSizeM
				.setText(appVouch.getPkg_size());
		// This runs last, so the points view is finally shown only when logged in
		// and the point check above passes.
		holder.mAppIntegral.setVisibility((Session2.isLogin() && appVouch.getPoint() > 0)?View.VISIBLE:View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView mAppImg;
		TextView mAppTitle, mAppDescription, mAppIntegral, mAppSizeM;
	}
}
