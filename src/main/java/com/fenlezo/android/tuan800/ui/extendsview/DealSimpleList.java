/*
 * Shows a list of deals with a gray text header and a divider between rows. The header starts with
 * fixed text, and setDeals replaces it with a count of the given deals before passing the list to
 * setEntities in the parent class, which builds rows through getItemView.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.List;

public class DealSimpleList extends AbstractSimpleListView<Deal> {

	public DealSimpleList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDividerResource(R.drawable.app_splite_line);
		TextView headerView = new TextView(getContext());
		headerView.setText("本店其他团购");
		headerView.setTextColor(getResources().getColor(R.color.gray));
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		headerView.setPadding(15, 15, 15, 15);
		addHeader(headerView);
	}

	public void setDeals(List<Deal> deals) {
		// When deals is null the header keeps its previous text. The cast relies on the header
		// being the TextView added in the constructor.
		if (deals != null)
			((TextView)getHeaderView()).setText("本店共有" + deals.size() + "个团购");
		setEntities(deals);
	}
	
	@Override
	public View getItemView(final int position, Deal itemData) {
		// Each call inflates a fresh row without reusing a view, and with no parent, so layout
		// params on the row's root are not applied.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_deal_simple, null);
		TextView tv_deal_name = (TextView)view.findViewById(R.id.tv_deal_name);
		TextView tv_deal_price = (TextView)view.findViewById(R.id.tv_deal_price);
		// A deal without a site gets an empty name, so its title begins with " - ".
		String title = (itemData.getSite() == null ? "" : itemData.getSite().getName()) + " - " + itemData.getDescribe();
		tv_deal_name.setText(title);
		tv_deal_price.setText(CommonUtils.filterStr("￥" + itemData.getPrice(),".0"));
		return view;
	}

}
