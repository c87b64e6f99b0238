/*
 * Binds Deal objects to rows showing an image, the site name in brackets, the title, the current
 * and struck-through original price, the sold count, a reservation tag and a horizontally
 * scrolling strip of sites. The constructor caches display metrics and one shared LayoutParams
 * with 5dp side margins; setSiteItem uses both later when it builds the site strip. getView
 * rebuilds that strip from deal.mDealSites on every bind. Each site item's click goes to the
 * listener registered through setOnSiteItemClick, and the clicked view is tagged with its Site.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

import java.util.List;

public class ShopPolyDetailListAdapter extends ArrayListAdapter<Deal> {
    /**
     * The clicked view is passed as it is, and its tag holds the Site it shows.
     */
    public interface OnSiteItemClickListener {
        public void onSiteItemClick(View v);
    }

    class ViewHolder {
        private ImageView              mShopImg;
        private ImageView              mImgReservationImg;
        private TextView               mDealTitle;
        private TextView               mPrice;
        private TextView               mListPrice;
        private TextView               mHasBuyCounts;
        private TextView               mSiteName;
        private LinearLayout           mSiteLay;
        private HorizontalScrollView   mSiteScroView;
    }

    private LayoutInflater                 mInflater;
    private Context                        mContext;
    private DisplayMetrics                 mDisplayMetrics;
    /**
     * Shared by every site TextView that setSiteItem adds, so all site items get the same size and
     * margins.
     */
    private LinearLayout.LayoutParams      mLayoutParams;
    private OnSiteItemClickListener listener;

    public ShopPolyDetailListAdapter(Context context) {
        super(context);
        mContext = context;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        mInflater = LayoutInflater.from(context);
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Margins are converted once; at density 2.0, dipToPx(5) gives 10 px on each side.
        mLayoutParams.setMargins(dipToPx(5), 0, dipToPx(5), 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A view with no tag is inflated again like a new one, so the cast in the else branch
        // never meets a missing holder.
        if (convertView == null || convertView.getTag() == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_shop_poly_detail, null);
            vh.mShopImg = (ImageView) convertView.findViewById(R.id.img_shop_icon);
            vh.mImgReservationImg = (ImageView) convertView.findViewById(R.id.img_reservation_tag);
            vh.mDealTitle = (TextView) convertView.findViewById(R.id.tv_deal_title);
            vh.mPrice = (TextView) convertView.findViewById(R.id.tv_price_coupon);
            vh.mListPrice = (TextView) convertView.findViewById(R.id.tv_price_original);
            vh.mHasBuyCounts = (TextView) convertView.findViewById(R.id.tv_buy_counts);
            vh.mSiteName = (TextView) convertView.findViewById(R.id.tv_site_name);
            vh.mSiteLay = (LinearLayout) convertView.findViewById(R.id.lay_site);
            vh.mSiteScroView = (HorizontalScrollView) convertView
                    .findViewById(R.id.hor_scroll_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Deal deal = mList.get(position);
        ImageUtils.loadImage(deal.mNormalImgUrl, vh.mShopImg, Integer.valueOf(R.drawable.app_deal_img_default));
        // TextUtils.isEmpty treats null and empty names alike and clears the text so a recycled
        // row drops the previous site; deal.mSite itself must be non-null.
        if (!TextUtils.isEmpty(deal.mSite.mName)) {
            vh.mSiteName.setText("[" + deal.mSite.mName + "]");
        } else {
            vh.mSiteName.setText("");
        }
        vh.mDealTitle.setText(deal.mDescribe);
        String pri = CommonUtils
                .filterStr("¥" + CommonUtils.divided100(mList.get(position).mPrice), ".0");
        vh.mPrice.setText(pri);
        pri = CommonUtils.filterStr("¥" + CommonUtils.divided100(deal.mOrigPrice), ".0");
        // OR-ing keeps the existing paint flags and adds strike-through, so repeating it on a
        // recycled row has no further effect.
        vh.mListPrice.setPaintFlags(vh.mListPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        vh.mListPrice.setText(pri);
        vh.mHasBuyCounts.setText(deal.mSoldCount + "人已买");
        // A null or empty site list hides the whole scroll view rather than showing an empty
        // strip.
        if (deal.mDealSites != null && deal.mDealSites.size() > 0) {
            vh.mSiteScroView.setVisibility(View.VISIBLE);
            setSiteItem(vh.mSiteLay, deal.mDealSites);
        } else {
            vh.mSiteScroView.setVisibility(View.GONE);
        }
        // The reservation tag is shown when mAppointment is false and hidden when it is true.
        if (deal.mAppointment) {
            vh.mImgReservationImg.setVisibility(View.GONE);
        } else {
            vh.mImgReservationImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void setSiteItem(LinearLayout linearLayout, List<Site> mDealSites) {
        // Removes the items of the deal this row showed before; without it, sites from several
        // deals would pile up in recycled rows.
        if (linearLayout.getChildCount()>0) {
            linearLayout.removeAllViews();
        }
        // Leading icon placed before the site names, with its own params giving only a 5dp right
        // margin.
        ImageView img = new ImageView(mContext);
        img.setImageResource(R.drawable.app_site_more_ic);
        img.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, dipToPx(5), 0);
        linearLayout.addView(img, params);
        int count = mDealSites.size();
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) mInflater.inflate(R.layout.hor_site_item, null);
            // Tagging each item with its Site lets the click receiver tell from the view alone
            // which site was tapped.
            item.setTag(mDealSites.get(i));
            item.setText(mDealSites.get(i).mName);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // listener is read when the click happens, so setOnSiteItemClick may be called
                    // after binding but must be called before a tap.
                    listener.onSiteItemClick(v);
                }
            });
            linearLayout.addView(item, mLayoutParams);
        }
    }
    private int dipToPx(float dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.0, so 8 px.
        return (int) (dip * mDisplayMetrics.density + 0.5f);
    }

    public void setOnSiteItemClick(OnSiteItemClickListener listener) {
        this.listener = listener;
    }

}
