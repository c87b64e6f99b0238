/*
 * Binds a list of ZheDeal items into list rows, reusing recycled row views through a ViewHolder
 * kept in each row's tag. Each getView call fills a row with the deal's image, title, current and
 * list price, discount label and free-post tag. It then attaches a click handler that opens
 * AdvertisementWebViewActivity with a URL built from the deal. The data and context come from
 * mList and mContext, which are inherited from ArrayListAdapter.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.ZheDeal;
import com.fenlezo.android.tuan800.ui.AdvertisementWebViewActivity;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

public class ZheCategoryAdapter extends ArrayListAdapter<ZheDeal>{

    public ZheCategoryAdapter(Context context) {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_zhe_deal, null);
            vh.mDealPic = (ImageView) convertView.findViewById(R.id.img_deal_icon);
            vh.mTitleTv = (TextView) convertView.findViewById(R.id.tv_deal_title);
            vh.mPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_price);
            vh.moriginPrice= (TextView) convertView.findViewById(R.id.tv_deal_orgin_price);
            vh.mBaoyouTagIv = (ImageView) convertView.findViewById(R.id.iv_free_post);
            vh.mDealDiscountTv = (TextView)convertView.findViewById(R.id.tv_deal_discount);
            convertView.setTag(vh);
        } 
        final ZheDeal deal = mList.get(position);
        ImageUtils.loadImage(deal.image_url_normal, vh.mDealPic, R.drawable.app_deal_img_default);
        vh.mTitleTv.setText(deal.title);
        vh.mPriceTv.setText(CommonUtils.filterStr("￥" + CommonUtils.divided100(deal.price),".0"));
        CommonUtils.setPaintFlags(vh.moriginPrice);
        vh.moriginPrice.setText(CommonUtils.filterStr("￥"+CommonUtils.divided100(deal.list_price),".0"));
        // getDiscount is called twice with the same price pair; when it returns null or an empty
        // string, the label shows "0折" instead.
        if(!TextUtils.isEmpty(CommonUtils.getDiscount(deal.price,deal.list_price))){
            vh.mDealDiscountTv.setText(CommonUtils.getDiscount(deal.price,deal.list_price)+"折");
        }else{
            vh.mDealDiscountTv.setText("0折");
        }
        if(deal.isBaoYou){
            vh.mBaoyouTagIv.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the tag's space in the row, so the layout does not
            // shift between deals with and without it.
            vh.mBaoyouTagIv.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind, so a recycled row opens the deal now bound to it
        // through the captured final deal.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // wap_url is used unless it is null or empty, in which case deal_url is used; the
                // deal id is passed to generaCPSUrl along with it.
                String dealWebUrl = CommonUtils.generaCPSUrl(TextUtils.isEmpty(deal.wap_url)?deal.deal_url:deal.wap_url,deal.id);
                Intent intent = new Intent();
                intent.setClass(mContext, AdvertisementWebViewActivity.class);
                intent.putExtra("title", "折800");
                intent.putExtra("url", dealWebUrl);
                intent.putExtra("zheFlag", true);
                intent.putExtra("isfromzhe", true);
                mContext.startActivity(intent);
                
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView mDealPic;
        TextView mTitleTv;
        TextView mPriceTv;
        TextView moriginPrice;
        TextView mDealDiscountTv;
        ImageView mBaoyouTagIv;
    }
}
