/*
 * Binds followed shops to rows showing name, address, tag name, a new-deal marker and an optional
 * delete button. setShowDelete switches the delete buttons for every row once the list is redrawn.
 * Taps on a delete button go to the DeleteListener set through setDelete, which must be present
 * before any tap.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Shop;

/**
 * Describe:关注商户的管理适配器
 */
public class AttendShopAdapter extends ArrayListAdapter<Shop> {
    /**
     * When true, every row shows its delete icon. It is read on each getView, so callers need a
     * refresh after changing it.
     */
    private boolean isShowDelete = false;
    private DeleteListener mDeleteListener;

    public AttendShopAdapter(Context context) {
        super(context);
    }

    public void setShowDelete(boolean show) {
        this.isShowDelete = show;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_attend_shop, null);
            holder.mNewDealTag = (ImageView) view.findViewById(R.id.img_new_deal_tag);
            holder.mDelete = (ImageView) view.findViewById(R.id.img_attend_delete);
            holder.mShopName = (TextView) view.findViewById(R.id.tv_shop_name);
            holder.mShopAddress = (TextView) view.findViewById(R.id.tv_shop_address);
            holder.mShopType = (TextView) view.findViewById(R.id.tv_attend_shop_type);
            view.setTag(holder);
        }

        Shop shop = mList.get(i);
        // Marks each shop as followed on the list's own bean object whenever its row is bound.
        shop.setAttend(true);

        // Shows only the text before the first '(' in the name, e.g. "Shop A(North)" displays
        // "Shop A"; names without '(' are shown whole.
        if (shop.getName().contains("(")) {
            holder.mShopName.setText(shop.getName().substring(0, shop.getName().indexOf("(")));
        } else {
            holder.mShopName.setText(shop.getName());
        }

        holder.mNewDealTag.setVisibility(shop.haveNewDeal() ? View.VISIBLE : View.GONE);
        holder.mShopAddress.setText(shop.getAddress());
        // Normalises the update time text: each 'T' becomes a space and everything from the first
        // '+' is dropped, e.g. "dateThh:mm:ss+offset" becomes "date hh:mm:ss". Empty or null
        // values are left alone.
        String cStr = shop.getUpdateTime();
        if (!StringUtil.isEmpty(cStr)) {
            if (cStr.contains("T")) {
                cStr = cStr.replace("T", " ");
            }
            if (cStr.contains("+")) {
                cStr = cStr.substring(0, cStr.indexOf("+"));
            }
        }

        holder.mShopType.setText(shop.getTagName());

        if (isShowDelete) {
            holder.mDelete.setVisibility(View.VISIBLE);
        } else {
            holder.mDelete.setVisibility(View.GONE);
        }
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the position plus one, so tapping delete on the first row
                // reports 1, not 0.
                mDeleteListener.onDelete(i + 1);
            }
        });
        return view;
    }
    public void setDelete(DeleteListener listener) {
        this.mDeleteListener = listener;
    }

    class ViewHolder {
        private TextView mShopName, mShopAddress, mShopType;
        private ImageView mNewDealTag, mDelete;
    }

    public interface DeleteListener {
        public void onDelete(int i);
    }

}
